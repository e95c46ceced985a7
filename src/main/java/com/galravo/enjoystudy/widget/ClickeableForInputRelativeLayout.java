/*
 * Lets a tap anywhere in this layout focus its EditText and raise the soft keyboard. After
 * inflation it finds the first direct EditText child, then gives every other direct child and the
 * layout itself a click listener that calls showSoftInput.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * 
 * 类的介绍：点击EditText外部的空白处也能弹出软键盘
 * 
 */
public class ClickeableForInputRelativeLayout extends RelativeLayout {
	private EditText edtTxt;
	private Context mContext;
	public ClickeableForInputRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public ClickeableForInputRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Runs once the XML children exist, so only children present at inflation get listeners; views
	 * added later, and EditTexts nested deeper than one level, are never seen.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// 查找本ViewGroup中的EditText
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);
			if (v instanceof EditText) {
				edtTxt = (EditText)v;
				break;
			}
		}
		
		// 设置所有孩子View的OnClickListener
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);
			if (!(v instanceof EditText)) {
				v.setClickable(true);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showSoftInput();
					}
				});
			}
		}
		
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSoftInput();
			}
		});
	}
	
	/**
	 * Does nothing when no EditText child was found; otherwise focuses it before asking the input
	 * method service to show the keyboard for it.
	 */
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
		if (edtTxt != null) {
			edtTxt.requestFocus();
			imm.showSoftInput(edtTxt, 0);
		}
	}
	
	private void init(Context context) {
		this.mContext = context;
	}
}
