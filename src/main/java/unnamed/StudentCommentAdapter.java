/*
 * Renders lesson comments as list rows. It holds a shared comment list and uses a ViewHolder kept
 * in each row's tag. Each row shows the date, a course label, and a score, plus the teacher's
 * comment. One-to-one and trial lessons also show a single student comment block. Class lessons,
 * courseType 2, instead show a list of student comments built at bind time and a count that opens
 * all comments. The context must be a BaseActivity, because image loading and the click handler
 * cast it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CourseCommentVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.List;

public class StudentCommentAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, so a change made by the caller shows at the next refresh of
	 * the view.
	 */
	private List<CourseCommentVO> comments;
	private Context context;
	/**
	 * Passed to the image loader on each avatar request.
	 */
	private PullListView listView;

	public StudentCommentAdapter(Context context,
			List<CourseCommentVO> commentVOs, PullListView listview) {
		this.comments = commentVOs;
		this.listView = listview;
		this.context = context;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the ID, so IDs are not stable across insertions or removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentViewHolder holder;
		// Inflates and looks up the views only for a new row. A recycled row gets its holder back
		// from the tag set below.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_studentcomment, null);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.courseName = (TextView) convertView
					.findViewById(R.id.tv_coursename);
			holder.score = (TextView) convertView
					.findViewById(R.id.tv_commentscore);

			holder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.rl_studentcomment);
			holder.studentHead = (ImageView) convertView
					.findViewById(R.id.iv_studenthead);
			holder.score = (TextView) convertView
					.findViewById(R.id.tv_commentscore);
			holder.studentComment = (TextView) convertView
					.findViewById(R.id.tv_studentcomment);
			holder.studentRecomment = (TextView) convertView
					.findViewById(R.id.tv_studentrecomment);
			holder.studentName = (TextView) convertView
					.findViewById(R.id.tv_studentname);

			holder.teacherHead = (ImageView) convertView
					.findViewById(R.id.iv_teacherhead);
			holder.teacherName = (TextView) convertView
					.findViewById(R.id.tv_teachername);
			holder.teacherComment = (TextView) convertView
					.findViewById(R.id.tv_teachercomment);

			holder.teacherCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.lll);
			holder.payLayout = (LinearLayout) convertView
					.findViewById(R.id.llCouponPay);

			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.tv_studentmentcount);

			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		// Binding runs only when the list has items; otherwise the row is returned as it is.
		if (comments != null && comments.size() > 0) {

			final CourseCommentVO courseCommentVO = comments.get(position);

			// Empty values are written as "" so a recycled row never shows the previous item's
			// text.
			if (!StringUtil.isEmpty(courseCommentVO.courseDate)) {
				holder.date.setText(courseCommentVO.courseDate);
			} else {
				holder.date.setText("");
			}

			// Chooses the label by type: 0 is 体验课, 1 is 1对1课程, and 2 is 班课： plus the title when
			// there is one. Any other value leaves the label text unchanged.
			if (courseCommentVO.courseType == 0) {
				holder.courseName.setText("体验课");
			} else if (courseCommentVO.courseType == 1) {
				holder.courseName.setText("1对1课程");
			} else if (courseCommentVO.courseType == 2) {
				if (!StringUtil.isEmpty(courseCommentVO.courseTitle)) {
					holder.courseName.setText("班课："
							+ courseCommentVO.courseTitle);
				} else {
					holder.courseName.setText("班课：");
				}
			}

			// Class lessons show 综合评分 and other types show 家长评分, each followed by the score, e.g.
			// "家长评分  5".
			if (courseCommentVO.courseType == 2) {
				holder.score.setText("综合评分  " + courseCommentVO.studentScore);
			} else {
				holder.score.setText("家长评分  " + courseCommentVO.studentScore);
			}

			// Class lessons hide the single student comment block; their student comments are
			// listed further down.
			if (courseCommentVO.courseType == 2) {

				holder.commentLayout.setVisibility(View.GONE);
			} else {
				holder.commentLayout.setVisibility(View.VISIBLE);
				if (!StringUtil.isEmpty(courseCommentVO.studentHeadPic)) {

					// Thumbnails are 120x120. The image load also gets the list view and the
					// activity's bLoadingLvImage flag, with the app's default avatar as the
					// placeholder.
					BaseActivity ba = (BaseActivity) context;
					AsyncImgLoadEngine
							.getInstance()
							.displayImage(
									BitmapUtil.getThumbnailUrl(
											courseCommentVO.studentHeadPic,
											120, 120),
									holder.studentHead,
									listView,
									Boolean.valueOf(ba.bLoadingLvImage),
									Boolean.valueOf(true),
									MyApplication.getInstance()
											.getDefaultAvatar());
				} else {
					holder.studentHead
							.setImageResource(R.drawable.default_avatar);
				}

				if (!StringUtil.isEmpty(courseCommentVO.studentName)) {
					holder.studentName.setText(courseCommentVO.studentName);
				} else {
					holder.studentName.setText("");
				}

				if (!StringUtil
						.isEmpty(courseCommentVO.studentCommentContent)) {
					holder.studentComment
							.setText(courseCommentVO.studentCommentContent);
				} else {
					holder.studentComment.setText("");
				}

				// The appended comment is hidden when empty instead of taking up a blank line.
				if (!StringUtil
						.isEmpty(courseCommentVO.studentCommentAppendContent)) {
					holder.studentRecomment
							.setText(courseCommentVO.studentCommentAppendContent);
					holder.studentRecomment.setVisibility(View.VISIBLE);
				} else {
					holder.studentRecomment.setVisibility(View.GONE);
				}
			}

			if (!StringUtil.isEmpty(courseCommentVO.teacherHeadPic)) {
				BaseActivity ba = (BaseActivity) context;
				AsyncImgLoadEngine
						.getInstance()
						.displayImage(
								BitmapUtil.getThumbnailUrl(courseCommentVO.teacherHeadPic,
										120, 120),
								holder.teacherHead,
								listView,
								Boolean.valueOf(ba.bLoadingLvImage),
								Boolean.valueOf(true),
								MyApplication.getInstance().getDefaultAvatar());
			} else {
				holder.teacherHead.setImageResource(R.drawable.default_avatar);
			}

			if (!StringUtil.isEmpty(courseCommentVO.teacherName)) {
				holder.teacherName.setText(courseCommentVO.teacherName);
			} else {
				holder.teacherName.setText("");
			}

			if (!StringUtil.isEmpty(courseCommentVO.teacherCommentContent)) {

				if (courseCommentVO.courseType == 2) {
					holder.teacherComment
							.setText(courseCommentVO.teacherCommentContent);
				} else {
					holder.teacherComment
							.setText(courseCommentVO.teacherCommentContent);
				}

			} else {
				holder.teacherComment.setText("");
			}
			// Only class lessons show the teacher comment layout and the student comment list;
			// other types hide the layout.
			if (courseCommentVO.courseType == 2) {
				holder.teacherCommentLayout.setVisibility(View.VISIBLE);

				if (courseCommentVO.studentCommentList != null
						&& courseCommentVO.studentCommentList.size() > 0) {
					holder.payLayout.setVisibility(View.VISIBLE);
					holder.rootLayout.setVisibility(View.VISIBLE);
					// Clears rows added in an earlier bind. Without this, a recycled row would
					// pile up comments from earlier items.
					holder.payLayout.removeAllViews();
					// Adds a divider line followed by a newly inflated comment row for each
					// student comment, so a list of 3 adds 6 child views.
					for (int i = 0; i < courseCommentVO.studentCommentList
							.size(); i++) {
						View line = new View(context);
						// The divider is a full-width line with a height of 1dp, converted to
						// pixels.
						line.setBackgroundColor(Color.parseColor("#ececec"));
						line.setPadding(DensityUtil.dip2px(context, 12), 0,
								DensityUtil.dip2px(context, 12), 0);
						line.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								DensityUtil.dip2px(context, 1)));
						View v = LayoutInflater.from(context).inflate(
								R.layout.item_list_allcomment, null);
						v.setBackgroundColor(Color.WHITE);
						ImageView head = (ImageView) v
								.findViewById(R.id.iv_head);
						TextView name = (TextView) v
								.findViewById(R.id.tv_studentname);
						TextView comment = (TextView) v
								.findViewById(R.id.tv_studentcomment);
						TextView commentappend = (TextView) v
								.findViewById(R.id.tv_studentrecomment);

						if (!StringUtil
								.isEmpty(courseCommentVO.studentCommentList
										.get(i).studentHeadPic)) {
							BaseActivity ba = (BaseActivity) context;
							// Unlike the avatars above, this call passes a drawable resource as
							// the placeholder instead of the app's default avatar.
							AsyncImgLoadEngine
									.getInstance()
									.displayImageRes(
											BitmapUtil
													.getThumbnailUrl(courseCommentVO.studentCommentList
															.get(i).studentHeadPic,
															120, 120),
											head,
											listView,
											Boolean.valueOf(ba.bLoadingLvImage),
											Boolean.valueOf(true),
											R.drawable.default_avatar);
						} else {
							head.setImageResource(R.drawable.default_avatar);
						}

						if (!StringUtil
								.isEmpty(courseCommentVO.studentCommentList
										.get(i).studentName)) {
							name.setText(courseCommentVO.studentCommentList
									.get(i).studentName);
						} else {
							name.setText("");
						}

						if (!StringUtil
								.isEmpty(courseCommentVO.studentCommentList
										.get(i).studentCommentContent)) {
							comment.setText(courseCommentVO.studentCommentList
									.get(i).studentCommentContent);
						} else {
							// An empty comment still shows the fixed placeholder text "[家长评价]  ".
							comment.setText("[家长评价]  ");
						}

						if (!StringUtil
								.isEmpty(courseCommentVO.studentCommentList
										.get(i).studentCommentAppendContent)) {
							commentappend
									.setText(courseCommentVO.studentCommentList
											.get(i).studentCommentAppendContent);
							commentappend.setVisibility(View.VISIBLE);
						} else {
							commentappend.setVisibility(View.GONE);
						}

						holder.payLayout.addView(line);
						holder.payLayout.addView(v);
					}

					// The count comes from studentCommentCount, not the list size. For example, 12
					// gives "本次班课所有评论（12）", and 0 hides the count line.
					if (courseCommentVO.studentCommentCount > 0) {
						holder.commentCount.setText("本次班课所有评论（"
								+ courseCommentVO.studentCommentCount + "）");
						holder.commentCount.setVisibility(View.VISIBLE);
					} else {
						holder.commentCount.setVisibility(View.GONE);
					}

				} else {
					// With no student comments, both the comment list and its clickable root are
					// hidden.
					holder.payLayout.setVisibility(View.GONE);
					holder.rootLayout.setVisibility(View.GONE);
				}

			} else {
				holder.teacherCommentLayout.setVisibility(View.GONE);
			}

			// Set on every bind, so a tap opens all comments for this row's current
			// classCourseTimeID.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityLauncher.openAllComment((BaseActivity) context,
							courseCommentVO.classCourseTimeID);
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the row's view references, kept in the row's tag by getView.
	 */
	class CommentViewHolder {
		TextView date;
		TextView courseName;
		TextView score;
		LinearLayout commentLayout;
		ImageView studentHead;
		TextView studentComment;
		TextView studentRecomment;
		TextView studentName;
		ImageView teacherHead;
		TextView teacherName, teacherComment;
		LinearLayout teacherCommentLayout;
		LinearLayout payLayout;
		RelativeLayout rootLayout;
		TextView commentCount;
	}
}
