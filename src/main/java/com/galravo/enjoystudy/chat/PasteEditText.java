/*
 * Input field for chat text: when the back key is released before the keyboard handles it, it
 * passes the current text to up to two listeners and then lets the usual handling run.
 */
package com.galravo.enjoystudy.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.galravo.enjoystudy.widget.CustomEditText;

/**
 * The chat and comment input: a CustomEditText (copy/cut/select-all/paste callback) that also tells
 * when the keyboard is closed with the back key.
 */
public class PasteEditText extends CustomEditText {

	public interface PasteCallback extends CustomEditText.TextMenuCallback {
	}

	public interface EditTextImeBackListener {
		void onImeBack(EditText ctrl, String text);
	}

	public interface ImeBackListener {
		void onImeBack(EditText ctrl, String text);
	}

	private EditTextImeBackListener editTextImeBackListener;
	private ImeBackListener imeBackListener;

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallback(PasteCallback callback) {
		super.setCallback(callback);
	}

	public void setEditTextImeBackListener(EditTextImeBackListener listener) {
		editTextImeBackListener = listener;
	}

	/**
	 * Same setter name as above but fills the second field, so one listener of each interface can
	 * be set at once and both get called.
	 */
	public void setEditTextImeBackListener(ImeBackListener listener) {
		imeBackListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Checking ACTION_UP makes the listeners fire once per press rather than on both key down
		// and key up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			String text = getText().toString();
			if (editTextImeBackListener != null) {
				editTextImeBackListener.onImeBack(this, text);
			}
			if (imeBackListener != null) {
				imeBackListener.onImeBack(this, text);
			}
		}
		// The super result is returned unchanged, so the listeners only observe the key and the
		// usual back handling continues.
		return super.onKeyPreIme(keyCode, event);
	}
}
