/*
 * Picker that lists either one city's grades or all cities held by MyApplication, with the mode
 * taken from the "selectType" extra ("grade", "recommend", "city" or "checkCity"). The "city" and
 * "grade" modes return the picked object through setResult, and "recommend" returns a grade the
 * same way. "checkCity" saves the city to preferences, updates the app's current city, opens the
 * main tab and broadcasts the change. When IS_LOCATION_EXTRA is true, the location callbacks fill
 * a located-city row that can be tapped. In "checkCity" mode with no cached city, back navigation
 * is blocked, so a city must be picked.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.adapter.mine.SelectCityAndGradeAdapter;
import com.galravo.enjoystudy.base.BaseLocationActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.PrefsUtils;
import unnamed.StaticLogUtils;

public class SettingSelectGradeAndCityActivity extends BaseLocationActivity {
    /**
     * Intent extra key read into autoLocate, which controls whether the located-city row is shown.
     */
    public static String IS_LOCATION_EXTRA = "isLocation";
    private ListView cityGradeListView;
    private SelectCityAndGradeAdapter cityGradeAdapter;
    private ArrayList<String> itemNames;
    private String locationCity;
    private boolean locationCityOpened;
    private CityVO selectedCity;
    private String selectType;
    /**
     * Index of the last tapped row, which is also an index into selectedCity.grades or
     * MyApplication's cities. It stays 0 until a row is tapped.
     */
    private int selectedPosition = 0; //被选中年级的索引值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is in place for anything the base class does
        // during its own onCreate.
        autoLocate = getIntent().getBooleanExtra(IS_LOCATION_EXTRA, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gradeandcity);
        this.setNaviLeftButton(R.drawable.back_icon);
        ensureLocation();
    }

    @Override
    public void onLeftNaviBtnClick(View view) {
        try {
            // The try also catches an exception from a missing selectType, so the super call still
            // runs.
            if (selectType.equals("grade")) {
                StaticLogUtils.logPageEvent(this, "user_center_information_grade", "back_click");
            } else if (selectType.equals("city")) {
                StaticLogUtils.logPageEvent(this, "user_center_information_city", "back_click");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLeftNaviBtnClick(view);
    }

    @Override
    protected void setLocation(BDLocation location) {
        super.setLocation(location);
        // Updates are skipped once the activity is finishing.
        if (this == null || isFinishing()) {
            return;
        }
        locationCity = location.getCity();
        // Falls back to the full address string when no city name is given.
        if (TextUtils.isEmpty(locationCity)) {
            locationCity = location.getAddrStr();
        }
        if (TextUtils.isEmpty(locationCity)) {
            ((TextView) findViewById(R.id.tvCityLocation)).setText("定位失败");
        } else {
            final TextView tv = (TextView) findViewById(R.id.tvCityLocation);
            // Only a city known to MyApplication becomes tappable and shown in color_33. Any other
            // city gets the "(未开通)" suffix and no click listener.
            locationCityOpened = MyApplication.getInstance().hasCity(locationCity);
            if (locationCityOpened) {
                tv.setTextColor(getResources().getColor(R.color.color_33));
                tv.setText(locationCity);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The CityVO is looked up by the displayed name, which is the located city
                        // name at this point.
                        saveCityAndFinish(MyApplication.getInstance().findCity(tv.getText().toString()));
                    }
                });
            } else {
                tv.setText(locationCity + "(未开通)");
            }
        }
    }

    @Override
    protected void onLocationTimeout() {
        super.onLocationTimeout();
        ((TextView) findViewById(R.id.tvCityLocation)).setText("定位失败");
    }

    private void ensureLocation() {
        if (autoLocate) {
            findViewById(R.id.llLocationCity).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llLocationCity).setVisibility(View.GONE);
        }
        // The extra must be present, since the equals calls below dereference it.
        selectType = getIntent().getStringExtra("selectType");
        // With no cached city the cached cityID is 0, and the left button set in onCreate is
        // replaced by setNaviLeftButton(-1). onBackPressed applies the same test.
        if (selectType.equals("checkCity")) {
            CityVO cityCheck = new CityVO(PrefsUtils.getString(this, "city_check_cache"));
            //并且本地没有存储
            if (cityCheck.cityID == 0) {
                setNaviLeftButton(-1);
            }
        }
        String selectContent = getIntent().getStringExtra("selectContent");
        // The city is found by matching the "city" extra. If none matches, the first city is used,
        // which requires a non-empty list. Grade names are added in order, so row i is
        // selectedCity.grades index i.
        if (selectType.equals("grade") || selectType.equals("recommend")) {
            String city = getIntent().getStringExtra("city");
            findViewById(R.id.rl_title).setVisibility(View.GONE);
            setNaviHeadTitle("学生年级");
            itemNames = new ArrayList<String>();
            for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
                if (MyApplication.getInstance().cities.get(i).cityName.equals(city)) {
                    selectedCity = MyApplication.getInstance().cities.get(i);
                    break;
                }
            }
            if (selectedCity == null) {
                selectedCity = MyApplication.getInstance().cities.get(0);
            }
            for (int i = 0; i < selectedCity.grades.size(); i++) {
                itemNames.add(selectedCity.grades.get(i).gradeName);
            }
        } else if (selectType.equals("city") || selectType.equals("checkCity")) {
            findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
            setNaviHeadTitle("所在城市");
            itemNames = new ArrayList<String>();
            ArrayList<CityVO> cities = MyApplication.getInstance().cities;
            for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
                itemNames.add(MyApplication.getInstance().cities.get(i).cityName);
            }
        }
        cityGradeListView = (ListView) findViewById(R.id.lv);
        // indexOf returns -1 when the current content is not in the list. The grade view type is
        // passed in every mode.
        cityGradeAdapter = new SelectCityAndGradeAdapter(this, itemNames, SelectCityAndGradeAdapter.SelectViewType.grade, itemNames.indexOf(selectContent));
        if (selectType.equals("checkCity")) {
            // Check boxes are hidden in "checkCity" mode.
            cityGradeAdapter.showCheckBox = false;
        }
        cityGradeListView.setAdapter(cityGradeAdapter);

        cityGradeAdapter.setOnItemClickListener(new SelectCityAndGradeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                selectedPosition = position;
                if (selectType.equals("city")) {
                    try {
                        StaticLogUtils.logEventWithParam(SettingSelectGradeAndCityActivity.this, "user_center_information_city", "open_city_click", "value",
                                MyApplication.getInstance().cities.get(position).cityID + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent data = new Intent();
                    data.putExtra("city", MyApplication.getInstance().cities.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                } else if (selectType.equals("grade")) {
                    try {
                        StaticLogUtils.logEventWithParam(SettingSelectGradeAndCityActivity.this, "user_center_information_grade", "grade_click", "value",
                                selectedCity.grades.get(position).gradeID + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent data = new Intent();
                    data.putExtra("grade", selectedCity.grades.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                } else if (selectType.equals("checkCity")) {
                    saveCityAndFinish(MyApplication.getInstance().cities.get(position));
                } else if (selectType.equals("recommend")) {
                    // selectedPosition was just set to position, so this returns the tapped grade.
                    setResult(RESULT_OK, new Intent().putExtra("grade", selectedCity.grades.get(selectedPosition)));
                    finish();
                }
            }
        });

    }

    @Override
    public boolean isTranslucentEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        String curSelectType = intent.getStringExtra("selectType");
        // In "checkCity" mode the press is ignored until a city with a non-zero cityID has been
        // cached. Every other mode goes back normally.
        if (curSelectType.equals("checkCity")) {
            CityVO cityCheck = new CityVO(PrefsUtils.getString(this, "city_check_cache"));
            if (cityCheck.cityID != 0) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void saveCityAndFinish(CityVO city) {
        // The city is stored as JSON, then the app-wide city is set through findCity by name.
        // After that the activity finishes, the main tab opens, and a broadcast asks listeners to
        // refresh with a progress indicator.
        PrefsUtils.putCircleString(SettingSelectGradeAndCityActivity.this, "city_check_cache", city.toJson());
        MyApplication.getInstance().city = MyApplication.getInstance().findCity(city.cityName);
        finish();
        ActivityLauncher.openMainTab(SettingSelectGradeAndCityActivity.this);
        sendBroadcast(new Intent("updatae_data_by_city_change").putExtra("isShowProgress", true));
    }

    @Override
    protected void updateUi(BaseResult result, int resultCode, String msg, Bundle bundle, String resultJson,
                            boolean isLoadFromCache) {
        super.updateUi(result, resultCode, msg, bundle, resultJson,
                isLoadFromCache);
        try {
            // The progress bar is hidden before parsing, so it disappears even if parsing throws.
            hideProgressBar();
            JSONObject jsonObject = new JSONObject(resultJson);
            // A 200 reply returns the name at selectedPosition under "contentText". If row 2 was
            // tapped, that is itemNames.get(2). On any other status the server's message is shown
            // and the screen stays open.
            if (jsonObject.optInt("status") == 200) {
                setResult(RESULT_OK, new Intent().putExtra("contentText",
                        itemNames.get(selectedPosition)));
                finish();
            } else {
                showToast(jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
