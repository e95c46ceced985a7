/*
 * Shows followed teachers in an UltimateRecyclerView. Item rows are created through
 * createHolder(ViewGroup), which looks up the subviews, and other views passed in through
 * createHolder(View) only get layout params. onBindViewHolder passes only positions inside the
 * data range to fillHolder. fillHolder builds the teacher's summary line, shows or hides the
 * thread and course sections, and wires taps to logging and navigation. updateFooter sets the
 * footer's visibility and text from showFooter, the item count, and whether more data remains.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateUnHeaderViewAdapter;

import java.util.ArrayList;

public class TeacherAttentionAdapter extends
		UltimateUnHeaderViewAdapter<TeacherAttentionAdapter.TeacherViewHolder> {

	AsyncImgLoadEngine imageLoader;
	private Context context;
	/**
	 * Stays null when decoding the resource runs out of memory, since that error is caught and
	 * ignored.
	 */
	private Bitmap defaultBitmap;

	/**
	 * Held by reference. getDataCount and binding read this same list.
	 */
	private ArrayList<TeacherInfo> items;

	private UltimateRecyclerView recyclerView;

	/**
	 * When false, updateFooter hides the footer whatever the item count.
	 */
	public boolean showFooter = true;

	public TeacherAttentionAdapter(Context context,
			ArrayList<TeacherInfo> baseVOs, UltimateRecyclerView mRecyclerView) {
		this.context = context;
		this.items = baseVOs;
		this.recyclerView = mRecyclerView;
		imageLoader = AsyncImgLoadEngine.getInstance();
		try {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.dynamic_head_default);
		} catch (OutOfMemoryError error) {

		}
	}

	@Override
	public TeacherViewHolder createHolder(View view) {

		// Holders built this way do not look up the item subviews, so fillHolder must never run on
		// them.
		return new TeacherViewHolder(view, false);
	}

	@Override
	public TeacherViewHolder createHolder(ViewGroup parent) {
		// Inflates the teacher row with no parent; the true flag makes the holder look up all the
		// subviews.
		View itemView = View.inflate(context,
				R.layout.item_attentionteacher_list, null);
		TeacherViewHolder viewHolder = new TeacherViewHolder(itemView, true);
		return viewHolder;
	}

	@Override
	public int getDataCount() {
		return items.size();
	}

	/**
	 * Does nothing when getFooterView() returns null. Otherwise the view is shown only when showFooter is true
	 * and getDataCount(), the item count, exceeds 5. For example, 6 items show it and 5 hide it.
	 */
	public void updateFooter(boolean isMore) {

		if (getFooterView() != null) {

			if (showFooter) {

				if (getDataCount() > 5) {
					getFooterView().setVisibility(View.VISIBLE);
				} else {
					getFooterView().setVisibility(View.GONE);
				}

			} else {
				getFooterView().setVisibility(View.GONE);
			}

			// When no more data remains, hides the progress bar and shows the 没有更多了 hint in grey
			// at size 13. Otherwise it shows the progress bar and 正在加载.
			if (!isMore) {
				getFooterView().findViewById(R.id.xlistview_footer_progressbar)
						.setVisibility(View.GONE);
				TextView tv = (TextView) getFooterView().findViewById(
						R.id.xlistview_footer_hint_textview);
				tv.setTextColor(Color.parseColor("#9b9b9b"));
				tv.setTextSize(13);
				tv.setText("没有更多了");
			} else {
				getFooterView().findViewById(R.id.xlistview_footer_progressbar)
						.setVisibility(View.VISIBLE);
				TextView tv = (TextView) getFooterView().findViewById(
						R.id.xlistview_footer_hint_textview);
				tv.setText("正在加载");
			}
		}

	}

	@Override
	public void onBindViewHolder(TeacherViewHolder holder, int position) {
		// only bind positions that map to data, allowing for a header at position 0
		if (position < getItemCount()
				&& (headerView != null ? position <= items.size() : position < items
						.size()) && (headerView == null ? true : position > 0)) {
			fillHolder(holder, items.get(position), position);
		}
	}

	protected void fillHolder(TeacherViewHolder viewHolder,
			final TeacherInfo vo, final int position) {

		// Loads the head picture URL as given, with a square default shown until it loads.
		imageLoader.loadImage(vo.headPic, viewHolder.headImage,
				R.drawable.default_head_square_80, null);

		viewHolder.nameText.setText(vo.teacherName);

		// A specialRec of 1 puts a badge at the end of the name. Any other value clears it, so a
		// recycled row loses an old badge.
		if (vo.specialRec == 1) {
			viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					context.getResources().getDrawable(R.drawable.teacherrenzheng), null);
		} else {
			viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
		}

		// Keeps at most three space-separated subjects. For example, "A B C D" becomes "A B C",
		// while "A B" is kept whole.
		StringBuffer buffer = new StringBuffer();
		if (StringUtil.isNotEmpty(vo.subjectNames)) {
			String[] names = vo.subjectNames.split(" ");
			if (names.length > 0) {
				if (names.length <= 3) {
					buffer.append(vo.subjectNames);
				} else {
					buffer.append(names[0] + " " + names[1] + " " + names[2]);
				}

			}
		}

		// Joins city, rank and subjects with " · ". For example, level 4 gives "city · 4星 · A B
		// C". The level is cast to int before formatting.
		viewHolder.subjectText.setText(vo.cityName + " · "
				+ formatRank((int) vo.level) + " · " + buffer);

		// INVISIBLE, not GONE, keeps the mutual-follow space reserved, so the row layout does not
		// shift.
		if (vo.followType == 1) {
			viewHolder.followIcon.setVisibility(View.VISIBLE);
			viewHolder.followText.setVisibility(View.VISIBLE);
			viewHolder.followText.setText("互相关注");
		} else {
			viewHolder.followIcon.setVisibility(View.INVISIBLE);
			viewHolder.followText.setVisibility(View.INVISIBLE);
		}

		if (StringUtil.isNotEmpty(vo.threadContent)) {
			viewHolder.dynamicLayout.setVisibility(View.VISIBLE);
			viewHolder.contentText.setText(EmoticonHelper.getEmoticonText(
					context, vo.threadContent));
		} else {
			viewHolder.dynamicLayout.setVisibility(View.GONE);
		}

		if (StringUtil.isNotEmpty(vo.classCourseName)) {
			viewHolder.courseLayout.setVisibility(View.VISIBLE);
			viewHolder.courseText.setText(vo.classCourseName);
		} else {
			viewHolder.courseLayout.setVisibility(View.GONE);
		}

		// The divider between thread and course appears only when both are shown.
		if (StringUtil.isNotEmpty(vo.classCourseName)
				&& StringUtil.isNotEmpty(vo.threadContent)) {
			viewHolder.lineView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lineView.setVisibility(View.GONE);
		}

		// The top line is hidden only when both thread and course are empty.
		if (StringUtil.isEmpty(vo.classCourseName)
				&& StringUtil.isEmpty(vo.threadContent)) {
			viewHolder.topLineView.setVisibility(View.GONE);
		} else {
			viewHolder.topLineView.setVisibility(View.VISIBLE);
		}

		viewHolder.headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logging failures are caught so the tap still opens the teacher detail. This
				// requires the context to be an Activity.
				try {
					StaticLogUtils.logEventWithTwoParams(context,
							"user_center_teacher_list", "teacher_click",
							"teacherid", "" + vo.teacherId, "index", ""
									+ position);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ActivityLauncher.openTeacherDetail((Activity) context,
						vo.teacherId);
			}
		});

		viewHolder.dynamicLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				try {
					StaticLogUtils.logEventWithTwoParams(context,
							"user_center_teacher_list", "thread_click",
							"teacherid", "" + vo.teacherId, "threadid",
							vo.threadContent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ActivityLauncher.openUserDynamics((Activity) context,
						vo.teacherId);
			}
		});

		viewHolder.courseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				try {
					StaticLogUtils.logEventWithTwoParams(context,
							"user_center_teacher_list", "course_click",
							"teacherid", "" + vo.teacherId, "courseid", ""
									+ vo.classCourseId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Opens the course report for this teacher and classCourseId, with a type argument
				// of 0.
				ActivityLauncher.openCourseReportWithType((Activity) context,
						vo.teacherId, vo.classCourseId, 0);

			}
		});

	}

	/**
	 * Returns "超级名师" for 99; any other value becomes the number followed by 星, e.g. 3 gives "3星".
	 */
	public static String formatRank(int num) {

		String formatRank = "";

		if (num == 99) {
			formatRank = "超级名师";
		} else {
			formatRank = num + "星";
		}

		return formatRank;
	}

	/**
	 * isItem decides between two setups. An item holder fills all its view fields; any other
	 * holder only gets full-width, wrap-content layout params, and its fields stay null.
	 */
	public class TeacherViewHolder extends RecyclerView.ViewHolder {

		public TeacherViewHolder(View itemView, boolean isItem) {
			super(itemView);
			if (isItem) {
				nameText = (TextView) itemView
						.findViewById(R.id.tv_teacher_name);
				subjectText = (TextView) itemView
						.findViewById(R.id.tv_subject);
				contentText = (TextView) itemView
						.findViewById(R.id.dongtai_content);
				courseText = (TextView) itemView
						.findViewById(R.id.course_content);
				courseLayout = (RelativeLayout) itemView
						.findViewById(R.id.rl_new_course);
				dynamicLayout = (RelativeLayout) itemView
						.findViewById(R.id.rl_new_dongtai);
				headImage = (RoundAngleImageView) itemView
						.findViewById(R.id.head_img);
				detailLayout = (RelativeLayout) itemView
						.findViewById(R.id.rl_teacher_deatail);
				followIcon = (ImageView) itemView
						.findViewById(R.id.iv_focus_on_eachother);
				followText = (TextView) itemView
						.findViewById(R.id.tv_focus_on_eachother);
				lineView = itemView.findViewById(R.id.line);
				topLineView = itemView.findViewById(R.id.topline);
			} else {
				itemView.setLayoutParams(new RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.MATCH_PARENT,
						RecyclerView.LayoutParams.WRAP_CONTENT));
			}
		}

		TextView nameText, subjectText, contentText, courseText;
		ImageView followIcon;
		TextView followText;
		public RoundAngleImageView headImage;
		public RelativeLayout detailLayout, dynamicLayout, courseLayout;
		View lineView, topLineView;
	}

}
