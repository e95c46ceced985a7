/*
 * Displays the teacher filter layout as a standalone screen, with no further setup or logic.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

public class GradeListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_teacher_filter);

	}
}
