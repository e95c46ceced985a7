/*
 * Hosts a withdraw fragment for the course passed in the "course" extra, handing that course on
 * through the fragment's arguments. The navigation click and the back key both pop the fragment
 * back stack first, and leave the activity only when it is empty.
 */
package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.CourseListVO;

import unnamed.StaticLogUtils;
import unnamed.WithdrawFragment;

public class CourseRefundActivity extends BaseActivity implements View.OnClickListener {

	private CourseListVO course;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		course = (CourseListVO) getIntent().getSerializableExtra("course");
		setContentView(R.layout.activity_course_withdraw);
		setNaviLeftButton(R.drawable.back_icon);
		WithdrawFragment withdrawFragment = new WithdrawFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", course);
		withdrawFragment.setArguments(bundle);
		// replace without addToBackStack keeps this first fragment off the back stack, so a count
		// of 0 means finish.
		getFragmentManager().beginTransaction().replace(R.id.content, withdrawFragment, WithdrawFragment.class.getSimpleName()).commit();
		
		setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				}else{
					getFragmentManager().popBackStack();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		// The page event is logged before the base class handles the click.
		StaticLogUtils.logPageEvent(this, "course_refund", "back_click");
		super.onLeftNaviBtnClick(v);
	}

	@Override
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		}else{
			getFragmentManager().popBackStack();
		}
	}

}
