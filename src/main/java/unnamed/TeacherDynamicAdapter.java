/*
 * Binds one teacher's feed of posts into a list, one recycled row per TeacherDynamicVONew. getView
 * reuses the ViewHolder kept in the row's tag. It then chooses between a long-article card that
 * opens a web page and a short post with expandable text and a picture grid. Last, it rebuilds the
 * praise and comment block, the time and the teacher header. The teacher's name and avatar come
 * from the constructor and are identical on every row, while taps on the popup menu, on comments
 * and on text expansion are only forwarded, with the row position, to the DynamicClickListener
 * given through setClickListener.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.utils.PopupWindowUtils;
import com.galravo.enjoystudy.utils.PopupWindowUtils.ButtonVO;
import com.galravo.enjoystudy.utils.PopupWindowUtils.DisplayPosition;
import com.galravo.enjoystudy.vo.TeacherDynamicCommentVO;
import com.galravo.enjoystudy.vo.TeacherDynamicVONew;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.PullListView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherDynamicAdapter extends BaseAdapter {

    private BaseActivity context;
    private ArrayList<TeacherDynamicVONew> dynamics;
    private PullListView listView;
    private AsyncImgLoadEngine imageLoader = AsyncImgLoadEngine.getInstance();
    /**
     * Avatar thumbnail edge in pixels: 32dp converted once in the constructor and passed as both
     * width and height when the teacher's head picture is requested.
     */
    private int avatarSize;
    private String teacherName;
    private String teacherHeadPic;
    private DynamicClickListener clickListener;
    /**
     * Gap in pixels (5dp), given as both spacing values to every picture cell added to the grid,
     * filler cells included.
     */
    private int imageSpacing;
    /**
     * Expanded or collapsed state of each short post, keyed by row position and handed to
     * ExpandableTextView, so a recycled row shows the state of the post it now holds rather than
     * that of its previous post.
     */
    private SparseBooleanArray collapsedStatus;

    /**
     * May stay unset; every callback site checks for null, so taps then do nothing beyond showing
     * the popup itself.
     */
    public void setClickListener(DynamicClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    /**
     * Starts with an empty collapse-state map, so every post opens in ExpandableTextView's default
     * state.
     */
    public TeacherDynamicAdapter(BaseActivity context, ArrayList<TeacherDynamicVONew> dynamics, PullListView listView, String teacherName,
            String teacherHeadPic) {
        this.context = context;
        this.dynamics = dynamics;
        this.listView = listView;
        this.teacherName = teacherName;
        this.teacherHeadPic = teacherHeadPic;
        avatarSize = DensityUtil.dip2px(context, 32);
        imageSpacing = DensityUtil.dip2px(context, 5);
        collapsedStatus = new SparseBooleanArray();
    }

    /**
     * Uses the caller's map instead of a fresh one, so whoever holds the same SparseBooleanArray
     * sees and keeps the expansion state this adapter records.
     */
    public TeacherDynamicAdapter(BaseActivity context, ArrayList<TeacherDynamicVONew> dynamics, PullListView listView, String teacherName,
            String teacherHeadPic, SparseBooleanArray collapsedStatus) {
        this.context = context;
        this.dynamics = dynamics;
        this.listView = listView;
        this.teacherName = teacherName;
        this.teacherHeadPic = teacherHeadPic;
        avatarSize = DensityUtil.dip2px(context, 32);
        imageSpacing = DensityUtil.dip2px(context, 5);
        this.collapsedStatus = collapsedStatus;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every part of the row is set on each call, including hiding blocks and clearing listeners,
     * because a recycled convertView still carries the previous post's content.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // First use inflates the layout through ViewHolder and caches all child lookups in the
        // tag; later calls read the holder back instead of repeating findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.getRootView();
            holder.nativeLayout = (LinearLayout) convertView.findViewById(R.id.ll_native_dynamic);
            holder.longLayout = (LinearLayout) convertView.findViewById(R.id.ll_long_dynamic);
            holder.longImage = (ImageView) convertView.findViewById(R.id.iv_long_dynamic_image);
            holder.longDesc = (TextView) convertView.findViewById(R.id.tv_long_dynamic_desc);
            holder.expandableText = (ExpandableTextView) convertView.findViewById(R.id.etv_spread);
            holder.imageLayout = (AutoLineBreakLayout) convertView.findViewById(R.id.albl_dynamic_img);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.upUserText = (TextView) convertView.findViewById(R.id.tv_up_user_list);
            holder.commentDivider = convertView.findViewById(R.id.v_divider_comment);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.teacherNameText = (TextView) convertView.findViewById(R.id.tv_teacherName);
            holder.headPic = (CircleImageView) convertView.findViewById(R.id.iv_headPic);
            holder.dynamicCommentLayout = (LinearLayout) convertView.findViewById(R.id.ll_dynamicComment);
            holder.divider = convertView.findViewById(R.id.v_divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TeacherDynamicVONew vo = dynamics.get(position);

        // A null picture list counts as zero pictures, so later checks can use picListSize without
        // a null test.
        int picListSize;
        if (vo.picList == null) {
            picListSize = 0;
        } else {
            picListSize = vo.picList.size();
        }

        // 类型==1 长文；否则短文
        if (vo.type == 1) {
            // Long article: the native block is hidden and a tap anywhere on the card opens
            // threadDetailH5Url through ActivityLauncher, with an empty string as the last
            // argument.
            holder.nativeLayout.setVisibility(View.GONE);
            holder.longLayout.setVisibility(View.VISIBLE);
            holder.longLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityLauncher.openWebPage(context, vo.threadDetailH5Url, "");
                }
            });

            holder.longDesc.setText(vo.summary);
            LinearLayout.LayoutParams tvLongDynamicDescLayoutParams = (LinearLayout.LayoutParams) holder.longDesc.getLayoutParams();
            // With a cover URL the image is shown and the summary's right margin is 5dp; without
            // one the image is hidden and the margin becomes 10dp. The params are rewritten on
            // every bind so a recycled row does not keep the last post's margin.
            if (!TextUtils.isEmpty(vo.picUrl)) {
                holder.longImage.setVisibility(View.VISIBLE);
                AsyncImgLoadEngine.getInstance().loadImage(vo.picUrl, holder.longImage, R.drawable.moren, null);
                // 描述的文字需要相对图片间距5的右margin
                tvLongDynamicDescLayoutParams.rightMargin = DensityUtil.dip2px(context, 5);
            } else {
                holder.longImage.setVisibility(View.GONE);
                tvLongDynamicDescLayoutParams.rightMargin = DensityUtil.dip2px(context, 10);
            }
            holder.longDesc.setLayoutParams(tvLongDynamicDescLayoutParams);

        } else {
            holder.nativeLayout.setVisibility(View.VISIBLE);
            holder.longLayout.setVisibility(View.GONE);
            // Clears the long card's click handler so a recycled row cannot still open an earlier
            // post's page.
            holder.longLayout.setOnClickListener(null);
            // The position indexes collapsedStatus, so the expansion state follows the post at
            // this position.
            holder.expandableText.setText(vo.content, collapsedStatus, position);
            holder.expandableText.setOnLongClickListener(context, vo.content);
            // Only the start of an expand or collapse is reported, with the new state and this
            // row's position; the end callback is left empty.
            holder.expandableText.setOnExpandStateChangeListener2(new ExpandableTextView.OnExpandStateChangeListener2() {
                @Override
                public void onExpandEnd(TextView textView, boolean isExpanded) {
                }

                @Override
                public void onExpandStart(TextView textView, boolean isExpanded) {
                    if (null != clickListener) {
                        clickListener.onExpandChanged(isExpanded, position);
                    }
                }
            });

            // 图片布局
            holder.imageLayout.removeAllViews();
            // Picture views are created anew on each bind after the grid is emptied, so the grid
            // never mixes pictures from two posts.
            if (picListSize == 0) {
                holder.imageLayout.setVisibility(View.GONE);
            } else {
                holder.imageLayout.setVisibility(View.VISIBLE);

                // A single picture is shown as one larger 163dp square cropped to fill; several
                // pictures use 79dp squares. Thumbnail URLs are requested at the cell size in
                // pixels.
                if (picListSize == 1) {
                    final int imgWidth = DensityUtil.dip2px(context, 163);
                    ImageView iv = new ImageView(context);
                    iv.setBackgroundColor(context.getResources().getColor(R.color.color_df));
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(0), imgWidth, imgWidth);
                    imageLoader.loadImage(imgUrl, iv, R.drawable.default_gray, null);
                    holder.imageLayout.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, imageSpacing, imageSpacing));
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Opens the full-screen viewer on the whole picture list, starting at
                            // index 0.
                            Intent i = new Intent(context, PhotoViewActivity.class);
                            i.putStringArrayListExtra("imgUrlList", vo.picList);
                            i.putExtra("selectIndex", 0);
                            context.startActivity(i);
                        }
                    });
                } else {
                    final int imgWidth = DensityUtil.dip2px(context, 79);
                    holder.imageLayout.removeAllViews();
                    for (int i = 0; i < vo.picList.size(); i++) {
                        // Fires only with exactly four pictures and only at i = 2 (i = 0 is
                        // excluded, 1 and 3 are odd), adding one blank white cell with a
                        // transparent background before the third picture; with 2, 3, 5 or more
                        // pictures no filler is added.
                        if (i != 0 && (i % 2 == 0) && vo.picList.size() == 4) {
                            // 第三张强制换行
                            ImageView iv = new ImageView(context);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iv.setImageDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
                            iv.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                            holder.imageLayout.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, imageSpacing, imageSpacing));
                        }
                        // Final copy so each click handler keeps its own index. The filler has no
                        // listener, so for four pictures the indexes still run 0 to 3 over
                        // picList, not over grid cells.
                        final int selectIndex = i;
                        ImageView iv = new ImageView(context);
                        iv.setBackgroundColor(context.getResources().getColor(R.color.color_df));
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(i), imgWidth, imgWidth);
                        imageLoader.loadImage(imgUrl, iv, R.drawable.default_gray, null);
                        holder.imageLayout.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, imageSpacing, imageSpacing));
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent i = new Intent(context, PhotoViewActivity.class);
                                i.putExtra("imgUrlList", vo.picList);
                                i.putExtra("selectIndex", selectIndex);
                                context.startActivity(i);
                            }
                        });
                    }
                }
            }
        }

        // 动态时间
        holder.timeText.setText(StringUtil.formatTime(vo.postTime));

        // 点赞或取消
        String praiseText = "";
        // The first popup entry's label depends on isUped: 1 gives the cancel wording, any other
        // value the plain praise wording. The tap itself only goes to onMoreClick, which decides
        // what happens.
        praiseText = vo.isUped == 1 ? "取消赞" : "赞";

        // Final copy so the anonymous listeners below can reach this row's views.
        final ViewHolder viewHolder = holder;

        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The larger area forwards its taps to the icon, so both open the same popup,
                // anchored to the icon because that is the view its listener receives.
                viewHolder.moreIcon.performClick();
            }
        });

        final String praiseLabel = praiseText;
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built anew on each tap with two entries, praise and comment, and
                // shown to the left of the tapped view.
                List<ButtonVO> voList = new ArrayList<PopupWindowUtils.ButtonVO>();
                ButtonVO btnVO1 = new ButtonVO();
                btnVO1.text = praiseLabel;
                btnVO1.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != clickListener) {
                            clickListener.onMoreClick(position, vo);
                        }
                    }
                };
                voList.add(btnVO1);

                ButtonVO btnVO2 = new ButtonVO();
                btnVO2.text = "评论";
                btnVO2.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != clickListener) {
                            // -1 goes in place of a comment index; taps on an existing comment
                            // below pass its 0-based index instead.
                            clickListener.onCommentClick(position, -1);
                        }
                    }
                };
                voList.add(btnVO2);

                PopupWindowUtils.showCompactMenu(context, v, DisplayPosition.LEFT, voList);
            }
        });

        // 点赞人名列表
        DynamicTextHelper.bindUpUserList(context, holder.upUserText, vo.upUserList, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        });

        // Comment rows are added as new TextViews on every bind, so the old ones must be removed
        // first or a recycled row would keep the previous post's comments.
        holder.commentLayout.removeAllViews();

        // 评论列表
        int commentListSize;
        // A null comment list is treated as empty.
        if (vo.commentList == null) {
            commentListSize = 0;
        } else {
            commentListSize = vo.commentList.size();
        }
        if (commentListSize == 0) {
            holder.commentDivider.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
        } else {
            // With comments but nobody in the praise list, the divider is INVISIBLE, which hides
            // it yet keeps its space, unlike the GONE used when there are no comments.
            if (vo.upUserList.size() == 0) {
                holder.commentDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.commentDivider.setVisibility(View.VISIBLE);
            }
            holder.commentLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < commentListSize; i++) {
                TeacherDynamicCommentVO teacherDynamicCommentVO = vo.commentList.get(i);
                final int commentIndex = i;
                // DynamicTextHelper builds each comment's TextView; a click on it reports this
                // post's position and this comment's index, while the two span callbacks are left
                // empty.
                TextView tv = DynamicTextHelper.bindTeacherComment(context, teacherDynamicCommentVO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != clickListener) {
                            clickListener.onCommentClick(position, commentIndex);
                        }
                    }
                }, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                }, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                });
                // Full width (-1, MATCH_PARENT) and wrapped height (-2, WRAP_CONTENT), with a 9dp
                // gap below each comment.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                lp.bottomMargin = DensityUtil.dip2px(context, 9);
                tv.setBackgroundResource(R.drawable.state_list_item_dynamic_comment);
                holder.commentLayout.addView(tv, lp);
            }
        }

        // 没有评论和点赞，取消整块布局的显示
        if (commentListSize == 0 && vo.upUserList.size() == 0) {
            holder.dynamicCommentLayout.setVisibility(View.GONE);
        } else {
            holder.dynamicCommentLayout.setVisibility(View.VISIBLE);
        }

        // Header values are the same on every row and come from the constructor arguments.
        holder.teacherNameText.setText(teacherName);
        imageLoader.loadImage(BitmapUtil.getThumbnailUrl(teacherHeadPic, avatarSize, avatarSize), holder.headPic,
                R.drawable.homepage_review_head_default, null);
        return convertView;
    }

    /**
     * Cached child views of one row; created only in getView and stored in the row's tag.
     */
    class ViewHolder {

        protected View rootView;

        public View getRootView() {
            // Inflates once and caches the result; with no context it returns null. No parent is
            // given, so the layout root's own width and height attributes are not applied at
            // inflation.
            if (rootView == null && context != null) {
                rootView = LayoutInflater.from(context).inflate(R.layout.new_item_teacher_dynamic, null);
            }
            return rootView;
        }

        LinearLayout nativeLayout;
        LinearLayout longLayout;
        ImageView longImage;
        TextView longDesc;
        ExpandableTextView expandableText;
        AutoLineBreakLayout imageLayout;
        TextView timeText;
        RelativeLayout moreLayout;
        ImageView moreIcon;
        TextView upUserText;
        View commentDivider;
        View divider;
        LinearLayout commentLayout;
        CircleImageView headPic;
        TextView teacherNameText;
        LinearLayout dynamicCommentLayout;

        private ViewHolder() {
        }
    }

    /**
     * Callbacks for user actions on a row. Position and dynamicPosition are the row's index in the
     * data list; commentIndex is 0-based, or -1 when it comes from the popup's comment entry.
     */
    public interface DynamicClickListener {

        void onMoreClick(int position, TeacherDynamicVONew vo);

        void onCommentClick(int dynamicPosition, int commentIndex);

        void onExpandChanged(boolean isExpand, int dynamicPosition);
    }
}
