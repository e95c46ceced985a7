/*
 * Lets the user pick a bank-account city and district from an expandable list built on the city
 * list and district map held in static MyApplication fields. Cities are the groups and districts
 * the children. The district map is looked up by group position, so it must hold a list for every
 * index of the city list. Tapping a district returns "city-district" text plus both ids with
 * result code 0 and closes the screen.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BankCityVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseBankCityActivity extends BaseActivity {

	private ExpandableListView cityListView;
	private BankCityAdapter adapter;
	/**
	 * These are the same objects MyApplication holds, not copies. The adapter reads them directly,
	 * so they must be filled before this screen opens.
	 */
	private List<BankCityVO> cities = MyApplication.bankCities;
	private Map<Integer, List<BankCityVO>> districtsByCity = MyApplication.bankDistricts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosebankcity);
		initView();
	}

	private void initView() {
		setNaviHeadTitle("开户所在城市");
		cityListView = (ExpandableListView) findViewById(R.id.choosebankcity_cityListView);
		// The default indicator is removed because getGroupView draws its own up or down arrow.
		cityListView.setGroupIndicator(null);
		cityListView.setDivider(null);
		cityListView.setCacheColorHint(Color.WHITE);
		cityListView.setSelector(android.R.color.transparent);
		adapter = new BankCityAdapter(cities, districtsByCity);
		cityListView.setAdapter(adapter);
		cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				// Returning false lets the list expand or collapse the group as usual.
				return false;
			}
		});

		cityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				// Joins the city and district names with a dash, for example Hangzhou and Xihu
				// give "Hangzhou-Xihu".
				intent.putExtra("city", cities.get(groupPosition).name + "-"
						+ districtsByCity.get(groupPosition).get(childPosition).name);
				// The caller tells this result apart by code 0; the city and district ids go into
				// the same intent.
				setResult(0, intent);
				intent.putExtra("cityID", cities.get(groupPosition).id);//添加市级ID
				intent.putExtra("districtID", districtsByCity.get(groupPosition).get(childPosition).id);//添加区县级ID
				finish();
				return false;
			}
		});
	}

	class BankCityAdapter extends BaseExpandableListAdapter {

		List<BankCityVO> cities = new ArrayList<BankCityVO>();
		/**
		 * These empty collections are replaced in the constructor.
		 */
		Map<Integer, List<BankCityVO>> districtsByCity = new HashMap<Integer, List<BankCityVO>>();

		public BankCityAdapter(List<BankCityVO> parentlist,
							   Map<Integer, List<BankCityVO>> childlist) {
			cities = parentlist;
			districtsByCity = childlist;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return districtsByCity.get(groupPosition).get(childPosition).name;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child and group ids are plain positions, the values hasStableIds reports as stable.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The group position is boxed to an Integer key, so the map's keys must run 0 to n-1
			// in city-list order.
			return districtsByCity.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(
					ChooseBankCityActivity.this).inflate(
					R.layout.choosebankcity_listview_style2, null);
			TextView textView = (TextView) ll.findViewById(R.id.text);
			textView.setText(getChild(groupPosition, childPosition).toString());
			return ll;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cities.get(groupPosition).name;
		}

		@Override
		public int getGroupCount() {
			return cities.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(
					ChooseBankCityActivity.this).inflate(
					R.layout.choosebankcity_listview_style, null);

			TextView textView = (TextView) ll.findViewById(R.id.text);
			ImageView imageView = (ImageView) ll.findViewById(R.id.image);

			// The arrow follows the expanded state: up when open, down when closed.
			if (isExpanded) {
				imageView.setImageResource(R.drawable.i_up);
			} else {
				imageView.setImageResource(R.drawable.i_down);
			}
			textView.setText(getGroup(groupPosition).toString());
			return ll;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

}
