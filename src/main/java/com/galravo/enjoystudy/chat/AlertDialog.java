package com.galravo.enjoystudy.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * A question asked as an activity so the chat screen gets the answer in onActivityResult: extras
 * "title", "msg", "cancel" (show a cancel button) and "position" (returned on OK).
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent request = getIntent();
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
				.setTitle(request.getStringExtra("title"))
				.setMessage(request.getStringExtra("msg"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK, new Intent().putExtra("position", request.getIntExtra("position", -1)));
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		if (request.getBooleanExtra("cancel", false)) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		builder.show();
	}
}
