/*
 * Two-tab screen listing a teacher's class courses in a ViewPager whose pages come from
 * ClassCoursePagerAdapter, given the teacherID extra. Tab headers and pages stay in step in both
 * directions. Clicking a header restyles it and moves the pager, and swiping the pager restyles
 * the header through onPageSelected. The tabIndex extra, default 0, picks the opening page.
 */
package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.ClassCoursePagerAdapter;

public class ClassCourseActivity extends BaseActivity implements
		View.OnClickListener {

	TextView applyInTab, applyOutTab;
	View applyInLine, applyOutLine;
	ViewPager viewPager;
    int tabIndex;
	String teacherId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_course);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("全部班课");
		teacherId = this.getIntent().getStringExtra("teacherID");
		tabIndex = this.getIntent().getIntExtra("tabIndex", 0);
		findViewById(R.id.tab_applyIn).setOnClickListener(this);
		findViewById(R.id.tab_applyOut).setOnClickListener(this);
		applyInTab = (TextView) findViewById(R.id.tv_applyIn);
		applyOutTab = (TextView) findViewById(R.id.tv_applyOut);
		applyInLine = findViewById(R.id.line_applyIn);
		applyOutLine = findViewById(R.id.line_applyOut);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ClassCoursePagerAdapter(this.getFragmentManager(),teacherId));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) {
				// Only positions 0 and 1 have headers; any other position leaves the styling as it
				// was.
				if (postion == 0) {
					selectApplyIn();
				} else if (postion == 1){
					selectApplyOut();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setCurrentItem(tabIndex);
		
	}

	/**
	 * The active tab gets blue text and a visible underline. The other underline becomes INVISIBLE
	 * rather than GONE, so it keeps its space and the header layout does not shift.
	 */
	private void selectApplyIn() {
		applyInTab.setTextColor(getResources().getColor(R.color.font_blue));
		applyInLine.setVisibility(View.VISIBLE);
		applyOutTab.setTextColor(getResources().getColor(R.color.color_00));
		applyOutLine.setVisibility(View.INVISIBLE);
	}

	private void selectApplyOut() {
		applyInTab.setTextColor(getResources().getColor(R.color.color_00));
		applyInLine.setVisibility(View.INVISIBLE);
		applyOutTab.setTextColor(getResources().getColor(R.color.font_blue));
		applyOutLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_applyIn:
			// 报名中
			selectApplyIn();
			// setCurrentItem is skipped when the pager is already on that page. The header is
			// restyled directly above, so it is correct whether or not the page changes.
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.tab_applyOut:
			// 报名结束
			selectApplyOut();
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			}
			break;
		}
	}

}
