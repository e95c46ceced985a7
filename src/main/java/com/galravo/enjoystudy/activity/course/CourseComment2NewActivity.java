/*
 * Hosts CourseCommentFragment, passing on the intent's cvo, position, courseID and
 * isChildShowHongBao as fragment arguments, and places it into the container with replace. A left
 * navigation click first logs a back-click page event and then falls through to the base
 * behaviour.
 */
package com.galravo.enjoystudy.activity.course;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.CourseVO;

import unnamed.CourseCommentFragment;
import unnamed.StaticLogUtils;

public class CourseComment2NewActivity extends BaseActivity{

	private boolean showHongBao;
	private int position;
	CourseVO course;
	long courseID;
	private CourseCommentFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_chose);
		
		readIntentExtras();
		
		FragmentManager fragmentManager = getFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragment = new CourseCommentFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("cvo", course);
		bundle.putInt("position", position);
		bundle.putLong("courseID", courseID);
		bundle.putBoolean("isChildShowHongBao", showHongBao);
		
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.container,fragment);
		fragmentTransaction.commit();
	}
	
	private void readIntentExtras(){
		course = (CourseVO) getIntent().getSerializableExtra("cvo");
		position = getIntent().getIntExtra("position", -1);
		courseID = getIntent().getLongExtra("courseID", 0);
		// The defaults are −1 for position, 0 for courseID and false for the flag when the caller
		// omits them.
		showHongBao = getIntent().getBooleanExtra("isChildShowHongBao", false);
	}
	
	@Override
	public void onLeftNaviBtnClick(View v) {
		// Logging errors are caught so that the back navigation below always runs.
		try {
			StaticLogUtils.logPageEvent(this, "course_evaluate", "back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(v);
	}
}
