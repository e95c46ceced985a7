/*
 * Shows recommended students as list rows, filling each row from a RecommendStudentVO through hook
 * methods of BaseListAdapter. createItemView inflates the row layout, initItemView stores its
 * subviews in a RecommendViewHolder, and bindItemView writes the item's fields into those views
 * and attaches click handlers. Rows can offer phone and chat actions, each gated by a flag on the
 * item. The praise action appears only on the row whose student ID matches the logged-in user's
 * ID. Praise taps go to an optional PraiseClickListener set from outside.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.RecommendStudentVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class RecommendStudentAdapter extends BaseListAdapter<RecommendStudentVO, RecommendStudentAdapter.RecommendViewHolder> {

	/**
	 * Caches the row's subviews. initItemView sets the fields and bindItemView reads them, so
	 * every field must be assigned before a bind.
	 */
	static class RecommendViewHolder {

		private LinearLayout container;
		private ImageView avatar;
		private TextView praiseText, nameText, gradeText, schoolText, messageText, phoneText, recommendText;
		private LinearLayout messageLayout, phoneLayout;

	}

	/**
	 * Optional receiver for praise taps; while it is null, tapping the praise text does nothing.
	 */
	private PraiseClickListener praiseListener;

	public RecommendStudentAdapter(Context context,
								   ArrayList<RecommendStudentVO> baseVOs,
								   PullListView listview) {
		super(context, baseVOs, listview);
	}

	public void setPraiseListener(PraiseClickListener listener) {
		praiseListener = listener;
	}

	/**
	 * Receives the adapter position and the item of the row whose praise text was tapped.
	 */
	public interface PraiseClickListener {
		void onPraiseClick(int position, RecommendStudentVO recommendStudentVO);
	}

	@Override
	protected RecommendViewHolder createViewHolder(RecommendStudentVO vo) {
		return new RecommendViewHolder();
	}

	@Override
	protected void initItemView(RecommendViewHolder viewHolder, View view, RecommendStudentVO vo) {

		viewHolder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		viewHolder.praiseText = (TextView) view.findViewById(R.id.tv_praise_recomend);
		viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
		viewHolder.gradeText = (TextView) view.findViewById(R.id.tv_grade);
		viewHolder.schoolText = (TextView) view.findViewById(R.id.tv_school);
		viewHolder.messageText = (TextView) view.findViewById(R.id.tv_message);
		viewHolder.phoneText = (TextView) view.findViewById(R.id.tv_phone);
		viewHolder.recommendText = (TextView) view.findViewById(R.id.tv_teacher_recommend_word);
		viewHolder.container = (LinearLayout) view.findViewById(R.id.list_item_recommend_teacher_ll);
		viewHolder.messageLayout = (LinearLayout) view.findViewById(R.id.ll_message);
		viewHolder.phoneLayout = (LinearLayout) view.findViewById(R.id.ll_phone);

	}

	/**
	 * Inflates with the adapter's own context and no parent view; parentContext is not used.
	 */
	@Override
	protected View createItemView(Context parentContext, RecommendStudentVO vo) {
		View view = View.inflate(context, R.layout.list_item_recommend_teacher, null);

		return view;
	}

	@Override
	protected void bindItemView(RecommendViewHolder viewHolder, final RecommendStudentVO vo, final int position) {

		// Requests a square 70dp thumbnail, converted to pixels for this device, and shows
		// default_avatar until it loads or if it fails.
		AsyncImgLoadEngine.getInstance().loadImage(
				BitmapUtil.getThumbnailUrl(vo.studentHeadPic, DensityUtil.dip2px(context, 70), DensityUtil.dip2px(context, 70)),
				viewHolder.avatar,
				R.drawable.default_avatar,
				null);

		// Appends the finished course count in hours to the name, e.g. a count of 12 gives
		// "(已学习12小时)" after the name.
		viewHolder.nameText.setText(vo.studentName + " (已学习" + vo.finishCourseCount + "小时)");

		// Every branch sets visibility explicitly because a recycled row may still carry the
		// previous item's state.
		if (StringUtil.isEmpty(vo.gradeName)) {
			viewHolder.gradeText.setVisibility(View.GONE);
		} else {
			viewHolder.gradeText.setText(vo.gradeName);
			viewHolder.gradeText.setVisibility(View.VISIBLE);
		}

		if (StringUtil.isEmpty(vo.school)) {
			viewHolder.schoolText.setVisibility(View.GONE);
		} else {

			// The school gets a trailing "·" only when a grade is also shown, e.g. school "X" with
			// a grade displays "X·".
			if (StringUtil.isEmpty(vo.gradeName)) {
				viewHolder.schoolText.setText(vo.school);
			} else {
				viewHolder.schoolText.setText(vo.school + "·");
			}


			viewHolder.schoolText.setVisibility(View.VISIBLE);
		}

		viewHolder.recommendText.setText(EmoticonHelper.getEmoticonText(context, vo.recommendContent));

		// A flag value of exactly 1 shows the action; any other value hides it.
		if (vo.showChatIcon == 1) {
			viewHolder.messageLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.messageLayout.setVisibility(View.GONE);
		}

		if (vo.showPhoneIcon == 1) {
			viewHolder.phoneLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.phoneLayout.setVisibility(View.GONE);
		}

		// The action container is hidden only when neither chat nor phone is enabled.
		if (vo.showChatIcon == 1 || vo.showPhoneIcon == 1) {
			viewHolder.container.setVisibility(View.VISIBLE);
		} else {
			viewHolder.container.setVisibility(View.GONE);
		}


		// With no user info the ID is empty; a null userID hides the praise text.
		String userId = "";
		if (MyApplication.getInstance().getUserInfo() == null) {
			userId = "";
		} else {
			userId = MyApplication.getInstance().getUserInfo().userID;
		}

		if (userId == null) {
			viewHolder.praiseText.setVisibility(View.GONE);
		} else {
			// The student ID is turned into a string before comparing, so praise shows only on the
			// logged-in user's own row.
			if (userId.contentEquals("" + vo.studentID)) {
				viewHolder.praiseText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.praiseText.setVisibility(View.GONE);
			}
		}


		// Logs the tap, then asks for confirmation before dialing. This requires the context to be
		// a BaseActivity, otherwise the cast throws.
		viewHolder.phoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StaticLogUtils.logEventWithTwoParams(context, "teacher_recommend_list", "call_click", "studentid", "" + vo.studentID, "index", "" + position);

				DialogUtils.createCancelableDialog((BaseActivity) context, "提示", "是否确定拨打该家长电话？\n" + vo.phone,
						"立即拨打", "取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dismisses the dialog when the confirm view's tag holds one, then
								// places the call.
								Object obj = v.getTag();
								if (obj instanceof Dialog) {
									((Dialog) obj).dismiss();
								}
								ActivityLauncher.callMobile((BaseActivity) context, vo.phone);
							}
						}, null);

			}
		});

		viewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing unless the context is a BaseActivity. Logged-in users open a chat
				// with the student; others are sent to the login screen.
				if (context instanceof BaseActivity) {
					StaticLogUtils.logEventWithTwoParams(context, "teacher_recommend_list", "send_message_click", "studentid", "" + vo.studentID, "index", "" + position);
					BaseActivity baseActivity = (BaseActivity) context;
					if (baseActivity.isLogin()) {
						ActivityLauncher.openChatWithType((Activity) context, "" + vo.studentID, vo.studentName, 1);
					} else {
						baseActivity.redirectToLoginInput();
					}
				}
			}
		});

		// Listeners are replaced on every bind, so a recycled row always acts on its current item
		// and position.
		viewHolder.praiseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (praiseListener != null) {
					praiseListener.onPraiseClick(position, vo);
				}
			}
		});

	}
}
