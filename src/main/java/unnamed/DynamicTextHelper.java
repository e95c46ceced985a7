/*
 * Builds the spannable TextViews for a feed of posts: an input length counter, comment rows, lists
 * of users who liked or starred a post, and a price string. Each bind method follows the same
 * path: lay out plain text, colour it with ForegroundColorSpans, add ImageSpan icons, then wrap it
 * in a SpannableStringBuilder carrying one ClickableSpan per user name. That text is set with
 * LinkMovementMethod so the names take taps. Two static flags are shared by every call:
 * showTeacherFlag decides whether teacher icons are placed, and suppressRowClick tells a comment
 * row that a name inside it was just tapped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.vo.TeacherDynamicCommentVO;
import com.galravo.enjoystudy.vo.UpUserVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicTextHelper {
	/**
	 * Read while text is built and again while click offsets are computed, so it must not change
	 * during one bind call; turning it off drops both the icon and the padding space after each
	 * teacher name.
	 */
	public static boolean showTeacherFlag = true;

	/**
	 * Caps the EditText at initCount characters and keeps tvCount showing how many remain, e.g.
	 * initCount 140 with 10 typed shows "还可以输入130字".
	 */
	public static void bindInputCounter(EditText etInput, final TextView tvCount, final int initCount) {
		// Replaces any filters already on the EditText, so a caller's own filters are lost.
		etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(initCount)});
		tvCount.setText("还可以输入" + initCount +"字");
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The LengthFilter keeps s no longer than initCount, so left normally stays at or
				// above zero; the guard leaves the last label in place if it ever goes negative.
				int left = initCount - s.length();
				if (left >= 0) {
					tvCount.setText("还可以输入" + left + "字");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * Inflates one comment row whose root must be a TextView, and renders "user：text" or "user 回复
	 * quoted：text" with each name opening that person's page. The context must be a BaseActivity
	 * because the span clicks cast it to check login.
	 */
	public static TextView bindTeacherComment(final Context context, final TeacherDynamicCommentVO teacherDynamicCommentVO, final View.OnClickListener textViewClickListener, final ClickableSpan clickableSpan1, final ClickableSpan clickableSpan2) {
		final int color505355 = context.getResources().getColor(R.color.color_5);
		final int color3e60a2 = context.getResources().getColor(R.color.color_ff9402);
		View v = View.inflate(context, R.layout.item_teacher_dynamic_item_comment, null);
		// A tap on a name also reaches this row listener, so the name span sets suppressRowClick
		// first and this listener skips the row action once, then clears the flag for the next
		// tap.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!suppressRowClick && textViewClickListener != null) {
					textViewClickListener.onClick(v);
				}
				suppressRowClick = false;
			}
		});
		v.setBackgroundResource(R.drawable.state_list_item_bgcolor_e8);
		TextView tv = (TextView) v;
		tv.setTextColor(color505355);

		String text;
		// The connector " 回复 " is four characters (space, two characters, space), which is where
		// every "+ 4" offset below comes from.
		if (teacherDynamicCommentVO.haveQuoteComment == 1) {
			text = teacherDynamicCommentVO.userName +  " 回复 " + teacherDynamicCommentVO.quoteCommentUserName + "："
					+ teacherDynamicCommentVO.commentText;
		} else {
			text = teacherDynamicCommentVO.userName + "：" + teacherDynamicCommentVO.commentText;
		}
		SpannableString ss = new SpannableString(text);
		// Example with userName "Ann" and quoteCommentUserName "Bo": text is "Ann 回复 Bo：hi", so
		// the spans cover 0-3 name colour, 3-7 plain, 7-9 name colour, 9-end plain.
		if (teacherDynamicCommentVO.haveQuoteComment == 1) {
			ss.setSpan(new ForegroundColorSpan(color3e60a2), 0, teacherDynamicCommentVO.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color505355), teacherDynamicCommentVO.userName.length(),	teacherDynamicCommentVO.userName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color3e60a2), teacherDynamicCommentVO.userName.length() + 4,	teacherDynamicCommentVO.userName.length() + 4 + teacherDynamicCommentVO.quoteCommentUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color505355), teacherDynamicCommentVO.userName.length() + 4 + teacherDynamicCommentVO.quoteCommentUserName.length(),	ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss.setSpan(new ForegroundColorSpan(color3e60a2), 0, teacherDynamicCommentVO.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color505355), teacherDynamicCommentVO.userName.length(),	ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Its return value is not used, so any emoticon change has to be made on ss itself; it
		// runs before the spans are copied into the builder so those changes carry over.
		EmoticonHelper.addEmoticon(context, ss);

		SpannableStringBuilder ssb = new SpannableStringBuilder(ss);
		if (teacherDynamicCommentVO.haveQuoteComment == 1) {
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Setting the shared flag before anything else lets the row listener, which
					// handles the same tap, tell a name tap from a row tap.
					suppressRowClick = true;
					// A userType of 1 opens the teacher page directly; any other user needs a
					// logged-in session, otherwise the login screen is started instead of the
					// contact page.
					if (teacherDynamicCommentVO.userType == 1) {
						ActivityLauncher.openTeacherDetail((Activity) context, teacherDynamicCommentVO.userId);
					} else {
						if (!((BaseActivity) context).isLogin()) {
							Intent login = new Intent(context, LoginActivity.class);
							context.startActivity(login);
						} else {
							ActivityLauncher.openContactDetail((Activity) context, teacherDynamicCommentVO.userId);
						}
					}
					// The caller's extra span is called after navigation, as a hook, and its own
					// drawing is never applied to this text.
					if (clickableSpan1 != null) {
						clickableSpan1.onClick(widget);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color3e60a2);
					ds.setUnderlineText(false);
				}
			}, 0, teacherDynamicCommentVO.userName.length(), 0);

			// This second span covers the quoted name from userName.length() + 4, and uses
			// replyType and replyUserId rather than the commenter's fields.
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					suppressRowClick = true;
					if (teacherDynamicCommentVO.replyType == 1) {
						ActivityLauncher.openTeacherDetail((Activity) context, teacherDynamicCommentVO.replyUserId);
					} else {
						if (!((BaseActivity) context).isLogin()) {
							Intent login = new Intent(context, LoginActivity.class);
							context.startActivity(login);
						} else {
							ActivityLauncher.openContactDetail((Activity) context, teacherDynamicCommentVO.replyUserId);
						}
					}
					if (clickableSpan2 != null) {
						clickableSpan2.onClick(widget);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color3e60a2);
					ds.setUnderlineText(false);
				}
			}, teacherDynamicCommentVO.userName.length() + 4, teacherDynamicCommentVO.userName.length() + 4
			+ teacherDynamicCommentVO.quoteCommentUserName.length(), 0);
		} else {
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					suppressRowClick = true;
					if (teacherDynamicCommentVO.userType == 1) {
						ActivityLauncher.openTeacherDetail((Activity) context, teacherDynamicCommentVO.userId);
					} else {
						if (!((BaseActivity) context).isLogin()) {
							Intent login = new Intent(context, LoginActivity.class);
							context.startActivity(login);
						} else {
							ActivityLauncher.openContactDetail((Activity) context, teacherDynamicCommentVO.userId);
						}
					}
					if (clickableSpan1 != null) {
						clickableSpan1.onClick(widget);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color3e60a2);
					ds.setUnderlineText(false);
				}
			}, 0, teacherDynamicCommentVO.userName.length(), 0);
		}

		// Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(ssb, TextView.BufferType.SPANNABLE);

		return tv;
	}
	
	/**
	 * Same flow as bindTeacherComment for the nested comment type of a teacher detail, with its
	 * own two colours and row background; it shares suppressRowClick with that method.
	 */
	public static TextView bindTeacherNewComment(final Context context, final TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO teacherDynamicCommentVO, final View.OnClickListener textViewClickListener, final ClickableSpan clickableSpan1, final ClickableSpan clickableSpan2) {
		final int color505355 = context.getResources().getColor(R.color.color_505355);
		final int color3e60a2 = context.getResources().getColor(R.color.color_3e60a2);
		View v = View.inflate(context, R.layout.item_teacher_dynamic_item_comment, null);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!suppressRowClick && textViewClickListener != null) {
					textViewClickListener.onClick(v);
				}
				suppressRowClick = false;
			}
		});
		v.setBackgroundResource(R.drawable.state_list_item_bgcolor_ec);
		TextView tv = (TextView) v;
		tv.setTextColor(color505355);

		String text;
		if (teacherDynamicCommentVO.haveQuoteComment == 1) {
			text = teacherDynamicCommentVO.userName +  " 回复 " + teacherDynamicCommentVO.quoteCommentUserName + "："
					+ teacherDynamicCommentVO.commentText;
		} else {
			text = teacherDynamicCommentVO.userName + "：" + teacherDynamicCommentVO.commentText;
		}
		SpannableString ss = new SpannableString(text);
		if (teacherDynamicCommentVO.haveQuoteComment == 1) {
			ss.setSpan(new ForegroundColorSpan(color3e60a2), 0, teacherDynamicCommentVO.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color505355), teacherDynamicCommentVO.userName.length(), teacherDynamicCommentVO.userName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color3e60a2), teacherDynamicCommentVO.userName.length() + 4, teacherDynamicCommentVO.userName.length() + 4 + teacherDynamicCommentVO.quoteCommentUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color505355), teacherDynamicCommentVO.userName.length() + 4 + teacherDynamicCommentVO.quoteCommentUserName.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss.setSpan(new ForegroundColorSpan(color3e60a2), 0, teacherDynamicCommentVO.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color505355), teacherDynamicCommentVO.userName.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		EmoticonHelper.addEmoticon(context, ss);

		SpannableStringBuilder ssb = new SpannableStringBuilder(ss);
		if (teacherDynamicCommentVO.haveQuoteComment == 1) {
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					suppressRowClick = true;
					if (teacherDynamicCommentVO.userType == 1) {
						ActivityLauncher.openTeacherDetail((Activity) context, teacherDynamicCommentVO.userId);
					} else {
						if (!((BaseActivity) context).isLogin()) {
							Intent login = new Intent(context, LoginActivity.class);
							context.startActivity(login);
						} else {
							ActivityLauncher.openContactDetail((Activity) context, teacherDynamicCommentVO.userId);
						}
					}
					if (clickableSpan1 != null) {
						clickableSpan1.onClick(widget);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color3e60a2);
					ds.setUnderlineText(false);
				}
			}, 0, teacherDynamicCommentVO.userName.length(), 0);

			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					suppressRowClick = true;
					if (teacherDynamicCommentVO.replyType == 1) {
						ActivityLauncher.openTeacherDetail((Activity) context, teacherDynamicCommentVO.replyUserId);
					} else {
						if (!((BaseActivity) context).isLogin()) {
							Intent login = new Intent(context, LoginActivity.class);
							context.startActivity(login);
						} else {
							ActivityLauncher.openContactDetail((Activity) context, teacherDynamicCommentVO.replyUserId);
						}
					}
					if (clickableSpan2 != null) {
						clickableSpan2.onClick(widget);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color3e60a2);
					ds.setUnderlineText(false);
				}
			}, teacherDynamicCommentVO.userName.length() + 4, teacherDynamicCommentVO.userName.length() + 4
			+ teacherDynamicCommentVO.quoteCommentUserName.length(), 0);
		} else {
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					suppressRowClick = true;
					if (teacherDynamicCommentVO.userType == 1) {
						ActivityLauncher.openTeacherDetail((Activity) context, teacherDynamicCommentVO.userId);
					} else {
						if (!((BaseActivity) context).isLogin()) {
							Intent login = new Intent(context, LoginActivity.class);
							context.startActivity(login);
						} else {
							ActivityLauncher.openContactDetail((Activity) context, teacherDynamicCommentVO.userId);
						}
					}
					if (clickableSpan1 != null) {
						clickableSpan1.onClick(widget);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color3e60a2);
					ds.setUnderlineText(false);
				}
			}, 0, teacherDynamicCommentVO.userName.length(), 0);
		}

		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(ssb, TextView.BufferType.SPANNABLE);

		return tv;
	}

	/**
	 * Lists the users of a post as "  name1, name2" after a leading icon, each name opening that
	 * user's page. Hidden when the list is null or empty.
	 */
	public static TextView bindUpUserList(final Activity context, TextView tv, List<UpUserVO> upUserVOList, final ClickableSpan clickableSpan) {
		final int color3e60a2 = context.getResources().getColor(R.color.color_ff9402);

		int upUserListSize = upUserVOList == null ? 0 : upUserVOList.size();
		if (upUserListSize == 0) {
			tv.setVisibility(View.GONE);
		} else {
			// Walking backwards lets remove(i) drop null or nameless entries without skipping the
			// element that slides into the freed index; the caller's list itself is changed.
			for (int i = upUserListSize - 1; i >= 0; i--) {
				UpUserVO upUserVO = upUserVOList.get(i);
				if (upUserVO == null || TextUtils.isEmpty(upUserVO.userName)) {
					upUserVOList.remove(i);
				}
			}
			upUserListSize = upUserVOList == null ? 0 : upUserVOList.size();
			tv.setVisibility(View.VISIBLE);
			String text = "";
			String splitStr = ", ";
			for (int i = 0; i < upUserListSize; i++) {
				final UpUserVO upUserVO = upUserVOList.get(i);
				if (!TextUtils.isEmpty(text)) {
					text += splitStr;
				}
				text += upUserVO.userName;
			}

			// The two-space prefix gives the icon its own character at index 0 and a gap at index
			// 1, so names start at offset 2.
			ImageSpan span = new ImageSpan(context, R.drawable.i_attention);
			SpannableString ss = new SpannableString("  ");
			ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder ssb = new SpannableStringBuilder(ss);
			ssb.append(text);

			// Offsets follow the text built above: for ["Li", "Wang"] the text is "  Li, Wang",
			// giving spans 2-4 and 6-10, since each step adds the name length plus the
			// two-character ", ".
			int pos1 = 2;
			int splitStrLength = splitStr.length();
			for (int i = 0; i < upUserListSize; i++) {
				final UpUserVO upUserVO = upUserVOList.get(i);
				int pos2 = pos1 + upUserVO.userName.length();
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (upUserVO.userType == 1) {
							ActivityLauncher.openTeacherDetail(context, upUserVO.userId);
						} else {
							// Non-teacher users open only after a login check, which needs context
							// to be a BaseActivity.
							if (!((BaseActivity) context).isLogin()) {
								Intent login = new Intent(context, LoginActivity.class);
								context.startActivity(login);
							} else {
								ActivityLauncher.openContactDetail(context, upUserVO.userId);
							}
						}
						if (clickableSpan != null) {
							clickableSpan.onClick(widget);
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(color3e60a2);
						ds.setUnderlineText(false);
					}
				}, pos1, pos2, 0);

				pos1 = pos2 + splitStrLength;
			}

			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(ssb, TextView.BufferType.SPANNABLE);
		}
		return tv;
	}


	/**
	 * Builds "  name1, name2" with a praise icon at index 0 and, when showTeacherFlag is set, a
	 * teacher icon after each teacher's name. Nameless and null entries are removed from the
	 * caller's list, and the view is hidden if none remain.
	 */
	public static TextView bindUpUserListWithFlags(final BaseActivity context, TextView tv, final List<DynamicVO.UpUserVO> upUserList, final ClickableSpan clickableSpan) {
		final int textColor = context.getResources().getColor(R.color.color_55);
		final int nameTextColor = context.getResources().getColor(R.color.color_576b95);

		int upUserListSize = upUserList == null ? 0 : upUserList.size();
		if (upUserListSize == 0) {
			tv.setVisibility(View.GONE);
		} else {
			for (int i = upUserListSize - 1; i >= 0; i--) {
				DynamicVO.UpUserVO upUserVO = upUserList.get(i);
				if (upUserVO == null || TextUtils.isEmpty(upUserVO.userName)) {
					upUserList.remove(i);
				}
			}
			upUserListSize = upUserList == null ? 0 : upUserList.size();
			if (upUserListSize == 0) {
				tv.setVisibility(View.GONE);
				return tv;
			}

			tv.setVisibility(View.VISIBLE);
			tv.setTextColor(textColor);

			// Starting with two spaces means the trim check below sees an empty string before the
			// first name, so no ", " is put ahead of it.
			String text = "  ";
			String splitStr = ", ";
			List<Integer> flagPositionList = new ArrayList<Integer>();
			for (int i = 0; i < upUserListSize; i++) {
				DynamicVO.UpUserVO upUserVO = upUserList.get(i);
				if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {

				} else {
					text += splitStr;
				}

				text += upUserVO.userName;
				// pos is the index just past the name; a teacher gets one extra space there, and
				// that index is recorded to carry the icon.
				int pos = text.length();

				if (showTeacherFlag && upUserVO.userType == 1) {
					text += " ";
					flagPositionList.add(pos);
					pos += " ".length();
				}
			}

			ImageSpan span = new ImageSpan(context, R.drawable.homepage_praise);
			SpannableString ss = new SpannableString(text);
			// The icon replaces the first of the two leading spaces; the second stays as a gap
			// before the first name.
			ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (showTeacherFlag) {
				for (Integer p : flagPositionList) {
					ImageSpan studentIconSpan = new IconImageSpan(context, R.drawable.icon_teacher_flag);
					// p + 1 - 1 is p, so each icon covers exactly the padding space appended after
					// a teacher name.
					ss.setSpan(studentIconSpan, p + " ".length() - 1, p + " ".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}

			SpannableStringBuilder ssb = new SpannableStringBuilder(ss);

			int splitStrLength = splitStr.length();
			// Must step through the text exactly as the first loop built it. Example: teacher "Li"
			// then "Wang" gives "  Li , Wang"; Li spans 2-4, then pos moves 2 + 2 + 1 = 7 for
			// Wang's span 7-11.
			int pos = 2;
			for (int i = 0; i < upUserListSize; i++) {
				final DynamicVO.UpUserVO upUserVO = upUserList.get(i);
				int nameStrLength = upUserVO.userName.length();

				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Unlike bindUpUserList, no login check is made before opening a contact
						// page.
						if (upUserVO.userType == 1) {
							ActivityLauncher.openTeacherDetail(context, upUserVO.userId);
						} else {
							ActivityLauncher.openContactDetail(context, upUserVO.userId);
						}
						if (clickableSpan != null) {
							clickableSpan.onClick(widget);
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(nameTextColor);
						ds.setUnderlineText(false);
					}
				}, pos, pos + nameStrLength, 0);

				pos += nameStrLength + splitStrLength;

				if (showTeacherFlag && upUserVO.userType == 1) {
					pos += " ".length();
				}
			}


			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(ssb, TextView.BufferType.SPANNABLE);
		}
		return tv;
	}

	/**
	 * Shared by every row made by bindTeacherComment and bindTeacherNewComment: a name span sets
	 * it, and the row click listener reads and clears it on the same tap.
	 */
	public static boolean suppressRowClick = false;

	/**
	 * Same layout and offset rules as bindUpUserListWithFlags, but with a star icon, its own name
	 * colour and the best-user list; the caller's list is pruned in the same way.
	 */
	public static TextView bindBestUserList(final BaseActivity context, TextView tv, final List<DynamicVO.UpUserVO> bestUserList, final ClickableSpan clickableSpan) {
		final int textColor = context.getResources().getColor(R.color.color_55);
		final int nameTextColor = context.getResources().getColor(R.color.color_f26469);

		int bestUserListSize = bestUserList == null ? 0 : bestUserList.size();
		if (bestUserListSize == 0) {
			tv.setVisibility(View.GONE);
		} else {
			for (int i = bestUserListSize - 1; i >= 0; i--) {
				DynamicVO.UpUserVO upUserVO = bestUserList.get(i);
				if (upUserVO == null || TextUtils.isEmpty(upUserVO.userName)) {
					bestUserList.remove(i);
				}
			}
			bestUserListSize = bestUserList == null ? 0 : bestUserList.size();
			if (bestUserListSize == 0) {
				tv.setVisibility(View.GONE);
				return tv;
			}

			tv.setVisibility(View.VISIBLE);
			tv.setTextColor(textColor);

			String text = "  ";
			String splitStr = ", ";
			List<Integer> flagPositionList = new ArrayList<Integer>();
			for (int i = 0; i < bestUserListSize; i++) {
				DynamicVO.UpUserVO upUserVO = bestUserList.get(i);
				if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {

				} else {
					text += splitStr;
				}

				text += upUserVO.userName;
				int pos = text.length();

				if (showTeacherFlag && upUserVO.userType == 1) {
					text += " ";
					flagPositionList.add(pos);
					pos += " ".length();
				}
			}

			ImageSpan span = new ImageSpan(context, R.drawable.dynamic_icon_star);
			SpannableString ss = new SpannableString(text);
			ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (showTeacherFlag) {
				for (Integer p : flagPositionList) {
					ImageSpan studentIconSpan = new IconImageSpan(context, R.drawable.icon_teacher_flag);
					ss.setSpan(studentIconSpan, p + " ".length() - 1, p + " ".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}

			SpannableStringBuilder ssb = new SpannableStringBuilder(ss);

			int splitStrLength = splitStr.length();
			// As in bindUpUserListWithFlags, names begin at 2 and each step adds name length, two
			// for ", " and one more after a teacher's flag space.
			int pos = 2;
			for (int i = 0; i < bestUserListSize; i++) {
				final DynamicVO.UpUserVO upUserVO = bestUserList.get(i);
				int nameStrLength = upUserVO.userName.length();

				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (upUserVO.userType == 1) {
							ActivityLauncher.openTeacherDetail(context, upUserVO.userId);
						} else {
							ActivityLauncher.openContactDetail(context, upUserVO.userId);
						}
						if (clickableSpan != null) {
							clickableSpan.onClick(widget);
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(nameTextColor);
						ds.setUnderlineText(false);
					}
				}, pos, pos + nameStrLength, 0);

				pos += nameStrLength + splitStrLength;

				if (showTeacherFlag && upUserVO.userType == 1) {
					pos += " ".length();
				}
			}


			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(ssb, TextView.BufferType.SPANNABLE);
		}
		return tv;
	}

	/**
	 * Inflates a comment row for a post, padded 10 dp sideways and 5 dp vertically, and renders
	 * the commenter and any quoted user as CommentNameSpans with teacher icons after teacher
	 * names. textViewClickListener is called on every row tap and must not be null;
	 * suppressRowClick is not used here.
	 */
	public static TextView bindDynamicComment(final BaseActivity context, final DynamicVO.CommentVO commentVO, final View.OnClickListener textViewClickListener, final ClickableSpan clickableSpan1, final ClickableSpan clickableSpan2) {
		final int textColor = context.getResources().getColor(R.color.color_55);
		final int nameTextColor = context.getResources().getColor(R.color.color_576b95);
		View v = View.inflate(context, R.layout.item_dynamic_item_comment, null);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textViewClickListener.onClick(v);
			}
		});
		v.setBackgroundResource(R.drawable.state_list_item_dynamic_comment);
		TextView tv = (TextView) v;
		tv.setTextColor(textColor);
		tv.setPadding(
				DensityUtil.dip2px(context,  10),
				DensityUtil.dip2px(context,  5),
				DensityUtil.dip2px(context,  10),
				DensityUtil.dip2px(context,  5));

		List<Integer> flagPositionList = new ArrayList<Integer>();
		String userName = commentVO.userName;
		String quoteCommentUserName = commentVO.quoteCommentUserName;
		String connectorText = " 回复 ";

		// pos tracks where teacher icons go in the final text, so it must grow in the same order
		// the strings are padded below.
		int pos = userName.length();

		if (showTeacherFlag && commentVO.userType == 1) {
			userName += " ";
			flagPositionList.add(pos);
			pos += " ".length();
		}

		String text;
		if (commentVO.haveQuoteComment == 1) {
			// Example with teacher "Ann" replying to teacher "Bo": userName becomes "Ann " with an
			// icon at 3, pos reaches 4 + 2 = 6, and the quoted icon lands at 6 + 4 = 10 in "Ann
			// 回复 Bo ：...".
			if (showTeacherFlag) {
				pos += quoteCommentUserName.length();

				if (commentVO.replyType == 1) {
					quoteCommentUserName += " ";
					flagPositionList.add(pos + connectorText.length());
				}
			}

			text = userName +  connectorText + quoteCommentUserName + "："
					+ commentVO.commentText;
		} else {
			text = userName + "：" + commentVO.commentText;
		}
		SpannableString ss = new SpannableString(text);

		if (commentVO.haveQuoteComment == 1) {
			// Colour spans use the padded names, so each flag space falls inside its name's colour
			// and, below, inside its click range.
			ss.setSpan(new ForegroundColorSpan(nameTextColor), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(textColor), userName.length(), userName.length() + connectorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(nameTextColor), userName.length() + connectorText.length(), userName.length() + connectorText.length() + quoteCommentUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(textColor), userName.length() + connectorText.length() + quoteCommentUserName.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss.setSpan(new ForegroundColorSpan(nameTextColor), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(textColor), userName.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		EmoticonHelper.addEmoticon(context, ss);

		// 添加老师图标
		if (showTeacherFlag) {
			// Icons are placed after addEmoticon so emoticon work on ss runs before the icon spans
			// exist.
			for (Integer p : flagPositionList) {
				ImageSpan studentIconSpan = new IconImageSpan(context, R.drawable.icon_teacher_flag);
				ss.setSpan(studentIconSpan, p + " ".length() - 1, p + " ".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}


		SpannableStringBuilder ssb = new SpannableStringBuilder(ss);



		if (commentVO.haveQuoteComment == 1) {
			// Two CommentNameSpans split the row: the first covers the commenter and sends
			// clickableSpan1, the quoted one sends clickableSpan2 and reads the reply fields.
			ssb.setSpan(new CommentNameSpan(context, commentVO, clickableSpan1, false, nameTextColor), 0, userName.length(), 0);
			ssb.setSpan(new CommentNameSpan(context, commentVO, clickableSpan2, true, nameTextColor), userName.length() + connectorText.length(), userName.length() + connectorText.length() + quoteCommentUserName.length(), 0);
		} else {

			ssb.setSpan(new CommentNameSpan(context, commentVO, clickableSpan1, false, nameTextColor), 0, userName.length(), 0);
		}

		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(ssb, TextView.BufferType.SPANNABLE);

		return tv;
	}

	/**
	 * Click span for one name in a post comment; isQuote picks whether a tap opens the quoted user
	 * or the commenter, and it draws in the given name colour with no underline.
	 */
	static class CommentNameSpan extends ClickableSpan {

		private boolean isQuote = false;
		private DynamicVO.CommentVO comment;
		private BaseActivity activity;
		/**
		 * Called after navigation as an extra hook; may be null.
		 */
		private ClickableSpan extraClickListener;

		private int nameColor;

		public CommentNameSpan(BaseActivity context, DynamicVO.CommentVO commentVO, ClickableSpan clickableSpan, boolean isQuote, int nameTextColor) {
			this.activity = context;
			this.comment = commentVO;
			this.extraClickListener = clickableSpan;
			this.isQuote = isQuote;
			this.nameColor = nameTextColor;
		}

		@Override
		public void onClick(View widget) {
			// No login check here: a non-teacher always opens the contact page.
			if (isQuote) {
				if (comment.replyType == 1) {
					ActivityLauncher.openTeacherDetail(activity, comment.replyUserId);
				} else {
					ActivityLauncher.openContactDetail(activity, comment.replyUserId);
				}
			} else {
				if (comment.userType == 1) {
					ActivityLauncher.openTeacherDetail(activity, comment.userId);
				} else {
					ActivityLauncher.openContactDetail(activity, comment.userId);
				}
			}

			if (extraClickListener != null) {
				extraClickListener.onClick(widget);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(nameColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Turns a price into display text: a whole positive amount drops the decimal part, e.g. 12.0
	 * gives "12", and zero, negative or NaN gives "0".
	 */
	public static String formatPrice(double price) {
		String result;

		if (price > 0) {
			// The cast truncates toward zero, so afterDot holds only the fraction, e.g. 12.5 gives
			// 12 and 0.5.
			int intPrice = (int) price;
			double afterDot = price - intPrice;
			// Any positive fraction makes every branch below return Double's own string form of
			// price, e.g. "12.5".
			if (afterDot > 0) {
				if (String.valueOf(afterDot).length() == 3){
					result = "" + price;
				} else if (Integer.parseInt(String.valueOf(afterDot).substring(String.valueOf(afterDot).length() - 1)) == 0) {
					result = "" + price;
				} else {
					result = "" + price;
				}
			} else {
				result = "" + intPrice;
			}
		} else {
			result = "0";
		}
		return result;
	}
}
