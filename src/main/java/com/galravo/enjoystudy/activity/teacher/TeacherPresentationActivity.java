/*
 * Fills three text views from the launching intent: the intro, the success cases, and the
 * "description" extra, which is shown in the teaching-experience view under a fixed title.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

public class TeacherPresentationActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherpresentation);
		showTeacherIntro();
	}
	/**
	 * getIntent is not checked for null, and every value is read directly as a string extra.
	 */
	private void showTeacherIntro() {
		this.setNaviHeadTitle("教师介绍");
		Intent data = this.getIntent();
		TextView tv_intro=(TextView) this.findViewById(R.id.tv_intro);
		tv_intro.setText(data.getStringExtra("intro"));
		TextView tv_successCase=(TextView) this.findViewById(R.id.tv_successCase);
		tv_successCase.setText(data.getStringExtra("successCase"));
		TextView tv_teachingExp=(TextView) this.findViewById(R.id.tv_teachingExp);
		tv_teachingExp.setText(data.getStringExtra("description"));
	}
}
