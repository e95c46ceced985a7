/*
 * Shows a context menu chosen by message type and reports the picked action back to the launching
 * activity as a result code. The result intent carries the message position. onCreate selects the
 * layout from the "type" extra, and each action method sets its code and finishes.
 */
package com.galravo.enjoystudy.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.galravo.enjoystudy.R;

public class ContextMenu extends BaseActivity {

	private int messagePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When an intent exists, the -1 fallback of the "type" extra overwrites this TXT default,
		// so a missing or unknown type sets no layout.
		int type = EMMessage.Type.TXT.ordinal();
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", -1);
			messagePosition = intent.getIntExtra("position", -1);
			if (type == EMMessage.Type.TXT.ordinal()) {
				boolean isEmoticon = intent.getBooleanExtra("isEmoticon", false);
				if (isEmoticon)
					setContentView(R.layout.context_menu_for_emoticon);
				else
					setContentView(R.layout.context_menu_for_text);
			} else if (type == EMMessage.Type.LOCATION.ordinal()) {
				setContentView(R.layout.context_menu_for_location);
			} else if (type == EMMessage.Type.IMAGE.ordinal()) {
				setContentView(R.layout.context_menu_for_image);
			} else if (type == EMMessage.Type.VOICE.ordinal()) {
				setContentView(R.layout.context_menu_for_voice);
			} else if (type == EMMessage.Type.VIDEO.ordinal()) {
				setContentView(R.layout.context_menu_for_video);
			}
		}
	}

	/**
	 * A touch not consumed by a menu view closes the menu without setting a result, so the caller
	 * gets RESULT_CANCELED.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Codes start at RESULT_FIRST_USER, so they never clash with RESULT_OK or RESULT_CANCELED. The
	 * position is -1 when the launcher passed none.
	 */
	public void copy(View v) {
		setResult(1, new Intent().putExtra("position", messagePosition));
		finish();
	}

	public void delete(View v) {
		setResult(2, new Intent().putExtra("position", messagePosition));
		finish();
	}

	public void forward(View v) {
		setResult(3, new Intent().putExtra("position", messagePosition));
		finish();
	}

	public void open(View v) {
		setResult(4, new Intent().putExtra("position", messagePosition));
		finish();
	}

	public void download(View v) {
		setResult(5, new Intent().putExtra("position", messagePosition));
		finish();
	}

	public void toCloud(View v) {
		setResult(6, new Intent().putExtra("position", messagePosition));
		finish();
	}

	public void save(View v) {
		setResult(8, new Intent().putExtra("position", messagePosition));
		finish();
	}

	public void share(View v) {
		setResult(9, new Intent().putExtra("position", messagePosition));
		finish();
	}

}
