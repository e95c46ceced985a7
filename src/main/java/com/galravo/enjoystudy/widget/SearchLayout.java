/*
 * A search bar built from an inflated layout: an input field, a search button shown only while
 * text exists, and a button that opens speech recognition when the field is empty and clears it
 * otherwise. Text changes swap that button's icon and Boolean tag, which onClick reads to pick its
 * action. Keyboard submits and search clicks both pass non-empty text to the SearchListener.
 * Recognized speech is appended to the field, and after the recognizer closes the field gets focus
 * and the soft keyboard back. The hosting context must be a BaseActivity, since toasts and the
 * keyboard are requested through it.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

import unnamed.LogUtil2;

/**
 * 搜索框，搜索的标准布局，包含搜索按钮和语音搜索
 * 配合onSearchListener使用，用于设置搜索监听器
 */
public class SearchLayout extends RelativeLayout implements View.OnClickListener,
		RecognizerDialogListener {

	public interface SearchListener {
		public void onSearch(String key);

		public void onClear();
	}

	private int max_lenght = 140;
	private ImageView voiceView;
	private View searchView;
	private EditText inputText;
	private SearchListener searchListener;
	private RecognizerDialog iatDialog;
	private boolean cleartToFinish = false;
	private volatile boolean isRun = false;

	public SearchLayout(Context context) {
		super(context);
		init();
	}

	public SearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public int getInputTextMax() {
		return max_lenght;
	}

	public void setMessageLenght(int max_lenght) {
		this.max_lenght = max_lenght;
	}

	private void init() {
		LayoutInflater factory = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root params are dropped; addView below supplies
		// full-width, wrap-height params.
		View menuView = factory.inflate(R.layout.item_list_searcher, null);
		voiceView = (ImageView) menuView.findViewById(R.id.btnnavi);
		searchView = menuView.findViewById(R.id.btnsearch);
		searchView.setOnClickListener(this);
		searchView.setVisibility(View.GONE);
		voiceView.setOnClickListener(this);
		// The tag starts false to match the empty field; onClick casts it to Boolean, so it must
		// always be set.
		voiceView.setTag(false);
		inputText = (EditText) menuView.findViewById(R.id.inputEdit);
		inputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				LogUtil2.debug("SearchLayout", "start search ..." + actionId);
				// IME_NULL covers Enter from a hardware keyboard; returning true in every case
				// keeps the editor from applying its default action.
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (searchListener != null) {
						if (isRun)
							return true;
						// Keyboard submits are debounced, and isRun is volatile because a
						// background thread clears it after three seconds. The timer starts before
						// the empty check, so an empty submit also blocks the next three seconds;
						// the search button has no such guard.
						isRun = true;
						// 3秒内不重复触发搜索
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
								}
								isRun = false;
							}
						});
						thread.start();
						if (TextUtils.isEmpty(v.getText().toString())) {
							((BaseActivity) getContext()).showToast("请输入关键字");
							inputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
						} else {
							searchListener.onSearch(v.getText().toString());
						}
					}
				}
				return true;
			}
		});
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptiness decides both the icon and the tag: an empty field means voice input, a
				// non-empty one means clear.
				if (TextUtils.isEmpty(inputText.getText().toString())) {
					voiceView.setImageResource(R.drawable.btn_icon_search_voice);
					voiceView.setTag(false);
					searchView.setVisibility(View.GONE);
				} else {
					voiceView
							.setImageResource(R.drawable.btn_icon_search_close);
					voiceView.setTag(true);
					searchView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(menuView, layoutParams);
		iatDialog = new RecognizerDialog(getContext(), "appid="
				+ getContext().getString(R.string.iflytek_app_id));
		iatDialog.setListener(this);
		iatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The 300 ms delay goes through handler, a field initialized before the
				// constructor body calls init, so it exists when the dialog closes; it binds to
				// the looper of the thread that constructs the view.
				handler.sendEmptyMessageDelayed(1, 300);
			}
		});
		iatDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				inputText.requestFocus();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			inputText.requestFocus();
			((BaseActivity) getContext()).showSoftInput();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// All fragments of a batch are joined and appended to the existing text, not replacing it,
		// and the cursor moves to the end; isLast is ignored, so each batch adds on.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		inputText.append(builder);
		inputText.setSelection(inputText.length());
	}

	public RecognizerDialog getIatDialog() {
		return iatDialog;
	}

	public EditText getEditText() {
		return inputText;
	}

	public void setOnSearchListener(SearchListener searchListener) {
		this.searchListener = searchListener;
	}

	public SearchListener getOnSearchListener() {
		return this.searchListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsearch:
			if (searchListener != null) {
				if (TextUtils.isEmpty(inputText.getText().toString())) {
					((BaseActivity) getContext()).showToast("请输入关键字");
					break;
				}
				searchListener.onSearch(inputText.getText().toString());
			}
			break;
		case R.id.btnnavi:
			boolean flush = (Boolean) v.getTag();
			if (flush) {
				if (searchListener != null) {
					searchListener.onClear();
				}
				inputText.setText("");
			} else {
				// Engine and 16 kHz sample rate are set again before every show.
				iatDialog.setEngine("sms", null, null);
				iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
				iatDialog.show();
			}
			break;
		default:
			break;
		}

	}

	public boolean isCleartToFinish() {
		return cleartToFinish;
	}

	public void setCleartToFinish(boolean cleartToFinish) {
		this.cleartToFinish = cleartToFinish;
	}
	
}
