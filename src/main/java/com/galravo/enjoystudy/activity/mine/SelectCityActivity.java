/*
 * Final registration step. It lists the names from the application's global city list, tracks a
 * single selected row, and sends a registration request when the right navigation button is
 * tapped. That request combines the fields carried in from the previous screen with the chosen
 * city's ID. On status 200 it opens RegisterSuccessActivity with the city name and the same
 * parameters, then closes itself. Otherwise it shows the server's message.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.adapter.mine.SelectCityAndGradeAdapter;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class SelectCityActivity extends BaseActivity{
	
	private ListView listView;
	
	private SelectCityAndGradeAdapter cityAdapter;
	
	private RegisterTransmitParamsVO registerParams;//页面传过来的注册参数
	
	private ArrayList<String> cityNames;//要显示在界面上的城市名集合
	
	/**
	 * This one index is used for both cityNames and MyApplication's cities. That works because
	 * cityNames is filled from cities in the same order. If the user never taps a row, the first
	 * city is the one registered.
	 */
	private int selectedIndex = 0;//默认第1个城市被选中
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		
		initView();
	}


	private void initView() {
		setNaviHeadTitle("选择所在城市");
		setNaviRightButton("下一步");
		
		// These registration fields arrive serialized under "registertransmitparams". They are
		// read in registerUser and forwarded unchanged to the success page.
		registerParams = (RegisterTransmitParamsVO) getIntent().getSerializableExtra("registertransmitparams");
		
		//把城市名添加到集合
		cityNames = new ArrayList<String>();
		
		// Position i in cityNames always corresponds to cities.get(i), which lets list positions
		// be used as indexes into cities.
		for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
			cityNames.add(MyApplication.getInstance().cities.get(i).cityName);
		}
		
		listView = (ListView) findViewById(R.id.lv);
		cityAdapter = new SelectCityAndGradeAdapter(this, cityNames, SelectCityAndGradeAdapter.SelectViewType.city, 0);
		listView.setAdapter(cityAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				selectedIndex = position;
				
				// Only the tapped position is marked true. For example, tapping position 2 of four
				// cities leaves the array as [false, false, true, false].
				for (int i = 0; i < cityAdapter.getSelected().length; i++) {
					cityAdapter.getSelected()[i] = position == i ? true : false;
				}
				
				cityAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onRightNaviBtnClick(View v) {
		registerUser(0);
	}
	
	@Override
	protected void updateUi(BaseResult baseResult, int requestType, String url,
			Bundle params, String json, boolean isHttpSuccess) {
		super.updateUi(baseResult, requestType, url, params, json, isHttpSuccess);
		
		try {
			JSONObject jsonObj = new JSONObject(json);
			
			switch (requestType) {
			case 0:
				// The progress bar shown by registerUser is hidden before the status is checked.
				// The JSONException path hides it as well.
				hideProgressBar();
				
				if(jsonObj.optInt("status") == 200) {
					Intent it = new Intent(SelectCityActivity.this, RegisterSuccessActivity.class);
					// The city name is taken from the same selectedIndex that registerUser used to
					// pick cityID, so the name and the ID always match.
					it.putExtra("city", cityNames.get(selectedIndex));
					it.putExtra("registertransmitparams", registerParams);
					startActivity(it);
					
					// finish removes this screen from the back stack once RegisterSuccessActivity
					// has been started.
					finish();
				} else {
					showToast(jsonObj.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			// Unparseable responses end with a generic failure toast rather than the server's
			// message.
			hideProgressBar();
			showToast("注册失败，请重试");
			e.printStackTrace();
		}
	}
	
	//注册用户
	protected void registerUser(int requestType) {
		// Builds the registration parameters from registerParams plus the ID of the city at
		// selectedIndex. Only request type 0 does anything, and it is sent without the auth id.
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		
		String url;
		
		switch (requestType) {
		case 0:
			showProgressBar();
			bundle.putString("json_prefixphone", registerParams.phonenumber);
			bundle.putString("json_prefixpassword1", registerParams.password1);
			bundle.putString("json_prefixpassword2", registerParams.password2);
			// couponCode is left out of the parameters whenever StringUtil.isEmpty reports it
			// empty.
			if(!StringUtil.isEmpty(registerParams.couponCode))
			    bundle.putString("json_prefixcouponCode", registerParams.couponCode);
			bundle.putString("json_prefixregcode", registerParams.regcode);
			bundle.putInt("json_prefixcityID", MyApplication.getInstance().cities.get(selectedIndex).cityID);
			url = host + "/v3/student/user/register";
			request.setNeedAttachedAuthId(false);
			// Registration is POSTed, its json_prefix values in the JSON body.
			request.requestGet(url, 0, bundle, null, handler);
			break;
		}
	}
}
