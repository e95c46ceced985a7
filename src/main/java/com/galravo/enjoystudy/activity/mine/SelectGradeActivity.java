/*
 * Shows one city's grades as buttons, grouped by school type into three wrapping layouts. The city
 * comes from the cityId extra, or from the application's current city when no city matches that
 * ID. Tapping a grade caches it in preferences under "KEY_GRADEVO" and saves it to the server when
 * the logged-in profile has no grade yet. It then returns the grade as the activity result and
 * closes. The onEvent, page and page_gradeclick extras control the analytics events.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class SelectGradeActivity extends BaseActivity{
	
	private int cityId;
	private int gradeId;
	private boolean onEvent = false;
	private String page;
	private String pageGradeClick;
	
	/*
	 * 用户当前选择的年级
	 */
	private CityVO.Grade selectedGrade;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The defaults of -1 make findCityById fall back to the current city unless some city has
		// ID -1. They also preselect no grade unless some grade has ID -1.
		cityId = getIntent().getIntExtra("cityId", -1);
		gradeId = getIntent().getIntExtra("gradeId", -1);
		onEvent = getIntent().getBooleanExtra("onEvent", false);// 是否用于onEvent方法bool变量
		page=getIntent().getStringExtra("page");
		pageGradeClick=getIntent().getStringExtra("page_gradeclick");
		
		setContentView(R.layout.fragment_select_grade);
		setNaviLeftButton(R.drawable.back_icon);
		setNaviHeadTitle("选择年级");
		
		initGradeViews();
	}
	
	@Override
	public void onLeftNaviBtnClick(View v) {
		if (onEvent)
			StaticLogUtils.logPageEvent(this, page, "back_click");
		super.onLeftNaviBtnClick(v);
	}
	
	private void initGradeViews() {
		// Grade types 3, 2 and 1 fill the high-school, middle-school and primary-school layouts,
		// in that order.
		addGradeViews((AutoLineBreakLayout) findViewById(R.id.albHighSchool), getGradesByType(3));
		addGradeViews((AutoLineBreakLayout) findViewById(R.id.albMiddleSchool), getGradesByType(2));
		addGradeViews((AutoLineBreakLayout) findViewById(R.id.ablSmallSchool), getGradesByType(1));
	}
	
	/*
	 * 添加年级按钮到自动换行布局控件
	 */
	private void addGradeViews(AutoLineBreakLayout autoLineBreakLayout, final ArrayList<CityVO.Grade> grade) {
		if (grade == null)
			return;
		
		// Fits three buttons per row. For example, a 1080px screen at density 3 loses 180px to the
		// 60dp, leaving 900 / 3 = 300px per button. Each button is 40dp tall.
		int imgWidth = (getMyApplication().getScreenWidth() - DensityUtil.dip2px(this, 60))/3;
		for (int i = 0; i < grade.size(); i++) {
			// A final copy of i, so each click handler picks its own grade.
			final int selectIndex = i;
			final TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_grade, null);
			textView.setText(grade.get(i).gradeName);
			textView.setTag(grade);
			autoLineBreakLayout.addView(textView, new AutoLineBreakLayout.LayoutParams(imgWidth, DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedGrade = grade.get(selectIndex);
					if (selectedGrade != null) {
						if (onEvent)
							StaticLogUtils.logEventWithParam(
									SelectGradeActivity.this, page,
									"grade_click", pageGradeClick,
									selectedGrade.gradeID + "");
						PrefsUtils.putCircleString(SelectGradeActivity.this, "KEY_GRADEVO", CityVO.Grade.toJson(selectedGrade));
						// The grade is saved to the server only when the user is logged in and the
						// profile's gradeName is empty.
						if (isLogin() && StringUtil.isEmpty(MyApplication.getInstance().userInfo.gradeName))
							saveGradeInfo(3);
						Intent it = new Intent();
						it.putExtra("grade", selectedGrade);
						setResult(RESULT_OK, it);
						finish();
					}
				}
			});
			
			// The grade whose ID matches the gradeId extra starts out selected.
			if (gradeId == grade.get(i).gradeID) {
				textView.setSelected(true);
			}
		}
	}
	
	/**
	 * Linear search of the application's cities by ID. It returns null when no city matches.
	 */
	public CityVO findCityById(int cityId) {
		for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
			if (MyApplication.getInstance().cities.get(i).cityID == cityId)
				return MyApplication.getInstance().cities.get(i);
		}
		return null;
	}
	
	/**
	 * Returns a new list of the chosen city's grades whose gradeType equals typeSchool. The list
	 * is empty when there is no city or the city has no grades, but it is never null.
	 */
	private ArrayList<CityVO.Grade> getGradesByType(int typeSchool) {
		CityVO cityVO = findCityById(cityId);
		// 没有传入的城市时使用当前城市
		if (cityVO == null) {
			cityVO = getMyApplication().city;
		}
		ArrayList<CityVO.Grade> grades = new ArrayList<CityVO.Grade>();
		if (cityVO == null || cityVO.grades == null)
			return grades;
		for (int i = 0; i < cityVO.grades.size(); i++) {
			if (cityVO.grades.get(i).gradeType == typeSchool)
				grades.add(cityVO.grades.get(i));
		}
		return grades;
	}
	
	protected void saveGradeInfo(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);

		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();

		String url;

		// Only request type 3 sends anything. gradeID is added only when a grade has been
		// selected.
		switch (requestType) {
		case 3:
			url = host + "/v3/student/user/savestudentinfov4";
			if (selectedGrade != null)
				bundle.putInt("json_prefixgradeID", selectedGrade.gradeID);
			request.requestGet(url, 3, bundle, null, handler);
			break;
		}
	}
	
}
