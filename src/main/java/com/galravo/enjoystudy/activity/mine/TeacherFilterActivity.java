/*
 * An Android screen that lets the user edit a teacher search filter and hand it back to the screen
 * that opened it. The caller's filter arrives as the "filter" extra and is kept as a baseline,
 * while a separate working copy collects every change. The option list in the application object
 * decides which filter sections are shown, and its entries are attached as tags to the option
 * views; a click copies the tagged item's type into the working copy and highlights that view.
 * City and grade are chosen in separate pickers whose results come back through onActivityResult.
 * Confirming returns the working copy with flags saying whether the filter or the city changed,
 * and going back discards it.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.SelectItem;
import com.galravo.enjoystudy.vo.TeacherFilterParam;
import com.galravo.enjoystudy.vo.TeacherSelectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.DialogUtils;
import unnamed.StaticLogUtils;

/**
 * A single instance owns two filter objects: originalFilter, which it only reads, and
 * currentFilter, which every listener writes to.
 */
public class TeacherFilterActivity extends BaseActivity {
	private LinearLayout llTeacherSex;
	private LinearLayout llTeacherAge;
	private LinearLayout llTeacherWay;
	private LinearLayout llTeacherCertificate;
	private LinearLayout llTeacherDistance;
	private LinearLayout llTeacherOrder;
	/**
	 * 原先的筛选条件
	 */
	private TeacherFilterParam originalFilter;
	/**
	 * 当前的筛选条件
	 */
	private TeacherFilterParam currentFilter;

	private TextView tvAllDistance;
	private TextView tvDistance5km;
	private TextView tvDistance10km;
	private TextView tvDistance15km;
	private TextView tvAllTeachMode;
	private TextView tvTeachModeVisit;
	private TextView tvStudentVisit;
	private ImageView ivDefaultOrder;
	private ImageView ivOrderByCourse;
	private ImageView ivOrderByComment;
	private ImageView ivOrderByStudentCount;
	private ImageView ivOrderByDistance;

	/**
	 * Server-driven option groups taken from the application object. Each entry has a selectType
	 * key such as "sex" or "orderType" and a list of SelectItem choices; the same list controls
	 * which sections are visible, which item each view carries, and which view starts highlighted.
	 */
	private ArrayList<TeacherSelectItem> teacherSelectItems;

	private View rlCity; // 城市
	private View rlGrade; // 年级
	private TextView tvGrade; // 老师筛选年级
	private TextView tvCity; // 老师筛选城市

	private TextView tvTeacherSexAll;
	private TextView tvTeacherMale;
	private TextView tvTeacherFemale;
	/**
	 * Views are bound to server items by position, so the order they are added later sets the
	 * mapping: the i-th item of the "sex" group goes to the i-th view in this list.
	 */
	private List<TextView> sexTexts = new ArrayList<TextView>();
	/**
	 * Three entries, one per view in sexTexts and in the same order; they are handed to
	 * selectTextItem together with that list.
	 */
	private int[] sexNormalIcons = {
			R.drawable.opt_notselected_sex_both,
			R.drawable.opt_notselected_male,
			R.drawable.opt_notselected_female };
	private int[] sexPressIcons = { R.drawable.opt_selected_sex_both,
			R.drawable.opt_selected_male, R.drawable.opt_selected_female };

	private TextView tvTeacherAgeAll;
	private TextView tvTeacherUnder35;
	private TextView tvTeacherOver35;
	private List<TextView> ageTexts = new ArrayList<TextView>();
	private int[] ageNormalIcons = { R.drawable.opt_notselected_all_age,
			R.drawable.opt_notselected_35_below,
			R.drawable.opt_notselected_35_above };
	private int[] agePressIcons = { R.drawable.opt_selected_all_age,
			R.drawable.opt_selected_35_below,
			R.drawable.opt_selected_35_above };

	private TextView tvTeacherAllWay;
	private TextView tvTeacherOneToOne;
	private TextView tvTeacherCourse;
	private List<TextView> wayTexts = new ArrayList<TextView>();
	private int[] wayNormalIcons = { R.drawable.opt_notselected_all_age,
			R.drawable.opt_notselected_one_to_one,
			R.drawable.opt_notselected_course };
	private int[] wayPressIcons = { R.drawable.opt_selected_all_age,
			R.drawable.opt_selected_one_to_one, R.drawable.opt_selected_course };

	private TextView tvTeacherAllCertify;
	private TextView tvTeacherCertificated;
	private List<TextView> certifyTexts = new ArrayList<TextView>();
	private int[] certifyNormalIcons = { R.drawable.opt_notselected_all_age,
			R.drawable.opt_notselected_certificated };
	private int[] certifyPressIcons = { R.drawable.opt_selected_all_age,
			R.drawable.opt_selected_certificated };

	/**
	 * The distance and teach-mode lists have no icon arrays; selectTextItem receives null for both
	 * arrays when it is called for them.
	 */
	private List<TextView> distanceTexts = new ArrayList<TextView>();
	private List<TextView> teachModeTexts = new ArrayList<TextView>();

	/**
	 * Order options are ImageViews, and their selected state is shown by swapping the drawable
	 * (see highlightOrderIcon) rather than through setSelected.
	 */
	private List<ImageView> orderIcons = new ArrayList<ImageView>();

	/**
	 * 城市是否发生改变
	 */
	private boolean cityChanged = false;

	/**
	 * Order matters here: both filters must exist before initViews, because the view setup reads
	 * currentFilter to fill the city and grade labels and the initial highlights.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_teacher_filter);

		// currentFilter is a new object seeded from the caller's filter, so writing to its fields
		// leaves originalFilter as an unchanged baseline for the change checks in the back handler
		// and in onRightNaviBtnClick.
		originalFilter = (TeacherFilterParam) getIntent().getSerializableExtra(
				"filter");
		currentFilter = new TeacherFilterParam();
		currentFilter.setTeacherFilterParam(originalFilter);
		teacherSelectItems = getMyApplication().teacherSelectItems;
		// If the option groups were never loaded, only a toast is shown; initViews is skipped, so
		// no labels, tags or click listeners are set up on this screen.
		if (teacherSelectItems == null) {
			showToast("数据载入出错，请重新进入");
		} else {
			initViews();
		}
	}

	/**
	 * Linear scan that calls equals on each entry's selectType, so every entry must have a
	 * non-null selectType. An empty list gives false, which hides that section.
	 */
	private boolean hasSelectType(String selectType,
			ArrayList<TeacherSelectItem> teacherSelectItems) {
		for (TeacherSelectItem teacherSelectItem : teacherSelectItems) {
			if (teacherSelectItem.selectType.equals(selectType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry whose key matches, so with duplicate keys the earlier entry wins;
	 * returns null when the key is absent. Callers check hasSelectType first, so the lists are
	 * scanned twice.
	 */
	private TeacherSelectItem findSelectItem(String selectType,
			ArrayList<TeacherSelectItem> teacherSelectItems) {
		if (hasSelectType(selectType, teacherSelectItems)) {
			for (TeacherSelectItem teacherSelectItem : teacherSelectItems) {
				if (teacherSelectItem.selectType.equals(selectType)) {
					return teacherSelectItem;
				}
			}
		}
		return null;
	}

	// 通过cityID找到对应的cityName
	public String getCityName(int cityID) {
		for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
			if (MyApplication.getInstance().cities.get(i).cityID == cityID) {
				return MyApplication.getInstance().cities.get(i).cityName;
			}
		}
		return null;
	}

	// 通过当前城市的cityName 和 gradeID找到对应gradeName
	public String getGradeName(int gradeID) {
		String cityName = MyApplication.getInstance().city.cityName;
		for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
			if (MyApplication.getInstance().cities.get(i).cityName.equals(cityName)) {
				CityVO city = MyApplication.getInstance().cities.get(i);
				for (int j = 0; j < city.grades.size(); j++) {
					if (gradeID == city.grades.get(j).gradeID) {
						return city.grades.get(j).gradeName;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Runs in four phases: wire the navigation bar and pickers, create every option view with its
	 * click listener, bind server items as tags, then highlight the views matching currentFilter.
	 * Highlighting has to come last because it reads the tags.
	 */
	private void initViews() {

		setNaviHeadTitle("筛选");
		setNaviLeftBackButton();
		// The back button confirms before discarding edits. The dialog's positive action calls
		// onBackPressed, and no action is passed for the second button.
		setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(TeacherFilterActivity.this, "teacher_filter", "back_click");

				// Uses TeacherFilterParam.equals. City and grade picks also write to
				// currentFilter, so changing only the city or grade already counts as a change
				// here.
				if (!originalFilter.equals(currentFilter)) {
					DialogUtils.showFollowDialog(TeacherFilterActivity.this,
							"提示", "您更改了筛选条件，返回不会保存，确认返回吗？", "知道了", "",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									onBackPressed();
								}
							}, null);
				} else {
					onBackPressed();
				}
			}
		});
		// The confirm action for this button is implemented in onRightNaviBtnClick.
		setNaviRightButton("确定");

		tvCity = (TextView) findViewById(R.id.tv_city);
		tvGrade = (TextView) findViewById(R.id.tv_grade);

		// Falls back to the application's current city name when the filter's cityID is not in the
		// city list.
		String cityName = getCityName(currentFilter.cityID);
		if (cityName != null) {
			tvCity.setText(cityName);
		} else {
			tvCity.setText(getMyApplication().city.cityName);
		}
		String gradeName = getGradeName(currentFilter.gradeID);

		tvGrade.setText(gradeName);

		llTeacherSex = (LinearLayout) findViewById(R.id.ll_teacher_sex);
		llTeacherAge = (LinearLayout) findViewById(R.id.ll_teacher_age);
		llTeacherWay = (LinearLayout) findViewById(R.id.ll_teacher_way);
		llTeacherCertificate = (LinearLayout) findViewById(R.id.ll_teacher_certificate);
		llTeacherDistance = (LinearLayout) findViewById(R.id.ll_teacher_distance);
		llTeacherOrder = (LinearLayout) findViewById(R.id.ll_teacher_order);

		// Each section is shown only when the option groups contain its key. These keys must match
		// the ones used for tagging and highlighting further down, or a section could show with
		// untagged, inert views.
		llTeacherSex.setVisibility(hasSelectType("sex", teacherSelectItems) ? View.VISIBLE : View.GONE);
		llTeacherAge.setVisibility(hasSelectType("ageType", teacherSelectItems) ? View.VISIBLE : View.GONE);
		llTeacherCertificate.setVisibility(hasSelectType("authenType", teacherSelectItems) ? View.VISIBLE : View.GONE);
		llTeacherWay.setVisibility(hasSelectType("courseType", teacherSelectItems) ? View.VISIBLE : View.GONE);
		llTeacherDistance.setVisibility(hasSelectType("distanceType", teacherSelectItems) ? View.VISIBLE : View.GONE);
		llTeacherOrder.setVisibility(hasSelectType("orderType", teacherSelectItems) ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_teacher_mode).setVisibility(hasSelectType("teachMode", teacherSelectItems) ? View.VISIBLE : View.GONE);

		rlCity = findViewById(R.id.rl_city);
		rlCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(TeacherFilterActivity.this, "teacher_filter", "city_click");

				// Request code 0x65 (101) is matched in onActivityResult to read the chosen city.
				startActivityForResult(new Intent(TeacherFilterActivity.this,
						SelectCityActivityNew.class)
						.putExtra("selectType", "checkCity")
						.putExtra("type", "SELECTCITY")
						.putExtra("from", 2), 0x65);
			}
		});
		rlGrade = findViewById(R.id.rl_grade);
		rlGrade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(TeacherFilterActivity.this, "teacher_filter", "grade_click");
				// Passes the working copy's city and grade IDs to the picker; its result comes
				// back under request code 110.
				ActivityLauncher.openGradeSelectForResult(TeacherFilterActivity.this, currentFilter.cityID, currentFilter.gradeID, true, "teacher_filter_grade", "value", 110);
			}
		});

		tvTeacherSexAll = (TextView) findViewById(R.id.tv_teacher_sex_all);
		tvTeacherSexAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every option listener follows the same pattern: the tag is the SelectItem bound
				// later in initViews. A null tag means that view got no server item, and the click
				// then does nothing. Otherwise the item's type goes into currentFilter, the
				// clicked view is highlighted and the rest of its group is cleared, and an
				// analytics event records the new value.
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.sex = selectItem.type;
					highlightTextItem(v, sexTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "gender_click", "value", currentFilter.sex + "");
				}
			}
		});
		tvTeacherMale = (TextView) findViewById(R.id.tv_teacher_male);
		tvTeacherMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.sex = selectItem.type;
					highlightTextItem(v, sexTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "gender_click", "value", currentFilter.sex + "");

				}
			}
		});
		tvTeacherFemale = (TextView) findViewById(R.id.tv_teacher_female);
		tvTeacherFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.sex = selectItem.type;
					highlightTextItem(v, sexTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "gender_click", "value", currentFilter.sex + "");
				}
			}
		});
		// Adding these in this order fixes the index mapping: server item 0 goes to the first view
		// added, item 1 to the second, item 2 to the third.
		sexTexts.add(tvTeacherSexAll);
		sexTexts.add(tvTeacherMale);
		sexTexts.add(tvTeacherFemale);

		tvTeacherAgeAll = (TextView) findViewById(R.id.tv_teacher_age_all);
		tvTeacherAgeAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					// Age clicks update the filter and the highlight but, unlike the other
					// sections, send no analytics event.
					currentFilter.ageType = selectItem.type;
					highlightTextItem(v, ageTexts);
				}
			}
		});
		tvTeacherUnder35 = (TextView) findViewById(R.id.tv_teacher_35_below);
		tvTeacherUnder35.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.ageType = selectItem.type;
					highlightTextItem(v, ageTexts);

				}
			}
		});
		tvTeacherOver35 = (TextView) findViewById(R.id.tv_teacher_35_above);
		tvTeacherOver35.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.ageType = selectItem.type;
					highlightTextItem(v, ageTexts);

				}
			}
		});
		ageTexts.add(tvTeacherAgeAll);
		ageTexts.add(tvTeacherUnder35);
		ageTexts.add(tvTeacherOver35);

		tvTeacherAllWay = (TextView) findViewById(R.id.tv_teacher_all_teachingway);
		tvTeacherAllWay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.courseType = selectItem.type;
					highlightTextItem(v, wayTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "course_type_click", "value", currentFilter.courseType + "");

				}
			}
		});
		tvTeacherOneToOne = (TextView) findViewById(R.id.tv_teacher_one_to_one);
		tvTeacherOneToOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.courseType = selectItem.type;
					highlightTextItem(v, wayTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "course_type_click", "value", currentFilter.courseType + "");

				}
			}
		});

		tvTeacherCourse = (TextView) findViewById(R.id.tv_teacher_course);
		tvTeacherCourse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.courseType = selectItem.type;
					highlightTextItem(v, wayTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "course_type_click", "value", currentFilter.courseType + "");

				}
			}
		});
		wayTexts.add(tvTeacherAllWay);
		wayTexts.add(tvTeacherOneToOne);
		wayTexts.add(tvTeacherCourse);

		tvTeacherAllCertify = (TextView) findViewById(R.id.tv_teacher_all_certify);
		tvTeacherAllCertify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.authenType = selectItem.type;
					highlightTextItem(v, certifyTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "auth_click", "value", currentFilter.authenType + "");

				}
			}
		});
		tvTeacherCertificated = (TextView) findViewById(R.id.tv_teacher_certificated);
		tvTeacherCertificated.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.authenType = selectItem.type;
					highlightTextItem(v, certifyTexts);
					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "auth_click", "value", currentFilter.authenType + "");
				}
			}
		});
		certifyTexts.add(tvTeacherAllCertify);
		certifyTexts.add(tvTeacherCertificated);

		// 默认排序
		ivDefaultOrder = (ImageView) findViewById(R.id.iv_default_order_select);
		ivDefaultOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.orderType = selectItem.type;
					highlightOrderIcon(v, orderIcons);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "sort_click", "value", currentFilter.orderType + "");
				}
			}
		});
		// 按课时排序
		ivOrderByCourse = (ImageView) findViewById(R.id.iv_order_by_course_select);
		ivOrderByCourse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.orderType = selectItem.type;
					highlightOrderIcon(v, orderIcons);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "sort_click", "value", currentFilter.orderType + "");
				}
			}
		});
		// 按评价排序
		ivOrderByComment = (ImageView) findViewById(R.id.iv_order_by_comment_select);
		ivOrderByComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.orderType = selectItem.type;
					highlightOrderIcon(v, orderIcons);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "sort_click", "value", currentFilter.orderType + "");
				}
			}
		});
		// 按学生数排序
		ivOrderByStudentCount = (ImageView) findViewById(R.id.iv_order_by_student_count_select);
		ivOrderByStudentCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.orderType = selectItem.type;
					highlightOrderIcon(v, orderIcons);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "sort_click", "value", currentFilter.orderType + "");
				}
			}
		});
		ivOrderByDistance = (ImageView) findViewById(R.id.iv_order_by_distance_selected);
		ivOrderByDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.orderType = selectItem.type;
					highlightOrderIcon(v, orderIcons);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "sort_click", "value", currentFilter.orderType + "");

				}
			}
		});
		orderIcons.add(ivDefaultOrder);
		orderIcons.add(ivOrderByCourse);
		orderIcons.add(ivOrderByComment);
		orderIcons.add(ivOrderByStudentCount);
		orderIcons.add(ivOrderByDistance);

		tvAllDistance = (TextView) findViewById(R.id.tv_teacher_all_distance);
		tvAllDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.distanceType = selectItem.type;
					highlightTextItem(v, distanceTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "range_click", "value", currentFilter.distanceType + "");

				}
			}
		});
		tvDistance5km = (TextView) findViewById(R.id.tv_teacher_5km);
		tvDistance5km.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.distanceType = selectItem.type;
					highlightTextItem(v, distanceTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "range_click", "value", currentFilter.distanceType + "");

				}
			}
		});
		tvDistance10km = (TextView) findViewById(R.id.tv_teacher_10km);
		tvDistance10km.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.distanceType = selectItem.type;
					highlightTextItem(v, distanceTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "range_click", "value", currentFilter.distanceType + "");

				}
			}
		});
		tvDistance15km = (TextView) findViewById(R.id.tv_teacher_15km);
		tvDistance15km.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.distanceType = selectItem.type;
					highlightTextItem(v, distanceTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "range_click", "value", currentFilter.distanceType + "");

				}
			}
		});
		distanceTexts.add(tvAllDistance);
		distanceTexts.add(tvDistance5km);
		distanceTexts.add(tvDistance10km);
		distanceTexts.add(tvDistance15km);

		tvAllTeachMode = (TextView) findViewById(R.id.tv_teacher_all_visit);
		tvAllTeachMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.teachMode = selectItem.type;
					highlightTextItem(v, teachModeTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "teaching_type_click", "value", currentFilter.teachMode + "");
				}
			}
		});
		tvTeachModeVisit = (TextView) findViewById(R.id.tv_teacher_visit);
		tvTeachModeVisit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.teachMode = selectItem.type;
					highlightTextItem(v, teachModeTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "teaching_type_click", "value", currentFilter.teachMode + "");
				}
			}
		});

		tvStudentVisit = (TextView) findViewById(R.id.tv_student_visit);
		tvStudentVisit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectItem selectItem = (SelectItem) v.getTag();
				if (selectItem != null) {
					currentFilter.teachMode = selectItem.type;
					highlightTextItem(v, teachModeTexts);

					StaticLogUtils.logEventWithParam(TeacherFilterActivity.this, "teacher_filter", "teaching_type_click", "value", currentFilter.teachMode + "");

				}
			}
		});
		teachModeTexts.add(tvAllTeachMode);
		teachModeTexts.add(tvTeachModeVisit);
		teachModeTexts.add(tvStudentVisit);

		if (hasSelectType("sex", teacherSelectItems)) {
			TeacherSelectItem teacherSexItem = findSelectItem("sex", teacherSelectItems);
			// Index i goes straight into sexTexts, so the server group must not hold more items
			// than there are views (three here). A larger list would make get(i) throw, and the
			// null check does not guard that. With fewer items, the extra views stay untagged.
			for (int i = 0; i < teacherSexItem.selectItems.size(); i++) {
				SelectItem selectItem = teacherSexItem.selectItems.get(i);
				TextView textView = sexTexts.get(i);
				if (textView != null) {
					textView.setText(selectItem.name);
					textView.setTag(selectItem);
				}
			}
		}
		if (hasSelectType("ageType", teacherSelectItems)) {
			TeacherSelectItem teacherAgeItem = findSelectItem("ageType", teacherSelectItems);
			// Age views receive only the tag; their labels keep the text from the layout, unlike
			// the sex, course-type, certification, distance and teach-mode views, whose text is
			// replaced with the item name.
			for (int i = 0; i < teacherAgeItem.selectItems.size(); i++) {
				SelectItem selectItem = teacherAgeItem.selectItems.get(i);
				TextView textView = ageTexts.get(i);
				if (textView != null) {
					textView.setTag(selectItem);
				}
			}
		}
		if (hasSelectType("courseType", teacherSelectItems)) {
			TeacherSelectItem teacherWayItem = findSelectItem("courseType", teacherSelectItems);
			for (int i = 0; i < teacherWayItem.selectItems.size(); i++) {
				SelectItem selectItem = teacherWayItem.selectItems.get(i);
				TextView textView = wayTexts.get(i);
				if (textView != null) {
					textView.setText(selectItem.name);
					textView.setTag(selectItem);
				}
			}
		}
		if (hasSelectType("authenType", teacherSelectItems)) {
			TeacherSelectItem teacherAuthenItem = findSelectItem("authenType", teacherSelectItems);
			for (int i = 0; i < teacherAuthenItem.selectItems.size(); i++) {
				SelectItem selectItem = teacherAuthenItem.selectItems.get(i);
				TextView textView = certifyTexts.get(i);
				if (textView != null) {
					textView.setText(selectItem.name);
					textView.setTag(selectItem);
				}
			}
		}

		if (hasSelectType("distanceType", teacherSelectItems)) {
			TeacherSelectItem teacherDistanceItem = findSelectItem("distanceType",
					teacherSelectItems);
			for (int i = 0; i < teacherDistanceItem.selectItems.size(); i++) {
				SelectItem selectItem = teacherDistanceItem.selectItems.get(i);
				TextView textView = distanceTexts.get(i);
				if (textView != null) {
					textView.setText(selectItem.name);
					textView.setTag(selectItem);
				}
			}
		}
		if (hasSelectType("teachMode", teacherSelectItems)) {
			TeacherSelectItem teacherTeachModeItem = findSelectItem("teachMode",
					teacherSelectItems);
			for (int i = 0; i < teacherTeachModeItem.selectItems.size(); i++) {
				SelectItem selectItem = teacherTeachModeItem.selectItems.get(i);
				TextView textView = teachModeTexts.get(i);
				if (textView != null) {
					textView.setText(selectItem.name);
					textView.setTag(selectItem);
				}
			}
		}

		if (hasSelectType("orderType", teacherSelectItems)) {
			TeacherSelectItem teacherOrderItem = findSelectItem("orderType",
					teacherSelectItems);
			for (int i = 0; i < teacherOrderItem.selectItems.size(); i++) {
				SelectItem selectItem = teacherOrderItem.selectItems.get(i);
				// Order icons carry only a tag, with no text. Up to five items map to the five
				// icons in the order they were added to orderIcons.
				ImageView imageView = orderIcons.get(i);
				if (imageView != null) {
					imageView.setTag(selectItem);
				}
			}
		}

		// Highlighting runs only for sections that exist, after all tags are set, so
		// selectTextItem can compare each tag's type with the value stored in currentFilter.
		if (hasSelectType("sex", teacherSelectItems)) {
			selectTextItem(currentFilter.sex, sexTexts, sexNormalIcons,
					sexPressIcons);
		}
		if (hasSelectType("ageType", teacherSelectItems)) {
			selectTextItem(currentFilter.ageType, ageTexts, ageNormalIcons,
					agePressIcons);
		}
		if (hasSelectType("courseType", teacherSelectItems)) {
			selectTextItem(currentFilter.courseType, wayTexts, wayNormalIcons,
					wayPressIcons);
		}
		if (hasSelectType("authenType", teacherSelectItems)) {
			selectTextItem(currentFilter.authenType, certifyTexts,
					certifyNormalIcons, certifyPressIcons);
		}
		if (hasSelectType("distanceType", teacherSelectItems)) {
			// Distance and teach mode pass null icon arrays.
			selectTextItem(currentFilter.distanceType, distanceTexts, null, null);
		}
		if (hasSelectType("teachMode", teacherSelectItems)) {
			selectTextItem(currentFilter.teachMode, teachModeTexts, null, null);
		}
		if (hasSelectType("orderType", teacherSelectItems)) {
			selectOrderItem(currentFilter.orderType, orderIcons);
		}

	}

	/**
	 * Walks the views in list order and stops with return at the first one that has no tag, so
	 * views after an untagged one are never checked. A view whose tag type equals selectType is
	 * highlighted through highlightTextItem, which also clears the rest of the group. Example: sex
	 * = 1, with the male view tagged type 1, selects male and deselects the other two. When no tag
	 * matches, no view's selected state is touched.
	 */
	private void selectTextItem(int selectType, List<TextView> selectItemTexts,
			int[] normalIcons, int[] pressIcons) {
		if (selectItemTexts != null) {
			for (TextView textView : selectItemTexts) {
				SelectItem selectItem = (SelectItem) textView.getTag();
				if (selectItem == null) {
					return;
				}
				if (selectItem.type == selectType) {
					highlightTextItem(textView, selectItemTexts);
				}
			}
		}
	}

	/**
	 * Same matching rule as selectTextItem, applied to the order icons: it stops at the first
	 * untagged icon and marks the matching one through highlightOrderIcon.
	 */
	private void selectOrderItem(int selectType, List<ImageView> selectItemTexts) {

		for (ImageView textView : selectItemTexts) {
			SelectItem selectItem = (SelectItem) textView.getTag();
			if (selectItem == null) {
				return;
			}
			if (selectItem.type == selectType) {
				highlightOrderIcon(textView, selectItemTexts);
			}
		}

	}

	/**
	 * Identifies the chosen view by its id, so the icons must have distinct ids. The chosen icon
	 * gets the selected drawable and every other icon gets the unselected one, so exactly one
	 * shows as selected after each call.
	 */
	private void highlightOrderIcon(View view, List<ImageView> imageViews) {
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView textView = imageViews.get(i);
			if (textView.getId() == view.getId()) {
				textView.setImageResource(R.drawable.filter_order_selected);
			} else {
				textView.setImageResource(R.drawable.filter_order_un_selected);
			}
		}
	}

	/**
	 * Single choice within a group: the view whose id matches is set selected and every other view
	 * in the list is cleared. Views with duplicate ids would all be selected together.
	 */
	private void highlightTextItem(View view, List<TextView> textViews) {
		for (int i = 0; i < textViews.size(); i++) {
			TextView textView = textViews.get(i);
			if (textView.getId() == view.getId()) {
				textView.setSelected(true);
			} else {
				textView.setSelected(false);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			if (requestCode == 110) {
				CityVO.Grade grade = (CityVO.Grade) data.getSerializableExtra("grade");
				// Only the grade ID goes into the filter; the name is used just for the label.
				currentFilter.gradeID = grade.gradeID;

				tvGrade.setText(grade.gradeName);
			} else if (requestCode == 0x65) {
				CityVO city = (CityVO) data.getSerializableExtra("city");
				// Picking a city does not reset gradeID or the grade label, so the grade chosen
				// earlier stays in the filter.
				currentFilter.cityID = city.cityID;
				tvCity.setText(city.cityName);
				// Set on any successful city pick, even when the same city is chosen again, and
				// never cleared afterwards.
				cityChanged = true;
			}

		}
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("subjectID", currentFilter.subjectID + "");
		map.put("gradeID", currentFilter.gradeID + "");
		map.put("sex", currentFilter.sex + "");
		map.put("ageType", currentFilter.ageType + "");
		map.put("courseType", currentFilter.courseType + "");
		map.put("authenType", currentFilter.authenType + "");
		map.put("level", currentFilter.level + "");
		map.put("orderType", currentFilter.orderType + "");
		map.put("distanceType", currentFilter.distanceType + "");
		map.put("teachMode", currentFilter.teachMode + "");
		StaticLogUtils.logEventWithMap(TeacherFilterActivity.this, "teacher_filter", "ok_click", map);
		Intent data = new Intent();
		data.putExtra("filter", currentFilter);
		// "changeFilter" uses the same equals comparison as the back handler, so a city or grade
		// edit alone sets it to true.
		if (!originalFilter.equals(currentFilter)) {
			data.putExtra("changeFilter", true);
		} else {
			data.putExtra("changeFilter", false);
		}
		// "changeCity" is reported on its own, so the caller can tell a city change apart from
		// other filter edits.
		data.putExtra("changeCity", cityChanged);
		setResult(RESULT_OK, data);
		finish();
	}

}
