/*
 * Lets a student write a signed recommendation of a teacher and submit it to the server. The form
 * is pre-filled from the logged-in user's info, the grade can be changed through a picker that
 * returns in onActivityResult, and a watcher caps the text at maxWordCount characters. The submit
 * button checks the fields in a fixed order, copies them into fields, and sends a GET request
 * whose reply returns to updateUi under flag 0. On status 200 the screen broadcasts the new
 * recommendation, shows a success dialog, and finishes with RESULT_OK once the dialog is
 * acknowledged. Any other status shows the server message.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.SaveRecommendVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.vo.UserInfoVO;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * 
 * @ClassName: MyTeacherRecommendActivity
 * @Description: 实名推荐老师
 */
public class MyTeacherRecommendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds this activity as the context for tip dialogs opened from inside anonymous listeners.
	 */
	private Activity activity;
	private UserInfoVO userInfo;
	private TextView nicknameView;
	private TextView gradeView;
	private EditText schoolEdit;
	private EditText phoneEdit;
	private EditText recommendEdit;
	private TextView wordCountView;
	private CheckBox contactMeCheck;
	private Button recommendButton;
	/**
	 * These fields hold a snapshot of the form, taken on each submit click; sendRecommendRequest
	 * and the log map read them rather than the views.
	 */
	private String studentName;
	private String school;
	private int gradeId;
	private long teacherId;
	private String content;
	/**
	 * 1 when the contact-me box is checked, 0 otherwise. It starts at 1 to match initViews
	 * checking the box.
	 */
	private int contactMe;
	private String phone;
	/**
	 * Grade returned by the picker. Until one is returned it stays null and the user's stored
	 * grade is used instead.
	 */
	private CityVO.Grade selectedGrade;
	/**
	 * Character limit shared by the remaining-count label and RecommendWatcher.
	 */
	private int maxWordCount = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_teacher_recommend);
		activity = this;
		initViews();
	}

	/**
	 * Read from the intent on every call; returns -1 when the "teacherId" extra is missing.
	 */
	public long getTeacherId() {
		return getIntent().getLongExtra("teacherId", -1);
	}

	private void initViews() {
		userInfo = MyApplication.getInstance().userInfo;
		setNaviHeadTitle("实名推荐" + getIntent().getStringExtra("teacherName"));
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		gradeView = (TextView) findViewById(R.id.tv_grade);
		schoolEdit = (EditText) findViewById(R.id.et_school);
		phoneEdit = (EditText) findViewById(R.id.et_phone_num);
		recommendEdit = (EditText) findViewById(R.id.et_recommend_word);
		wordCountView = (TextView) findViewById(R.id.tv_word_count);
		contactMeCheck = (CheckBox) findViewById(R.id.cb_contact_me);
		contactMeCheck.setChecked(true);
		contactMe = 1;
		// The fields are pre-filled only for a logged-in user; otherwise they start empty.
		if (isLogin()) {
			nicknameView.setText(userInfo.studentName);
			schoolEdit.setText(userInfo.school);
			gradeView.setText(userInfo.gradeName);
			phoneEdit.setText(userInfo.phone);
		}

		// Shows the remaining count before the watcher is attached, for example 1000 for an empty
		// box.
		int wordNum = maxWordCount - recommendEdit.getText().length();
		wordCountView.setText(getString(R.string.word_count, wordNum));
		RecommendWatcher recommendWatcher = new RecommendWatcher();
		recommendEdit.addTextChangedListener(recommendWatcher);
		recommendButton = (Button) findViewById(R.id.btn_recommend);
		recommendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				studentName = nicknameView.getText().toString().trim();
				school = schoolEdit.getText().toString().trim();
				phone = phoneEdit.getText().toString().trim();
				teacherId = getTeacherId();
				content = recommendEdit.getText().toString().trim();
				// The checks stop at the first failure and show its tip dialog. Name, school and
				// grade are checked here, then phone presence, phone format and content below. No
				// request is sent until all of them pass.
				if (TextUtils.isEmpty(studentName)) {
					DialogUtils.showTipDialog(activity, "请填写您的称呼");
				} else if (TextUtils.isEmpty(school)) {
					DialogUtils.showTipDialog(activity, "请填写所在学校");
				} else if (selectedGrade == null && TextUtils.isEmpty(userInfo.grade)) {
					DialogUtils.showTipDialog(activity, "请选择您的所在年级");
				} else {
					// A grade picked in this session takes priority over the stored profile grade,
					// which is a numeric string parsed into gradeId. If parsing fails, gradeId
					// keeps its previous value, which is 0 on the first submit.
					if (selectedGrade != null) {
						gradeId = selectedGrade.gradeID;
					} else if (TextUtils.isEmpty(userInfo.grade)) {
						gradeId = getGradeIdByName(userInfo.gradeName);
					} else {
						try {
							gradeId = Integer.parseInt(userInfo.grade);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.isEmpty(phone)) {
						DialogUtils.showTipDialog(activity, "请填写您的手机号码");
					} else if (!StringUtil.isMobileNumber(phone)) {
						DialogUtils.showTipDialog(activity, "手机号码格式不正确");
					} else if (TextUtils.isEmpty(content)) {
						DialogUtils.showTipDialog(activity, "请填写您的推荐语");
					} else {
						// The request goes out first. The analytics map then repeats the submitted
						// values as strings.
						showProgressBar();
						sendRecommendRequest(0);
						HashMap<String, String> map = new HashMap<>();
						map.put("studentName", studentName);
						map.put("school", school);
						map.put("gradeID", "" + gradeId);
						map.put("teacherID", "" + teacherId);
						map.put("content", content);
						map.put("contactMe", "" + contactMe);
						map.put("phone", phone);
						StaticLogUtils.logEventWithMap(MyTeacherRecommendActivity.this, "teacher_recommend", "ok_click", map);
					}
				}
			}
		});
		contactMeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if (isChecked) {
					contactMe = 1;
				} else {
					contactMe = 0;
				}
				StaticLogUtils.logPageEvent(MyTeacherRecommendActivity.this, "teacher_recommend", "checkbox_callme_click");
			}
		});
		initTrackingClicks();
	}

	private void initTrackingClicks() {
		findViewById(R.id.ll_nickname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(MyTeacherRecommendActivity.this, "teacher_recommend", "input_name_click");
			}
		});
		findViewById(R.id.tv_nickname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(MyTeacherRecommendActivity.this, "teacher_recommend", "input_name_click");
			}
		});
		findViewById(R.id.rl_grade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(MyTeacherRecommendActivity.this, "teacher_recommend", "input_school_click");
			}
		});
		findViewById(R.id.et_school).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(MyTeacherRecommendActivity.this, "teacher_recommend", "input_school_click");
			}
		});
		findViewById(R.id.ll_phone_num).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(MyTeacherRecommendActivity.this, "teacher_recommend", "input_phone_click");
			}
		});
		findViewById(R.id.et_recommend_word).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(MyTeacherRecommendActivity.this, "teacher_recommend", "input_recommend_text_click");
			}
		});
	}

	/**
	 * 后退点击事件
	 * 
	 * @param view
	 *            后退按钮view
	 */
	@Override
	public void onLeftNaviBtnClick(View view) {

		StaticLogUtils.logPageEvent(this, "teacher_recommend", "back_click");
		super.onLeftNaviBtnClick(view);
	}

	/**
	 * Caps the recommendation text at maxWordCount characters and refreshes the remaining-count
	 * label after every edit.
	 */
	private class RecommendWatcher implements TextWatcher {
		private CharSequence lastText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the text as it stands after the change, so afterTextChanged can compare its
			// length with the limit.
			lastText = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			int number = maxWordCount - s.length();
			wordCountView.setText(getString(R.string.word_count, number));
			selectionStart = recommendEdit.getSelectionStart();
			selectionEnd = recommendEdit.getSelectionEnd();
			// When an edit pushes the length past the limit, the character just before the cursor
			// is removed and the text is set again. With a limit of 1000, typing a 1001st
			// character at the end first shows -1, then deletes range 1000 to 1001. The nested
			// watcher calls that follow redraw the label from the shortened text.
			if (lastText.length() > maxWordCount) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				recommendEdit.setText(s);
				recommendEdit.setSelection(tempSelection);
			}
		}
	}

	/**
	 * Only flag 0 sends anything. Each form field goes into the parameter bundle under a
	 * "json_prefix" key, and the request is made without the attached auth id. The reply reaches
	 * updateUi through the default network handler with the same flag.
	 */
	protected void sendRecommendRequest(int flag) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url;
		switch (flag) {

		case 0:
			bundle.putString("json_prefixstudentName", studentName);
			bundle.putString("json_prefixschool", school);
			bundle.putInt("json_prefixgradeID", gradeId);
			bundle.putLong("json_prefixteacherID", teacherId);
			bundle.putString("json_prefixcontent", content);
			bundle.putInt("json_prefixcontactMe", contactMe);
			bundle.putString("json_prefixphone", phone);
			url = host + "/v3/student/teacher/saverecommend";
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 0, bundle, null, handler);
			break;

		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle requestParam, String responseContent,
			boolean isCache) {
		super.updateUi(baseResult, flag, url, requestParam, responseContent, isCache);
		if (this == null || isFinishing()) {
			return;
		}
		hideProgressBar();
		JSONObject json;
		try {
			json = new JSONObject(responseContent);
			switch (flag) {

			case 0:
				hideProgressBar();
				// Only status 200 counts as success. Any other status, or a missing one (read as 0
				// by optInt), shows the server message as a toast.
				if (json.optInt("status") == 200) {
					// The broadcast recommendation pairs the current user's id and avatar with the
					// grade, school, text and name read back from the on-screen fields.
					final TeacherDetailVO.RecommendInfoVO.RecommendStudentVO rsVO = new TeacherDetailVO.RecommendInfoVO.RecommendStudentVO();

					rsVO.studentID = Long.parseLong(MyApplication.getInstance().userInfo.userID);
					rsVO.studentHeadPic = MyApplication.getInstance().userInfo.headPic;
					rsVO.gradeName = gradeView.getText().toString().trim();
					rsVO.school = schoolEdit.getText().toString().trim();
					rsVO.recommendContent = recommendEdit.getText().toString().trim();
					rsVO.studentName = nicknameView.getText().toString().trim();

					sendBroadcast(new Intent("intent.action.teacherdetail.REFRESHRECOMMEND").putExtra("recommendVO", rsVO));

					String recommendTip = json.optString("message");

					SaveRecommendVO.buildBeanFromJson(json.optJSONObject("data"));
					// One listener serves both dialog buttons. It dismisses the dialog when the
					// tapped view carries it as a tag, broadcasts a second action, and closes with
					// RESULT_OK.
					View.OnClickListener clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object tag = v.getTag();
							if (tag != null) {
								Dialog dialog = (Dialog) tag;
								dialog.dismiss();
							}
							sendBroadcast(new Intent("TeacherRecommendSucActivity_recommend"));
							setResult(RESULT_OK);
							finish();
						}
					};
					DialogUtils.showFollowDialogWithSubtitle(this, "推荐成功", recommendTip, "", "知道了", null, true, clickListener,
							clickListener);
				} else {
					showToast(json.optString("message"));
				}
				break;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The picker opens with request code 1 for the current city. It preselects the grade chosen
	 * earlier, else the stored profile grade, else 0. A non-numeric stored grade throws before the
	 * picker opens, so the tap only logs the event.
	 */
	public void onSettingGradeClick(View view) {
		StaticLogUtils.logPageEvent(this, "teacher_recommend", "grade_click");
		try {
			int gradeId = 0;
			if (selectedGrade == null && !TextUtils.isEmpty(getMyApplication().getUserInfo().grade)) {
				gradeId = Integer.parseInt(getMyApplication().getUserInfo().grade);
			} else if (selectedGrade != null) {
				gradeId = selectedGrade.gradeID;
			}
			ActivityLauncher.openGradeSelectForResult(this, getMyApplication().city.cityID, gradeId, true, "teacher_recommend_grade", "gradeid", 1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result that carries data replaces selectedGrade with its "grade" extra.
		// Only request code 1 refreshes the label, and a null grade leaves the label unchanged.
		if (resultCode == RESULT_OK && data != null) {
			selectedGrade = (CityVO.Grade) data.getSerializableExtra("grade");
			switch (requestCode) {
			case 1:
				if (selectedGrade != null) {
					gradeView.setText(selectedGrade.gradeName);
				}
				break;
			}
		}

	}

	/**
	 * Scans the application's cities for those whose name equals emptyText and returns the id of
	 * the first grade whose name equals name. Returns 0 when no city or grade matches.
	 */
	public int getGradeIdByName(String name) {
		String cityName = MyApplication.getInstance().emptyText;
		for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
			if (MyApplication.getInstance().cities.get(i).cityName.equals(cityName)) {
				CityVO cityVO = MyApplication.getInstance().cities.get(i);
				for (int j = 0; j < cityVO.grades.size(); j++) {
					if (name.equals(cityVO.grades.get(j).gradeName)) {
						return cityVO.grades.get(j).gradeID;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		
	}
}
