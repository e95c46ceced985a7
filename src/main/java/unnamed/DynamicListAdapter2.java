/*
 * Binds posts from a topic detail's thread list into recycled list rows inflated from
 * item_dynamic, caching child views in a DynamicViewHolder stored as the row's tag. getView fills
 * the header first (avatar, name, badges, city, subject). It then branches on vo.type to
 * bindLongDynamic or bindShortDynamic, sets time, delete and more actions, and finishes with
 * bindCommentArea. Because rows are reused, each branch must set visibility, content and listeners
 * for both outcomes so a previous item does not show through. Clicks go to a DynamicActionCallback
 * set through setListener, which may be null; the SparseBooleanArray of expand states comes from
 * the caller and is shared with it.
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
import com.galravo.enjoystudy.vo.DynamicTopicDetailVO;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * This class is used for binding data and set listeners to the list view
 **/
public class DynamicListAdapter2 extends BaseAdapter {
	/**
	 * Receives share, delete, comment, expand and popup-menu events and may be null. The inline
	 * click handlers read this field when clicked, so a later setListener call reaches them. The
	 * more-menu listener is given the value current at bind time.
	 */
	private DynamicActions.DynamicActionCallback listener;
	public void setListener(DynamicActions.DynamicActionCallback mDynamicInterface) {
		this.listener = mDynamicInterface;
	}

	private BaseActivity activity;
	private PullListView listView;
	private DynamicTopicDetailVO topicDetail;
	private SparseBooleanArray collapsedStatus;
	/**
	 * Any value other than 0, 1 or 3 makes the avatar click do nothing.
	 */
	private int dynamicType; // 动态类型：0：老师的动态；1：普通用户的动态；3：团队的动态
	
	public DynamicListAdapter2(BaseActivity activity, PullListView listView, DynamicTopicDetailVO topicDetail, SparseBooleanArray collapsedStatus, int dynamicType) {
		this.activity = activity;
		this.listView = listView;
		this.topicDetail = topicDetail;
		this.collapsedStatus = collapsedStatus;
		this.dynamicType = dynamicType;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DynamicViewHolder holder = null;
		// Inflates and looks up children only when there is no recycled row. Otherwise it reuses
		// the holder tagged on the recycled view, which still shows the previous item until
		// overwritten below.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_dynamic, null);
			holder = new DynamicViewHolder();
			bindViews(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (DynamicViewHolder) convertView.getTag();
		}

		final DynamicVO vo = (DynamicVO) getItem(position);
		// A null item (no topic detail or no thread list) leaves the row unbound and returns it as
		// inflated or recycled.
		if (vo != null) {
			// Caps the name view's width at a value computed by DynamicActions.getNameMaxWidth for
			// this post.
			holder.contentText.setMaxWidth(DynamicActions.getNameMaxWidth(activity, vo));

			if (vo.isShare == 1) {
				holder.shareLayout.setVisibility(View.VISIBLE);
                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShareClick(v, position, vo);
						}
					}
                });
            } else {
                // Clearing the listener as well as hiding it keeps a recycled row from forwarding
                // a share click for an earlier post.
                holder.shareLayout.setVisibility(View.GONE);
                holder.shareLayout.setOnClickListener(null);
            }

			/*
			 * 头像
			 */
			AsyncImgLoadEngine.getInstance().displayImageRes(BitmapUtil.getThumbnailUrl(vo.userHeadPic, DensityUtil.dip2px(activity, 32), DensityUtil.dip2px(activity, 32)), holder.headImage, listView, activity.bLoadingLvImage, false, R.drawable.default_head_square_64);
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamicType == 0) {   // 老师
                        ActivityLauncher.openUserDynamicsWithType(activity, vo.posterId, 0);
                    } else if (1 == dynamicType) { // 普通用户
                        ActivityLauncher.openUserDynamicsWithType(activity, vo.posterId, 1);
                    } else if (3 == dynamicType) { // 团队
                        // In team feeds the target comes from the poster's own userType: 1 opens
                        // the teacher feed, anything else opens the regular user feed.
                        if (vo.userType == 1) { // 跳转老师的动态
                            ActivityLauncher.openUserDynamicsWithType(activity, vo.posterId, 0);
                        } else { // 跳转普通用户的动态
                            ActivityLauncher.openUserDynamicsWithType(activity, vo.posterId, 1);
                        }
                    }
                }
            });
			/*
			 * 名
			 */
			holder.contentText.setText(vo.userName);

			/*
			 * 是否认证
			 */
			if (vo.isAuthened == 1) {    // 已认证
				holder.authIcon.setVisibility(View.VISIBLE);
				// Any userType other than 1 gets the student badge.
				if (vo.userType == 1) { // 老师
					holder.authIcon.setImageResource(R.drawable.icon_teacher_privilege_flag);
				} else {                // 普通用户
					holder.authIcon.setImageResource(R.drawable.icon_student_privilege_flag);
				}
			} else { // 未认证
				holder.authIcon.setVisibility(View.GONE);
			}

			if (vo.isMyFollow == 1) { // 已关注
				holder.followIcon.setVisibility(View.VISIBLE);
			} else {
				holder.followIcon.setVisibility(View.GONE);
			}

            /*
             * 城市
             */
            holder.cityText.setText(vo.city);

			/*
			 * 科目+类型
			 */
			holder.subjectText.setText(DynamicActions.getSubjectText(vo, dynamicType));

			// Any type other than 1, unknown values included, is rendered as a short post.
			if (vo.type == 1) { // 长文动态
				bindLongDynamic(holder, vo);
			} else { // 短文类型
				bindShortDynamic(holder, vo, position);
			}

			/*
			 * 发布时间
			 */
			holder.timeText.setText(StringUtil.formatTime(vo.postTime));

			/*
			 * 删除
			 */
			if (vo.isPoster == 1) { // 自己的动态，则显示
				// The delete action appears only on the viewer's own posts and reports the row
				// position and post to the callback.
				holder.deleteText.setVisibility(View.VISIBLE);
				holder.deleteText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onDeleteClick(v, position, vo);
						}
					}
				});
			} else {
				holder.deleteText.setVisibility(View.GONE);
			}

			/*
			 * 更多
			 */
			holder.moreLayout.setOnClickListener(new DynamicActions.DynamicPopupClickListener(holder.moreIcon, activity, position, vo, listener));

			/*
			 * 点赞列表 评论列表
			 */
			bindCommentArea(holder, vo, position);
		}

		return convertView;
	}
	
	@Override
	public int getCount() {
		// Returns 0 when the topic detail or its thread list is null, so the list shows nothing
		// instead of failing.
		if (topicDetail!=null && topicDetail.threadList!=null) {
			return topicDetail.threadList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (topicDetail!=null && topicDetail.threadList!=null) {
			// Position must lie within threadList. Null is returned only when no data is attached,
			// and getView then leaves the row unbound.
			return topicDetail.threadList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are inserted or removed.
		return position;
	}

	/**
	 * Direct references to the children of item_dynamic that getView rebinds, filled once per
	 * inflated row by bindViews.
	 */
	class DynamicViewHolder {
        LinearLayout rootLayout;
        RelativeLayout shareLayout;

        RoundAngleImageView headImage;
        /**
         * Bound to tv_name and shows the poster's name.
         */
        TextView contentText;
        ImageView authIcon;
        ImageView followIcon;
        TextView cityText;

        TextView subjectText;

        // 短文类型
        LinearLayout nativeLayout;
        /**
         * Short-post body; its expanded state is kept per row position through collapsedStatus.
         */
        ExpandableTextView contentText2;
        AutoLineBreakLayout imageLayout;


        // 长文布局（带图和无图）
        LinearLayout longLayout;
        ImageView essenceIcon; // 置顶或精华标识
        LinearLayout noPicLayout;
        ImageView noPicImage;
        TextView noPicTitle;
        TextView noPicDesc;
        LinearLayout picLayout;
        ImageView picImage;
        TextView picTitle;
        TextView picDesc;

        TextView timeText;
        TextView deleteText;
        RelativeLayout moreLayout;
        ImageView moreIcon;
        // 点赞列表、加精列表和评论
        LinearLayout upAndCommentLayout;
        TextView upUserList;
        View upDivider;
        TextView bestUserList;
        View bestDivider;
        LinearLayout commentContainer;

        View divider;
	}

	// ===================================私有方法分隔线===================================

	/*
	 * 1. 获取规范的控件对象
	 */
	private void bindViews(View convertView, DynamicViewHolder holder) {

        // Each cast assumes the element type in item_dynamic; a different type fails here with
        // ClassCastException on the first inflation.
        holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll);
        holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rl_share);

		holder.headImage = (RoundAngleImageView) convertView.findViewById(R.id.raiv_head);
		holder.contentText = (TextView) convertView.findViewById(R.id.tv_name);
		holder.authIcon = (ImageView) convertView.findViewById(R.id.iv_authened);
		holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_beconcerned);
        holder.cityText = (TextView) convertView.findViewById(R.id.tv_city);

		holder.subjectText = (TextView) convertView.findViewById(R.id.tv_subject);

		holder.nativeLayout = (LinearLayout) convertView.findViewById(R.id.ll_native_dynamic);
		holder.contentText2 = (ExpandableTextView) convertView.findViewById(R.id.etv_spread);
		holder.imageLayout = (AutoLineBreakLayout) convertView.findViewById(R.id.albl_dynamic_img);

        // 长文布局（带图和无图）
        holder.longLayout = (LinearLayout) convertView.findViewById(R.id.ll_long_dynamic);
        holder.essenceIcon = (ImageView) convertView.findViewById(R.id.iv_essence);
        holder.noPicLayout = (LinearLayout) convertView.findViewById(R.id.ll_long_dynamic_no_picture);
        holder.noPicImage = (ImageView) convertView.findViewById(R.id.iv_long_dynamic_no_picture);
        holder.noPicTitle = (TextView) convertView.findViewById(R.id.tv_long_dynamic_no_picture_title);
        holder.noPicDesc = (TextView) convertView.findViewById(R.id.tv_long_dynamic_no_picture_desc);
        holder.picLayout = (LinearLayout) convertView.findViewById(R.id.ll_long_dynamic_have_picture);
        holder.picImage = (ImageView) convertView.findViewById(R.id.iv_long_dynamic_have_picture);
        holder.picTitle = (TextView) convertView.findViewById(R.id.tv_long_dynamic_have_picture_title);
        holder.picDesc = (TextView) convertView.findViewById(R.id.tv_long_dynamic_have_picture_desc);

		holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
		holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
		holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more);
		holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);

        // 点赞列表 评论列表
        holder.upAndCommentLayout = (LinearLayout) convertView.findViewById(R.id.ll_up_and_comment_container);
        holder.upUserList = (TextView) convertView.findViewById(R.id.tv_up_user_list);
        holder.upDivider = convertView.findViewById(R.id.v_divider_up_user_list);
        holder.bestUserList = (TextView) convertView.findViewById(R.id.tv_best_user_list);
        holder.bestDivider = convertView.findViewById(R.id.v_divider_best_user_list);
        holder.commentContainer = (LinearLayout) convertView.findViewById(R.id.ll_comment);

		holder.divider = convertView.findViewById(R.id.v_divider);
	}

	/*
	 * 2.1 绑定长文动态
	 */
	private void bindLongDynamic(DynamicViewHolder holder, final DynamicVO vo) {
		// The short-post block is hidden first because a recycled row may have shown it.
		holder.nativeLayout.setVisibility(View.GONE);
		holder.longLayout.setVisibility(View.VISIBLE);

        // Top takes precedence over best when both flags are set; the icon is hidden only when
        // neither flag is set.
        if (vo.isTop == 1 || vo.isBest == 1) { // 置顶或加精
            if (vo.isTop == 1) { // 置顶
                holder.essenceIcon.setImageResource(R.drawable.dynamic_icon_top);
            } else {
                holder.essenceIcon.setImageResource(R.drawable.dynamic_icon_essence);
            }
            holder.essenceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.essenceIcon.setVisibility(View.GONE);
        }

		if (!TextUtils.isEmpty(vo.picUrl)) { // 有图
			holder.picLayout.setVisibility(View.VISIBLE);
			holder.noPicLayout.setVisibility(View.GONE);

			// 动态详情
			holder.picLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openWebPage(activity, vo.threadDetailH5Url, "");
				}
			});

			// 大图，宽高比16:9
			int screenWidth = DensityUtil.getScreenWidth(activity);
			// Width is the screen minus 60dp and two 0.5dp edges. For example, if these come to
			// 180px and 1px each on a 1080px screen, width is 1080-180-2 = 898 and height is
			// 898*9/16 = 505.125, truncated to 505.
			int ivLongDynamicHavePictureWidth = screenWidth - DensityUtil.dip2px(activity, 60) - DensityUtil.dip2px(activity, 0.5) * 2;
			int ivLongDynamicHavePictureHeight = (int) (ivLongDynamicHavePictureWidth * 9 * 1.0f / 16);
			// Mutates the image's existing params in place; the cast holds only if picImage sits
			// in a LinearLayout.
			LinearLayout.LayoutParams ivLongDynamicHavePictureLayoutParams = (LinearLayout.LayoutParams) holder.picImage.getLayoutParams();
			ivLongDynamicHavePictureLayoutParams.width = ivLongDynamicHavePictureWidth;
			ivLongDynamicHavePictureLayoutParams.height = ivLongDynamicHavePictureHeight;
			// The thumbnail is requested at the exact computed pixel size of the image view.
			AsyncImgLoadEngine.getInstance().displayImageRes(BitmapUtil.getThumbnailUrl(vo.picUrl, ivLongDynamicHavePictureWidth, ivLongDynamicHavePictureHeight), holder.picImage, listView, activity.bLoadingLvImage, false, R.drawable.default_teacher_detail);

			// 标题和摘要
			if (!TextUtils.isEmpty(vo.title)) {
				// With a title, the summary is limited to two lines.
				holder.picTitle.setVisibility(View.VISIBLE);
				holder.picTitle.setText(vo.title);
				holder.picDesc.setMaxLines(2);
			} else {
				// Without a title, the summary gets three lines instead of two.
				holder.picTitle.setVisibility(View.GONE);
				holder.picDesc.setMaxLines(3);
			}
			holder.picDesc.setText(vo.summary);
		} else { // 无图
			holder.picLayout.setVisibility(View.GONE);
			holder.noPicLayout.setVisibility(View.VISIBLE);

			// In both variants a tap opens the post's detail page from threadDetailH5Url.
			holder.noPicLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openWebPage(activity, vo.threadDetailH5Url, "");
				}
			});

			if (!TextUtils.isEmpty(vo.title)) {
				holder.noPicTitle.setVisibility(View.VISIBLE);
				holder.noPicTitle.setText(vo.title);
				holder.noPicDesc.setMaxLines(2);
			} else {
				holder.noPicTitle.setVisibility(View.GONE);
				holder.noPicDesc.setMaxLines(3);
			}
			holder.noPicDesc.setText(vo.summary);

			// 小图
			AsyncImgLoadEngine.getInstance().loadImageRes(holder.noPicImage, R.drawable.dynamic_icon_long_dynamic_default);
		}
	}

	/*
	 * 2.2 绑定短文动态
	 */
	private void bindShortDynamic(DynamicViewHolder holder, final DynamicVO vo, final int position) {
		// The long-post block is hidden because a recycled row may have shown it.
		holder.nativeLayout.setVisibility(View.VISIBLE);
		holder.longLayout.setVisibility(View.GONE);

        // A null picture list is treated as empty.
        final int picListSize = vo.picList == null ? 0 : vo.picList.size();

        // 0 means no leading icon; as in the long variant, top takes precedence over best.
        int bestIconResId = 0;  // 不显示
        if (vo.isTop == 1) { // 置顶
            bestIconResId = R.drawable.dynamic_icon_top;
        } else if (vo.isBest == 1) { // 加精
            bestIconResId = R.drawable.dynamic_icon_essence;
        }
        // Position and collapsedStatus let the text view restore and record this row's expanded
        // state across recycling.
        holder.contentText2.setText(activity, DynamicActions.buildIconText(activity, vo.content, bestIconResId), collapsedStatus, position, vo.topicList);
        holder.contentText2.setOnLongClickListener(activity, vo.content);
        // Only the start of an expand or collapse is forwarded to the callback, with the new
        // state, row and post; the end is ignored.
        holder.contentText2.setOnExpandStateChangeListener2(new ExpandableTextView.OnExpandStateChangeListener2() {
            @Override
            public void onExpandStart(TextView textView, boolean isExpand) {
                if (listener != null) {
                    listener.onPraiseStateChanged(isExpand, position, vo);
                }
            }

            @Override
            public void onExpandEnd(TextView textView, boolean isExpand) {

            }
        });
        // Cleared on every bind because the recycled layout still holds the previous post's image
        // views.
        holder.imageLayout.removeAllViews();
        if (picListSize == 0) {
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams alblDynamicImgLayoutParams = null;
            int imgWidth = 0;
            if (picListSize == 1) {
                // A single picture shows as one 163dp square.
                imgWidth = DensityUtil.dip2px(activity, 163); // 单张大图
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else if (picListSize == 4) {
                imgWidth = DensityUtil.dip2px(activity, 79);
                // For four pictures the container is fixed at two cells plus three 5dp gaps,
                // 2*79+3*5 = 173dp, so the images fit two per line.
                int alblDynamicImgWidth = 2 * imgWidth + 3 * DensityUtil.dip2px(activity, 5); // 2列图片加3个5dp间距
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(alblDynamicImgWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                // Any other count (2, 3, 5 or more) uses 79dp squares and lets the layout wrap to
                // its available width.
                imgWidth = DensityUtil.dip2px(activity, 79);
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            if (alblDynamicImgLayoutParams != null) {
                alblDynamicImgLayoutParams.topMargin = DensityUtil.dip2px(activity, 10);
                holder.imageLayout.setLayoutParams(alblDynamicImgLayoutParams);
            }

            // Each picture gets a new ImageView loaded as a square thumbnail of imgWidth pixels,
            // with 5dp spacing values in its layout params.
            for (int i = 0; i < picListSize; i++) {
                final int selectIndex = i;
                ImageView iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(i), imgWidth, imgWidth);
                AsyncImgLoadEngine.getInstance().displayImageRes(imgUrl, iv, listView, activity.bLoadingLvImage, false, R.drawable.default_gray);
                holder.imageLayout.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 5)));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the preview over the full list at the tapped index; the cast
                        // requires picList to be an ArrayList at runtime.
                        ActivityLauncher.showImagePreview(activity, (ArrayList<String>) vo.picList, selectIndex, false, false, false);
                    }
                });
            }
        }
	}

    /*
     * 3 绑定点评论（赞列表、加精列表、评论列表、分割线）
     */
    private void bindCommentArea(DynamicViewHolder holder, final DynamicVO vo, final int position) {
        // Null lists count as empty.
        int upUserListSize = vo.upUserList == null ? 0 : vo.upUserList.size();
        int bestUserListSize = vo.bestUserList == null ? 0 : vo.bestUserList.size();
        int commentListSize = vo.commentList == null ? 0 : vo.commentList.size();

        // This first pass sets the dividers and the wrapper from list sizes alone. The block at
        // the end recomputes them from the visibility the helpers actually leave on the views.
        if (upUserListSize > 0 && (bestUserListSize > 0 || commentListSize > 0)) { // 如果点赞列表显示 且 其下方有加精或评论 则显示upDivider
            holder.upDivider.setVisibility(View.VISIBLE);
        } else {
            holder.upDivider.setVisibility(View.GONE);
        }

        if (bestUserListSize > 0 && commentListSize > 0) { // 如果精华列表显示 且 其下方有评论 则显示bestDivider
            holder.bestDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bestDivider.setVisibility(View.GONE);
        }

        if (upUserListSize == 0 && bestUserListSize == 0 && commentListSize == 0) {
            holder.upAndCommentLayout.setVisibility(View.GONE);
        } else {
            holder.upAndCommentLayout.setVisibility(View.VISIBLE);
        }

        // 赞列表
        DynamicTextHelper.bindUpUserListWithFlags(activity, holder.upUserList, vo.upUserList, new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        });
        // 加精列表
        DynamicTextHelper.bindBestUserList(activity, holder.bestUserList, vo.bestUserList, new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        });
        // 评论列表
        holder.commentContainer.removeAllViews();
        if (commentListSize == 0) {
            holder.commentContainer.setVisibility(View.GONE);
        } else {
            holder.commentContainer.setVisibility(View.VISIBLE);
            for (int j = 0; j < commentListSize; j++) {
                DynamicVO.CommentVO commentVO = vo.commentList.get(j);
                final int commentIndex = j;
                // Each comment becomes a new full-width TextView. Tapping it reports the row
                // position and the comment's index within commentList.
                TextView tv = DynamicTextHelper.bindDynamicComment(activity, commentVO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCommentClick(v, position, commentIndex, vo);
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
                LinearLayout.LayoutParams tvCommentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.commentContainer.addView(tv, tvCommentLayoutParams);
            }
        }

        // Overrides the size-based pass: the up divider shows only when the up list is visible and
        // a visible best list or comment list follows it.
        if (holder.upUserList.getVisibility() == View.VISIBLE && (holder.bestUserList.getVisibility() == View.VISIBLE || holder.commentContainer.getVisibility() == View.VISIBLE)) {
            holder.upDivider.setVisibility(View.VISIBLE);
        } else {
            holder.upDivider.setVisibility(View.GONE);
        }

        // The best divider shows only between a visible best list and visible comments.
        if (holder.bestUserList.getVisibility() == View.VISIBLE && holder.commentContainer.getVisibility() == View.VISIBLE) {
            holder.bestDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bestDivider.setVisibility(View.GONE);
        }

        // The wrapper is hidden only when none of its three parts is visible.
        if (holder.upUserList.getVisibility() == View.VISIBLE || holder.bestUserList.getVisibility() == View.VISIBLE || holder.commentContainer.getVisibility() == View.VISIBLE) {
            holder.upAndCommentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.upAndCommentLayout.setVisibility(View.GONE);
        }
    }
}
