/*
 * Lets a student write an appended comment for a course, with an emoticon panel, a
 * remaining-character counter and submission to the savecoursecommentappend endpoint. The course
 * and the list position arrive as intent extras. On a status-200 reply the trimmed text and the
 * position go back to the caller with RESULT_OK and the screen closes. Keyboard visibility is
 * inferred from the root layout's resize callback, which posts messages to the handler. The
 * emoticonsShowing flag links that handler to the emoticon buttons, so hiding the keyboard to open
 * the panel does not also collapse it; the emoticon pages are built in onResume and released in
 * onPause.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.ResizeDetectedRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DensityUtil;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class AddCourseCommentActivity extends BaseActivity implements
		View.OnClickListener {

	PasteEditText commentEdit;
	TextView inputCountView;
	LinearLayout bottomLayout;
	LinearLayout bottomInputBar;
	LinearLayout  moreLayout;
	LinearLayout faceContainer;
	LinearLayout dotLayout;
	LinearLayout categoryLayout;
	ImageView emoticonsNormalButton;
	ImageView emoticonsCheckedButton;
	ViewPager expressionPager;
	HorizontalScrollView scrollView;
	
	private long courseId;
	/**
	 * List position of the comment being extended, echoed back in the result intent; it stays -1
	 * when the caller passes none.
	 */
	private int position = -1;
	
	private ResizeDetectedRelativeLayout keyboardLayout;
	TextView addButton;
	/**
	 * Set just before the keyboard is hidden to open the emoticon panel, so the resize message 1
	 * that follows leaves the panel in place; showInputBar clears it again.
	 */
	boolean emoticonsShowing;
	
	/**
	 * Message 1 is sent when the layout's resize value j exceeds m by more than the threshold, and
	 * it collapses the bottom panels unless the emoticon panel is being opened; message 2 is sent
	 * in the opposite case and restores the input bar.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				if (!emoticonsShowing) {
					hideBottomPanels();
					emoticonsShowing = false;
				}
				break;
			case 2:
				showInputBar();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcoursecomment);
		// A missing courseID extra yields 0, which is sent to the server unchanged.
		courseId = getIntent().getLongExtra("courseID", 0);
		position = getIntent().getIntExtra("position", -1);
		initNavi();
		// Must follow initNavi, which assigns commentEdit and inputCountView; otherwise the
		// counter watcher would be attached to a null field.
		initInputCounter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the emoticon pages against commentEdit on every resume, because onPause
		// recycles them.
		EmoticonHelper.getInstance().initExpression(this, expressionPager, dotLayout, scrollView, categoryLayout, commentEdit,1);
	}

	private void initNavi() {
		// Runs first so the bottom-bar views exist before hideBottomPanels and the click listeners
		// use them.
		findViews();
		setNaviHeadTitle("追加评价");
		setNaviRightButton("提交");
		// Submit stays disabled until the text watcher below sees non-blank text.
		setNaviRightButtonEnable(false);
		setOnNaviRightClickListener(new BaseActivity.OnNaviRightClickListener() {

			@Override
			public void onNaviRightClick(MenuItem item) {
				submitComment(0);
			}
		});
		commentEdit = (PasteEditText) findViewById(R.id.et_commentContent);
		commentEdit.setFilters(new InputFilter[] { emFilter,
				new StringUtil.MaxLengthFilter(1000) });
		commentEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Any touch on the editor brings up the keyboard, but the page event is logged
				// only on ACTION_DOWN, once per gesture; returning false lets the editor still
				// receive the touch.
				showSoftInput();
				if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
					try {
						StaticLogUtils.logPageEvent(AddCourseCommentActivity.this,"evaluate_append","input_text_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text made only of spaces counts as empty, so "   " disables submit; this matches
				// the trimmed text that submitComment sends.
				if (s != null && s.length() > 0 && s.toString().trim().length() > 0) {
					setNaviRightButtonEnable(true);
					setNaviRightButton("提交");
				} else {
					setNaviRightButtonEnable(false);
				}

			}
		});
		inputCountView = (TextView) findViewById(R.id.tv_inputTextNumber);
		keyboardLayout = (ResizeDetectedRelativeLayout) findViewById(R.id.keyboardLayout);
		keyboardLayout
				.setOnResizeListener(new ResizeDetectedRelativeLayout.OnResizeListener() {

					@Override
					public void onResize(int i, int j, int k, int m) {
						// Only changes larger than DensityUtil.dip2px of 100 count, so small
						// layout shifts are ignored. If that returns 200, then j = 1200 and m =
						// 700 differ by 500, and because j > m message 1 is sent; j = 700 and m =
						// 1200 sends message 2. A zero in either value skips both.
						if (j > 0 && m > 0
								&& Math.abs(j - m) > DensityUtil.dip2px(
										getApplication(), 100)) {
							if (j > m) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}
				});
		findViewById(R.id.lv_main).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the main area dismisses the keyboard; returning false lets the touch
				// continue to the view.
				hideSoftInput();
				return false;
			}
		});
	}
	
	private void initInputCounter(){
		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the remaining characters from the current text length: 12 characters
				// shows 还可以输入988字. The 1000 matches the MaxLengthFilter limit set in initNavi.
				inputCountView.setText("还可以输入"+(1000-s.toString().length())+"字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Only request type 0 is handled, and other values do nothing. The trimmed text goes into the
	 * request bundle so that updateUi can read it back from requestParam.
	 */
	private void submitComment(int requstType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requstType) {
		case 0:// 提交
			showProgressBar();
			String url = host + "/v3/student/course/savecoursecommentappend";
			bundle.putLong("json_prefixcourseID", courseId);
			bundle.putString("json_prefixcommentText",commentEdit.getText().toString().trim());
			request.requestGet(url, requstType, bundle, null, handler);
			break;

		}
	}
	
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle requestParam,String result, boolean fromCache) {
		super.updateUi(baseResult, flag, url, requestParam, result, fromCache);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			hideProgressBar();
			if (jsonObject.optInt("status") == 200) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("commentText", requestParam.getString("json_prefixcommentText"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showToast(jsonObject.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgressBar();
			showToast("提交失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			try {
				StaticLogUtils.logPageEvent(AddCourseCommentActivity.this,"evaluate_append","submit_click");
			} catch (Exception e) {
				e.printStackTrace();
			}
			submitComment(0);
			break;
		case R.id.iv_emoticons_normal:
			try {
				StaticLogUtils.logPageEvent(AddCourseCommentActivity.this,"evaluate_append","emoji_click");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is set before the keyboard is hidden so that the resize-driven message 1
			// does not collapse the panel; the 300 ms delay lets the keyboard close before the
			// panel appears.
			emoticonsShowing = true;
			hideSoftInput();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showEmoticonPanel();
				}
			}, 300);
			break;
		case R.id.iv_emoticons_checked:
			try {
				StaticLogUtils.logPageEvent(AddCourseCommentActivity.this,"evaluate_append","keyboard_click");
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideEmoticonPanel();
			showSoftInput();
			break;
		case R.id.tv_add:
			// tv_add toggles between two states. If the normal emoticon icon is visible, the panel
			// is closed, so it opens like iv_emoticons_normal; otherwise it returns to keyboard
			// input like iv_emoticons_checked, but without the page-event logging.
			if (emoticonsNormalButton.getVisibility() == View.VISIBLE) {
				emoticonsShowing = true;
				hideSoftInput();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showEmoticonPanel();
					}
				}, 300);
			} else {
				hideEmoticonPanel();
				showSoftInput();
			}
			break;
		}
	}
	
	/**
	 * Swaps the emoticon icon for the keyboard icon and relabels tv_add, so its next click leads
	 * back to text input.
	 */
	private void showEmoticonPanel() {
		moreLayout.setVisibility(View.VISIBLE);
		emoticonsNormalButton.setVisibility(View.GONE);
		emoticonsCheckedButton.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.VISIBLE);
		addButton.setText("输入文字");
	}

	/**
	 * Unlike showInputBar, this also hides bottomLayout; the caller then shows the keyboard, and
	 * the resulting resize message 2 brings the bar back through showInputBar.
	 */
	private void hideEmoticonPanel() {
		bottomLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		emoticonsNormalButton.setVisibility(View.VISIBLE);
		emoticonsCheckedButton.setVisibility(View.GONE);
		faceContainer.setVisibility(View.GONE);
		addButton.setText("添加表情");
	}

	private void findViews() {
		addButton = (TextView) findViewById(R.id.tv_add);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomInputBar = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
		emoticonsNormalButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonsCheckedButton = (ImageView) findViewById(R.id.iv_emoticons_checked);
		moreLayout = (LinearLayout)findViewById(R.id.ll_more);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		expressionPager = (ViewPager) findViewById(R.id.vp_expression);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		scrollView = (HorizontalScrollView) findViewById(R.id.hsv);
		categoryLayout = (LinearLayout) findViewById(R.id.ll_category);

		emoticonsNormalButton.setOnClickListener(this);
		emoticonsCheckedButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		emoticonsNormalButton.setVisibility(View.VISIBLE);
		emoticonsCheckedButton.setVisibility(View.GONE);
		// The whole bottom area starts collapsed until the keyboard first appears.
		hideBottomPanels();
	}

	/**
	 * Also clears emoticonsShowing, so the next keyboard hide collapses the panels again.
	 */
	public void showInputBar() {
		emoticonsShowing = false;
		bottomLayout.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		emoticonsCheckedButton.setVisibility(View.GONE);
		emoticonsNormalButton.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.GONE);
	}

	public void hideBottomPanels() {
		bottomLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		emoticonsCheckedButton.setVisibility(View.GONE);
		emoticonsNormalButton.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void onLeftNaviBtnClick(View v) {
		try {
			StaticLogUtils.logPageEvent(AddCourseCommentActivity.this,"evaluate_append","back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(v);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the emoticon resources built in onResume.
		EmoticonHelper.getInstance().recycle();
	}
}
