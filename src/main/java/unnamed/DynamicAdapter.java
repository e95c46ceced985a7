/*
 * Binds posts from a DynamicListVO into recycled item_dynamic rows of a PullListView. getView
 * inflates or reuses a row and caches its child views in a ViewHolder through bindHolderViews. It
 * then fills the header and picks bindLongDynamic or bindContent by the post's type. It ends with
 * bindUpAndComments for the like, recommend and comment area. Share, delete, more, expand and
 * comment clicks go to an optional DynamicActionCallback, while avatar, card and picture clicks
 * open screens through ActivityLauncher. Because rows are recycled, each condition sets visibility
 * for both outcomes, so a previous row's state does not show through.
 */
package unnamed;

import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.DynamicListVO;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class DynamicAdapter extends BaseAdapter {
    /**
     * Serves as the Context for inflating, dp conversion and launching screens, and its
     * bLoadingLvImage flag is passed to each list image load.
     */
    private BaseActivity activity;
    /**
     * Handed to the image engine with every list image request, together with the activity's
     * loading flag.
     */
    private PullListView listView;
    /**
     * Held by reference and read on every getCount and getItem call, so changes made to its
     * threadList show up on the next adapter pass.
     */
    private DynamicListVO listData;
    /**
     * May stay null; every forwarding listener checks it before calling, so clicks are silently
     * dropped when no callback is set.
     */
    private DynamicActions.DynamicActionCallback dynamicInterface;
    /**
     * Supplied by the caller and passed unchanged, together with the row position, to each row's
     * expandable content text.
     */
    private SparseBooleanArray collapsedStatus;
    /**
     * Controls two things: 0 makes the avatar open the teacher detail screen, and any other value
     * opens the contact detail screen; it is also passed to the subject text helper.
     */
    private int dynamicType;

    /**
     * Can be called after rows are bound. The anonymous listeners read this field when clicked, so
     * they pick up a later value. The more-button listener gets the value that was current at bind
     * time.
     */
    public void setDynamicInterface(DynamicActions.DynamicActionCallback mDynamicInterface) {
        this.dynamicInterface = mDynamicInterface;
    }

    /**
     * Only stores references; nothing is inflated or bound until the list asks for views.
     */
    public DynamicAdapter(BaseActivity ba, PullListView lv, DynamicListVO data,
            SparseBooleanArray mCollapsedStatus, int dynamicType) {
        activity = ba;
        listView = lv;
        listData = data;
        collapsedStatus = mCollapsedStatus;
        this.dynamicType = dynamicType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // holder is attached as the tag for later reuse.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_dynamic, null);
            holder = new ViewHolder();
            bindHolderViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns null when the list data or its threadList is missing; in that case the
        // row is returned without any binding.
        final DynamicVO vo = (DynamicVO) getItem(position);
        if (vo != null) {
            // The name's maximum width comes from a helper that receives the post, so the limit
            // can differ from row to row.
            holder.nameText.setMaxWidth(DynamicActions.getNameMaxWidth(activity, vo));
            // 动态是否为经过分享的
            if (vo.isShare == 1) {
                holder.shareLayout.setVisibility(View.VISIBLE);
                holder.shareLayout.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // 分享按钮
                        if (dynamicInterface != null) {
                            dynamicInterface.onShareClick(v, position, vo);
                        }
                    }
                });
            } else {
                holder.shareLayout.setVisibility(View.GONE);
                // Clearing the listener keeps a recycled row from still reacting with a listener
                // bound for an earlier post.
                holder.shareLayout.setOnClickListener(null);
            }
            // 头部图片
            AsyncImgLoadEngine.getInstance().displayImageRes(
                            BitmapUtil.getThumbnailUrl(vo.userHeadPic, DensityUtil.dip2px(activity, 32),
                                            DensityUtil.dip2px(activity, 32)), holder.headImage, listView, activity.bLoadingLvImage,
                            false, R.drawable.default_head_square_64);
            // A new listener is attached on each bind so it captures this row's post, not the one
            // the view last showed.
            holder.headImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // For example, with dynamicType 0 a tap opens the teacher detail for posterId;
                    // with 1 or any other value it opens the contact detail.
                    if (dynamicType == 0) {
                        ActivityLauncher.openTeacherDetail(activity, vo.posterId);
                    } else {
                        ActivityLauncher.openContactDetail(activity, vo.posterId);
                    }
                }
            });

            // 动态姓名
            holder.nameText.setText(vo.userName);
            // 动态认证图标
            if (vo.isAuthened == 1) {
                holder.authenedIcon.setVisibility(View.VISIBLE);
                // A userType of 1 gets the teacher flag; every other value, including 0, gets the
                // student flag.
                if (vo.userType == 1) // 老师
                    holder.authenedIcon.setImageResource(R.drawable.icon_teacher_privilege_flag);
                else
                    // 学生
                    holder.authenedIcon.setImageResource(R.drawable.icon_student_privilege_flag);
            } else {
                holder.authenedIcon.setVisibility(View.GONE);
            }

            // 动态关注图标
            if (vo.isMyFollow == 1) {
                holder.followIcon.setVisibility(View.VISIBLE);
            } else {
                holder.followIcon.setVisibility(View.GONE);
            }

            holder.cityText.setText(vo.city);
            // 动态科目
            holder.subjectText.setText(DynamicActions.getSubjectText(vo, dynamicType));

            // 动态内容
            if (vo.type == 1) {
                bindLongDynamic(holder, vo);
            } else {
                bindContent(holder, vo, position);
            }
            // 动态时间
            holder.timeText.setText(StringUtil.formatTime(vo.postTime));
            // 动态删除
            if (vo.isPoster == 1) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (dynamicInterface != null) {
                            dynamicInterface.onDeleteClick(v, position, vo);
                        }
                    }
                });
            } else {
                holder.deleteText.setVisibility(View.GONE);
            }

            // A fresh popup listener is built per bind with the more icon, position and post, so
            // it always acts on the currently displayed item.
            holder.moreLayout.setOnClickListener(new DynamicActions.DynamicPopupClickListener(holder.moreIcon,
                            activity, position, vo, dynamicInterface));

            // Bound last, after the body, because it only touches the like, recommend and comment
            // views.
            bindUpAndComments(holder, vo, position);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Returns 0 when either the list object or its threadList is null, so the list shows
        // nothing instead of failing.
        return ((listData != null && listData.threadList != null) ? listData.threadList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null under the same null conditions as getCount; otherwise it reads the post
        // directly by position.
        return (listData != null && listData.threadList != null) ? listData.threadList
                        .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across inserts or removals.
        return position;
    }

    /**
     * 绑定视图
     */
    private void bindHolderViews(View convertView, ViewHolder holder) {
        // Runs once per inflated row. Each cast must match the view type declared in item_dynamic
        // for its id.
        holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll);
        // 分享
        holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rl_share);
        // 头像
        holder.headImage = (RoundAngleImageView) convertView.findViewById(R.id.raiv_head);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        holder.authenedIcon = (ImageView) convertView.findViewById(R.id.iv_authened);
        holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_beconcerned);
        holder.cityText = (TextView) convertView.findViewById(R.id.tv_city);
        holder.subjectText = (TextView) convertView.findViewById(R.id.tv_subject);

        // 普通动态视图
        holder.nativeDynamicLayout = (LinearLayout) convertView.findViewById(R.id.ll_native_dynamic);
        holder.contentText = (ExpandableTextView) convertView.findViewById(R.id.etv_spread);
        holder.imageContainer = (AutoLineBreakLayout) convertView
                        .findViewById(R.id.albl_dynamic_img);

        // 长动态视图
        holder.longDynamicLayout = (LinearLayout) convertView.findViewById(R.id.ll_long_dynamic);
        holder.essenceIcon = (ImageView) convertView.findViewById(R.id.iv_essence);
        // 没有图片视图
        holder.longNoPictureLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_long_dynamic_no_picture);
        holder.longNoPictureImage = (ImageView) convertView
                        .findViewById(R.id.iv_long_dynamic_no_picture);
        holder.longNoPictureTitle = (TextView) convertView
                        .findViewById(R.id.tv_long_dynamic_no_picture_title);
        holder.longNoPictureDesc = (TextView) convertView
                        .findViewById(R.id.tv_long_dynamic_no_picture_desc);
        // 拥有图片视图
        holder.longHavePictureLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_long_dynamic_have_picture);
        holder.longHavePictureImage = (ImageView) convertView
                        .findViewById(R.id.iv_long_dynamic_have_picture);
        holder.longHavePictureTitle = (TextView) convertView
                        .findViewById(R.id.tv_long_dynamic_have_picture_title);
        holder.longHavePictureDesc = (TextView) convertView
                        .findViewById(R.id.tv_long_dynamic_have_picture_desc);

        holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
        holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
        holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more);
        holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
        holder.upAndCommentContainer = (LinearLayout) convertView
                        .findViewById(R.id.ll_up_and_comment_container);
        holder.upUserListView = (TextView) convertView.findViewById(R.id.tv_up_user_list);
        holder.upDividerView = convertView.findViewById(R.id.v_divider_up_user_list);
        holder.bestUserListView = (TextView) convertView.findViewById(R.id.tv_best_user_list);
        holder.bestDividerView = convertView.findViewById(R.id.v_divider_best_user_list);
        holder.commentContainer = (LinearLayout) convertView.findViewById(R.id.ll_comment);
        holder.dividerView = convertView.findViewById(R.id.v_divider);
    }

    /**
     * 绑定长动态
     */
    private void bindLongDynamic(ViewHolder holder, final DynamicVO vo) {
        // Shows the long-post card and hides the text-and-picture block, since the same recycled
        // row may have shown either kind before.
        holder.nativeDynamicLayout.setVisibility(View.GONE);
        holder.longDynamicLayout.setVisibility(View.VISIBLE);
        // Posts with isBest equal to 1 show the essence mark; in text posts the same flag is shown
        // as an inline icon instead.
        if (vo.isBest == 1) // 精华
            holder.essenceIcon.setVisibility(View.VISIBLE);
        else
            holder.essenceIcon.setVisibility(View.GONE);

        // An empty or null picUrl selects the card without a picture; otherwise the picture card
        // is shown and the other is hidden.
        if (!TextUtils.isEmpty(vo.picUrl)) {
            // 拥有图片
            holder.longHavePictureLayout.setVisibility(View.VISIBLE);
            holder.longNoPictureLayout.setVisibility(View.GONE);
            holder.longHavePictureLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // 跳转长动态详情
                    ActivityLauncher.openWebPage(activity, vo.threadDetailH5Url, "");
                }
            });
            // The picture width is the screen width minus 60dp and twice 0.5dp, with the height
            // set to 9/16 of it.
            int screenWidth = DensityUtil.getScreenWidth(activity);
            // 图片宽高比 16:9
            final int width = screenWidth - DensityUtil.dip2px(activity, 60) - DensityUtil.dip2px(activity, 0.5) * 2;
            // For example, if the screen is 1080 px and the calls return 180 and 2, the width is
            // 1080 - 180 - 4 = 896 and the height is (int)(896 * 9 / 16) = 504.
            final int height = (int) (width * 9 * 1.0f / 16.0f);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.longHavePictureImage
                            .getLayoutParams();
            // The existing layout params of the image are changed in place, and the thumbnail is
            // then requested at exactly these pixel sizes.
            layoutParams.width = width;
            layoutParams.height = height;
            String imgUrl = BitmapUtil.getThumbnailUrl(vo.picUrl, width, height);
            AsyncImgLoadEngine.getInstance().displayImageRes(imgUrl, holder.longHavePictureImage,
                            listView, activity.bLoadingLvImage, false, R.drawable.default_teacher_detail);
            // With a title the summary is capped at two lines, and without one at three, so the
            // text area keeps about the same height either way.
            if (!TextUtils.isEmpty(vo.title)) {
                holder.longHavePictureTitle.setVisibility(View.VISIBLE);
                holder.longHavePictureTitle.setText(vo.title);
                holder.longHavePictureDesc.setMaxLines(2);
            } else {
                holder.longHavePictureTitle.setVisibility(View.GONE);
                holder.longHavePictureDesc.setMaxLines(3);
            }
            holder.longHavePictureDesc.setText(vo.summary);
        } else {
            // 没有图片
            holder.longHavePictureLayout.setVisibility(View.GONE);
            holder.longNoPictureLayout.setVisibility(View.VISIBLE);
            holder.longNoPictureLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // 跳转长动态详情
                    ActivityLauncher.openWebPage(activity, vo.threadDetailH5Url, "");
                }
            });

            // Same title and line-count rule as the picture card, applied to the card without a
            // picture.
            if (!TextUtils.isEmpty(vo.title)) {
                holder.longNoPictureTitle.setVisibility(View.VISIBLE);
                holder.longNoPictureTitle.setText(vo.title);
                holder.longNoPictureDesc.setMaxLines(2);
            } else {
                holder.longNoPictureTitle.setVisibility(View.GONE);
                holder.longNoPictureDesc.setMaxLines(3);
            }
            holder.longNoPictureDesc.setText(vo.summary);

            // 默认图片
            AsyncImgLoadEngine.getInstance().loadImageRes(holder.longNoPictureImage,
                            R.drawable.dynamic_icon_long_dynamic_default);
        }
    }

    /**
     * 绑定动态内容及图片
     */
    private void bindContent(ViewHolder holder, final DynamicVO vo, final int position) {
        // Shows the text-and-picture block and hides the long-post card, the mirror of
        // bindLongDynamic.
        holder.nativeDynamicLayout.setVisibility(View.VISIBLE);
        holder.longDynamicLayout.setVisibility(View.GONE);

        // 动态图片
        int picListSize = vo.picList == null ? 0 : vo.picList.size();

        // A resource id of 0 asks the icon-text builder for no essence icon; only isBest equal to
        // 1 supplies one.
        int bestIconResId = 0;
        if (vo.isBest == 1) {
            bestIconResId = R.drawable.dynamic_icon_essence;
        }
        // 内容
        holder.contentText.setText(activity,
                        DynamicActions.buildIconText(activity, vo.content, bestIconResId),
                        collapsedStatus, position, vo.topicList);
        // Long-press handling receives the raw content string, not the icon-decorated text shown
        // on screen.
        holder.contentText.setOnLongClickListener(activity, vo.content);
        holder.contentText
                        .setOnExpandStateChangeListener2(new ExpandableTextView.OnExpandStateChangeListener2() {

                            // The expand state at the start of the animation is forwarded with the
                            // position and post; the end callback deliberately does nothing.
                            public void onExpandStart(TextView textView, boolean isExpand) {
                                if (dynamicInterface != null)
                                    dynamicInterface.onPraiseStateChanged(isExpand, position, vo);
                            }

                            public void onExpandEnd(TextView textView, boolean isExpand) {
                            }
                        });
        // Picture views are rebuilt on every bind, so old ones from a recycled row must be removed
        // before the new ones are added.
        holder.imageContainer.removeAllViews();
        if (picListSize == 0)
            holder.imageContainer.setVisibility(View.GONE);
        else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            int imgWidth = 0;
            LinearLayout.LayoutParams alblDynamicImgLayoutParams = null;
            int imgHeight;
            // Exactly one picture is shown at 163dp square. Four pictures use 79dp inside a
            // container of fixed width. Any other count uses 79dp with a wrap-content container.
            if (picListSize == 1) {
                imgWidth = DensityUtil.dip2px(activity, 163);
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
            } else if (picListSize == 4) {
                imgWidth = DensityUtil.dip2px(activity, 79);
                // The width is two images plus three 5dp gaps. For example, if dip2px gives 237
                // for 79dp and 15 for 5dp, the container is 2 * 237 + 3 * 15 = 519 px.
                int alblDynamicImgWidth = imgWidth * 2 + DensityUtil.dip2px(activity, 5) * 3;
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(alblDynamicImgWidth,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                imgWidth = DensityUtil.dip2px(activity, 79);
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // Every grid cell is square, and its thumbnail is requested at the same width and
            // height.
            imgHeight = imgWidth;
            if (alblDynamicImgLayoutParams != null) {
                // A 10dp top margin separates the grid from the text above it in all three size
                // cases.
                alblDynamicImgLayoutParams.topMargin = DensityUtil.dip2px(activity, 10);
                holder.imageContainer.setLayoutParams(alblDynamicImgLayoutParams);
            }
            for (int i = 0; i < picListSize; i++) {
                // A copy of the loop index is kept so each picture's click opens the preview at
                // its own position.
                final int selectIndex = i;
                ImageView iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Each URL is turned into a thumbnail request of the cell's pixel size, with a
                // gray placeholder while it loads.
                String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(i), imgWidth, imgHeight);
                AsyncImgLoadEngine.getInstance().displayImageRes(imgUrl, iv, listView,
                                activity.bLoadingLvImage, false,
                                R.drawable.default_gray);
                // Each cell is added with its size and 5dp spacing values given in
                // AutoLineBreakLayout's own params.
                holder.imageContainer.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth,
                                imgHeight, DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(
                                                activity, 5)));

                iv.setOnClickListener(new View.OnClickListener() {

                    // The preview receives the whole picture list plus the tapped index, so the
                    // user can page through all the post's pictures.
                    public void onClick(View v) {
                        // 大图浏览
                        ActivityLauncher.showImagePreview(activity,
                                        (ArrayList<String>) vo.picList, selectIndex, false, false,
                                        false);
                    }
                });
            }
        }
    }

    /**
     * 绑定点赞和评论
     */
    private void bindUpAndComments(ViewHolder holder, final DynamicVO vo, final int position) {
        // A null list counts as empty, so the three sizes below are always defined.
        int upUserListSize = vo.upUserList == null ? 0 : vo.upUserList.size();
        int bestUserListSize = vo.bestUserList == null ? 0 : vo.bestUserList.size();
        int commentListSize = vo.commentList == null ? 0 : vo.commentList.size();

        // 上面的分割线
        if ((upUserListSize > 0) && (bestUserListSize > 0 || commentListSize > 0))
            holder.upDividerView.setVisibility(View.VISIBLE);
        else
            holder.upDividerView.setVisibility(View.GONE);
        // 下面分割线
        if ((bestUserListSize > 0 && commentListSize > 0))
            holder.bestDividerView.setVisibility(View.VISIBLE);
        else
            holder.bestDividerView.setVisibility(View.GONE);

        // This first pass decides the dividers and the container from the list sizes alone; the
        // helpers below may change what is actually visible.
        if (upUserListSize == 0 && bestUserListSize == 0 && commentListSize == 0)
            holder.upAndCommentContainer.setVisibility(View.GONE);
        else
            holder.upAndCommentContainer.setVisibility(View.VISIBLE);

        // The helpers fill and may show or hide the like and recommend text views; the span clicks
        // passed here do nothing.
        DynamicTextHelper.bindUpUserListWithFlags(activity, holder.upUserListView,
                        vo.upUserList, new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                // 点击点赞用户
                            }
                        });
        DynamicTextHelper.bindBestUserList(activity, holder.bestUserListView, vo.bestUserList,
                        new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                // 点击推荐用户
                            }
                        });

        // Comment views are recreated on every bind, so any left from a recycled row are cleared
        // first.
        holder.commentContainer.removeAllViews();

        if (commentListSize == 0)
            holder.commentContainer.setVisibility(View.GONE);
        else {
            holder.commentContainer.setVisibility(View.VISIBLE);
            TextView tvComment;
            for (int i = 0; i < commentListSize; i++) {
                // Each comment gets its own TextView from the helper, and its index is captured so
                // a click reports which comment was tapped.
                DynamicVO.CommentVO commentVO = vo.commentList.get(i);
                final int commentIndex = i;
                tvComment = DynamicTextHelper.bindDynamicComment(activity, commentVO,
                                new View.OnClickListener() {

                                    public void onClick(View v) {
                                        if (dynamicInterface != null) {
                                            dynamicInterface.onCommentClick(v, position, commentIndex, vo);
                                        }
                                    }
                                }, new ClickableSpan() {

                                    @Override
                                    public void onClick(View widget) {
                                        // 点击评论用户
                                    }
                                }, new ClickableSpan() {

                                    @Override
                                    public void onClick(View widget) {
                                        // 点击回复用户
                                    }
                                });

                // Each comment row fills the container width and wraps its height.
                LinearLayout.LayoutParams tvCommentLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.commentContainer.addView(tvComment, tvCommentLayoutParams);
            }
        }

        // 重新判断上面的分割线是否显示
        if ((holder.upUserListView.getVisibility() == View.VISIBLE)
                        && (holder.bestUserListView.getVisibility() == View.VISIBLE || holder.commentContainer
                                        .getVisibility() == View.VISIBLE))
            holder.upDividerView.setVisibility(View.VISIBLE);
        else
            holder.upDividerView.setVisibility(View.GONE);

        // 重新判断下面分割线是否显示
        if ((holder.bestUserListView.getVisibility() == View.VISIBLE)
                        && holder.commentContainer.getVisibility() == View.VISIBLE)
            holder.bestDividerView.setVisibility(View.VISIBLE);
        else
            holder.bestDividerView.setVisibility(View.GONE);

        // 重新判断上部容器是否显示
        if ((holder.upUserListView.getVisibility() == View.VISIBLE)
                        || (holder.bestUserListView.getVisibility() == View.VISIBLE)
                        || (holder.commentContainer.getVisibility() == View.VISIBLE)) {
            // In the final pass the dividers and this container follow the views' actual
            // visibility, not the list sizes. For example, if likes exist but the helper hid the
            // like view and there are no comments, everything here ends up hidden.
            holder.upAndCommentContainer.setVisibility(View.VISIBLE);
        } else {
            holder.upAndCommentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * One instance per inflated row, stored as the row's tag, holding the child views that
     * bindHolderViews looked up once.
     */
    class ViewHolder {
        // 整个ListView选项视图
        LinearLayout rootLayout;
        RelativeLayout shareLayout;
        // 头像
        RoundAngleImageView headImage;
        // 名称
        TextView nameText;
        // 认证
        ImageView authenedIcon;
        // 关注
        ImageView followIcon;
        // 城市
        TextView cityText;
        // 科目
        TextView subjectText;

        // 图文动态视图
        LinearLayout nativeDynamicLayout;
        // 文本
        ExpandableTextView contentText;
        // 图片容器
        AutoLineBreakLayout imageContainer;

        // 长动态视图
        LinearLayout longDynamicLayout;
        // 精华图片
        ImageView essenceIcon;
        // 没有图片的长动态视图
        LinearLayout longNoPictureLayout;
        ImageView longNoPictureImage;
        TextView longNoPictureTitle;
        TextView longNoPictureDesc;
        // 拥有图片的长动态视图
        LinearLayout longHavePictureLayout;
        ImageView longHavePictureImage;
        TextView longHavePictureTitle;
        TextView longHavePictureDesc;

        // 时间
        TextView timeText;
        // 删除
        TextView deleteText;
        // 更多按钮
        RelativeLayout moreLayout;
        // 更多图片
        ImageView moreIcon;
        // 点赞评论容器
        LinearLayout upAndCommentContainer;
        // 点赞用户列表
        TextView upUserListView;
        // 点赞分割线
        View upDividerView;
        // 推荐用户列表
        TextView bestUserListView;
        // 推荐用户分割线
        View bestDividerView;
        // 评论容器
        LinearLayout commentContainer;
        // 分割线
        View dividerView;
    }
}
