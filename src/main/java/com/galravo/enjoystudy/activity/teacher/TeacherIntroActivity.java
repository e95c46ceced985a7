/*
 * Shows the static teacher-introduction layout and adds no data or behaviour of its own.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

public class TeacherIntroActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_intro);
	}
}
