/*
 * Renders course comments in a PullListView by filling the hooks of BaseListAdapter.
 * createItemView inflates the row layout, createViewHolder and initItemView build a holder of the
 * row's child views, and bindItemView writes one comment into that holder. Each row shows the
 * student's avatar, name, comment and appended comment, a star rating with a numeric score,
 * optional tags and an optional teacher reply. Parts with no content are hidden.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CourseCommentVONew;
import com.galravo.enjoystudy.widget.ExpandGridView;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RatingView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class CourseCommentAdapter extends
		BaseListAdapter<CourseCommentVONew, CourseCommentAdapter.CourseCommentHolder> {

	public CourseCommentAdapter(Context context,
			ArrayList<CourseCommentVONew> baseVOs, PullListView listview) {
		super(context, baseVOs, listview);
	}

	@Override
	protected CourseCommentHolder createViewHolder(CourseCommentVONew vo) {
		return new CourseCommentHolder();
	}

	@Override
	protected void initItemView(CourseCommentHolder viewHolder, View view,
			CourseCommentVONew vo) {
		viewHolder.headImage = (CircleImageView) view
				.findViewById(R.id.civ_student_head_img);
		viewHolder.nameText = (TextView) view
				.findViewById(R.id.tv_student_name);
		viewHolder.contentText = (TextView) view
				.findViewById(R.id.tv_student_comment_content);
		viewHolder.appendContentText = (TextView) view
				.findViewById(R.id.tv_student_comment_append_content);
		viewHolder.ratingView = (RatingView) view.findViewById(R.id.rv);
		viewHolder.scoreText = (TextView) view
				.findViewById(R.id.tv_student_score);
		viewHolder.tagGrid = (ExpandGridView) view
				.findViewById(R.id.gv_tag_list);
		viewHolder.teacherCommentText = (TextView) view
				.findViewById(R.id.tv_teacher_comment_content);
		viewHolder.divider = (View) view.findViewById(R.id.vDivideBottom);
	}

	@Override
	protected View createItemView(Context ctx, CourseCommentVONew vo) {
		// Uses the inherited context field, not the ctx argument.
		return View.inflate(context, R.layout.list_item_parent_evaluation,
				null);
	}

	@Override
	protected void bindItemView(CourseCommentHolder holder,
			CourseCommentVONew vo, int position) {
		// Loads a 45dp square thumbnail of the student's avatar and passes the list view and the
		// activity's bLoadingLvImage flag to the loader, with the app's default avatar as
		// fallback. The context must be a BaseActivity for this cast.
		AsyncImgLoadEngine
		.getInstance()
		.displayImage(
				BitmapUtil.getThumbnailUrl(vo.studentHeadPic,
						DensityUtil.dip2px(context, 45),
						DensityUtil.dip2px(context, 45)),
				holder.headImage,
				listView,
				Boolean.valueOf(((BaseActivity) context).bLoadingLvImage),
				Boolean.valueOf(true), MyApplication.getInstance()
						.getDefaultAvatar());
		holder.nameText.setText(vo.studentName);
		// Each optional part sets its visibility in both branches because rows are reused and may
		// still show the previous comment's text.
		if (TextUtils.isEmpty(vo.studentCommentContent)) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(vo.studentCommentContent);
		}
		if (TextUtils.isEmpty(vo.studentCommentAppendContent)) {
			holder.appendContentText.setVisibility(View.GONE);
		} else {
			holder.appendContentText.setVisibility(View.VISIBLE);
			holder.appendContentText.setText(vo.studentCommentAppendContent);
		}

		holder.ratingView.setRate((float)vo.studentScore);
		// Formats with one decimal place in the default locale, so a score of 4 gives "4.0分".
		holder.scoreText.setText(String.format("%.1f", Double.valueOf(vo.studentScore))
				+ "分");

		// A new CommentTagAdapter is set on each bind; a null or empty tag list hides the grid.
		if (vo.tagList != null && vo.tagList.size() > 0) {
			holder.tagGrid.setVisibility(View.VISIBLE);
			holder.tagGrid.setAdapter(new CommentTagAdapter(context,
					vo.tagList));
		} else {
			holder.tagGrid.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(vo.teacherCommentContent)) {
			holder.teacherCommentText.setVisibility(View.GONE);
		} else {
			holder.teacherCommentText.setVisibility(View.VISIBLE);
			holder.teacherCommentText.setText(vo.teacherCommentContent);
		}
	}

	/**
	 * 内部类，ViewHolder
	 * 
	 */
	static class CourseCommentHolder {
		/**
		 * Child views cached by initItemView and read by bindItemView.
		 */
		private CircleImageView headImage;
		private TextView nameText, contentText, teacherCommentText, scoreText,appendContentText;
		private RatingView ratingView;
		private ExpandGridView tagGrid;
		private View divider;
	}
}
