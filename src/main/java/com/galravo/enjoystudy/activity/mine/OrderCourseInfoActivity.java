/*
 * Shows the lesson schedule of one order: a header with total and finished hours, one list row per
 * scheduled lesson, and a closing row for hours not yet scheduled. onCreate requests the data
 * once, using the order number from the launching intent. updateUi parses the reply into
 * CourseItem rows held in courseItems, which CourseAdapter renders. Pull-to-refresh is turned off,
 * so that single request is the only source of rows.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

/**
 * 课程安排
 */
public class OrderCourseInfoActivity extends BaseActivity{

	private PullListView listView;
	private TextView finishCourseView;
	private boolean hasMore;
	private CourseAdapter courseAdapter;
	/**
	 * Backs the adapter; rows are only appended, never cleared.
	 */
	private ArrayList<CourseItem> courseItems = new ArrayList<CourseItem>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_course_info);
		finishCourseView = (TextView) findViewById(R.id.tvFinishCourse);
		listView = (PullListView) findViewById(R.id.lv);
		courseAdapter = new CourseAdapter(this, courseItems);
		listView.setAdapter(courseAdapter);
		// Shows the progress bar and sends the request; updateUi hides the bar when the reply
		// arrives.
		loadCourseInfo(1);
        setNaviHeadTitle("课程安排");
		listView.setPullRefreshEnable(false);
	}

    @Override
    public void onLeftNaviBtnClick(View v) {
        try {
            StaticLogUtils.logPageEvent(this,"user_order_detail","course_info_close_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLeftNaviBtnClick(v);
    }

    public void loadCourseInfo(int requestType)
	{
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType){
		case 1:
			showProgressBar();
			// The order number comes from the intent extra "orderNo", and the request is sent
			// without the auth id attached.
			bundle.putString("orderNo", getIntent().getStringExtra("orderNo"));
			String url = host + "/v3/student/course/ordercourseinfo";
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, requestType, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	public void stopRefreshing()
	{ 
        // Resets the pull list's refresh and load-more state; hasMore is never assigned in this
        // class, so false is passed.
        listView.stopRefresh();
        listView.stopLoadMore();  
        listView.setRefreshTime("刚刚");
        listView.notifyLoadMore(hasMore);
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle,
			String jsonResult, boolean fromCache)
	{
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		// Stops when the activity is finishing, so no views are updated after it closes.
		if (this == null || isFinishing())
		{
			return;
		}
		hideProgressBar();
		JSONObject json;
		try
		{
			json = new JSONObject(jsonResult);
			switch (flag)
			{
			case 1:
				int status = json.optInt("status");
				if (status == 200)
				{
					JSONObject jsonData = json.optJSONObject("data");
					if (jsonData == null){
						showToast(json.optString("message"));
					}else{
						// optDouble yields a double, so hours print with a decimal, e.g. totalHour
						// 12 and finishHour 4 show "共12.0小时,已上课4.0小时".
						finishCourseView.setText("共" + jsonData.optDouble("totalHour") + "小时," + "已上课"
								+ jsonData.optDouble("finishHour") + "小时");
						JSONArray js = jsonData.optJSONArray("courseList");
                        // A missing courseList gives null and skips the loop; each row joins date,
                        // time range and status text with six spaces.
                        for (int i = 0; js != null && i < js.length(); i++)
                        {
                            JSONObject jobj = js.optJSONObject(i);
                            CourseItem courseInfo = new CourseItem();
                            courseInfo.text = jobj.optString("courseDate") + "      " + jobj.optString("timeRegion")
                                    + "      " + jobj.optString("statusText");
                            courseInfo.status = jobj.optInt("status");
                            courseItems.add(courseInfo);
                        }
						// The summary row is added even when there are no lessons; its status
						// stays 0, so it gets the font_gray5 color.
						CourseItem courseInfo = new CourseItem();
						courseInfo.text = "还有" + jsonData.optDouble("noArrangeHour") + "小时待老师排课";
						courseItems.add(courseInfo);
						courseAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					showToast(json.optString("message"));
				}
				break;
			default:
				break;
			}
		}
		catch (JSONException e)
		{
			// A body that fails to parse only resets the list's refresh state; no toast is shown.
			stopRefreshing();
			e.printStackTrace();
		}

	}

	public class CourseAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<CourseItem> items;

		public CourseAdapter(Context context, ArrayList<CourseItem> listItems) {
			this.context = context;
			this.items = listItems;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Log.e("method","getView");
			ViewHolder listItemView = null;
			// Reuses convertView when one is given, fetching its TextView from the ViewHolder tag
			// instead of inflating again.
			if (convertView == null)
			{
				convertView = View.inflate(context, R.layout.item_order_course, null);
				listItemView = new ViewHolder();
                listItemView.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				listItemView.titleView.setGravity(Gravity.CENTER);
				convertView.setTag(listItemView);
			}
			else
			{
				listItemView = (ViewHolder) convertView.getTag();
			}
			// status 3 is shown in a different color
			if (items.get(position).status == 3){
				listItemView.titleView.setTextColor(getResources().getColor(R.color.color_cc));
			}else{
				listItemView.titleView.setTextColor(getResources().getColor(R.color.font_gray5));
			}
			listItemView.titleView.setText(items.get(position).text);
			return convertView;
		}

		public final class ViewHolder
		{
			public TextView titleView;
		}
	}

	/**
	 * One display row: text is shown as-is, and status comes from the server, where 3 selects
	 * color_cc.
	 */
	class CourseItem
	{
		String text;
		int status;
	}

}
