/*
 * Shows the user's coupons. On create it binds an empty list to the ListView's adapter and sends a
 * coupon-list request. updateUi parses the response into that same list and then either refreshes
 * the adapter or inflates an empty-state stub. It also broadcasts how many coupons have status 1.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CouponVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CouponAdapter;
import unnamed.RequestNetworkProxy;

public class SaleTicketActivity extends BaseActivity {
	private ListView listView;
	
	private ArrayList<CouponVO> coupons;
	
	private CouponAdapter couponAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_ticket);
		initView();
	}

	private void initView() {
		setNaviHeadTitle("优惠券");
		listView = (ListView) findViewById(R.id.lv);
		// updateUi clears and refills this same list object instead of assigning a new one, and
		// then calls notifyDataSetChanged on the adapter.
		coupons = new ArrayList<CouponVO>();
		couponAdapter = new CouponAdapter(this, coupons);
		listView.setAdapter(couponAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

			}
		});
		// Request type 0 is the only case that loadCoupons handles, and it is also the only case
		// that updateUi handles.
		loadCoupons(0);
	}

	/**
	 * Any requestType other than 0 builds no URL and sends nothing. Case 0 posts the shared params
	 * bundle without attaching the auth id.
	 */
	protected void loadCoupons(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Handler handler = getDefaultNetworkHandler();
		String url;
		Bundle bundle = getParamsBundle();
		switch (requestType) {
		case 0:
			url = host + "/v3/student/coupon/list";
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 0, bundle, null, handler);
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestType,
			String url, Bundle params, String json, boolean isHttpSuccess) {
		super.updateUi(baseResult, requestType, url, params, json,
				isHttpSuccess);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			switch (requestType) {
			case 0:
				// Responses whose status is not 200 leave the list and the views unchanged.
				if (jsonObj.optInt("status") == 200) {
					// Clearing first means a repeated response replaces the old entries instead of
					// adding duplicates.
					coupons.clear();
					JSONArray couponArray = jsonObj.optJSONObject("data").optJSONArray(
							"couponList");
					for (int i = 0; i < couponArray.length(); i++) {
						coupons.add(CouponVO
								.buildFromJson(couponArray.optJSONObject(i)));
					}
					// An empty result inflates the empty-state stub instead of refreshing the
					// adapter.
					if (coupons.size() == 0) {
						((ViewStub) findViewById(R.id.empty)).inflate();
					} else {
						couponAdapter.notifyDataSetChanged();
					}
					// For example, coupons with statuses 1, 2 and 1 give a count of 2. That count
					// is sent as the string "2" under "content", with send_type 11.
					int couponCount = 0;
					for (int i = 0; i < coupons.size(); i++)
						if (coupons.get(i).status == 1)
							couponCount++;
					sendBroadcast(new Intent("intent.action.update_userdata").putExtra(
							"content", String.valueOf(couponCount)).putExtra(
							"send_type", 11));

				}
				break;

			}

		} catch (JSONException e) {
			// Malformed JSON is only printed, and the list keeps its previous contents.
			e.printStackTrace();
		}
	}

}
