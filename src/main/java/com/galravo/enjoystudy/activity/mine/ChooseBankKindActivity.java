/*
 * Shows the bank list held in MyApplication.banks and returns the tapped bank to the caller. Pull
 * refresh, pull load and auto load are all switched off, so the list shows only what is already in
 * memory. A tap returns the BankVO under the extra "bank" with result code 3 and closes the
 * screen.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BankVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import unnamed.BankListAdapter;

public class ChooseBankKindActivity extends BaseActivity{
	
	private PullListView listView;
	private BankListAdapter adapter;
	private ArrayList<BankVO> banks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_kind_city_list);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		setNaviHeadTitle("选择开户行");
		banks = MyApplication.banks;
		listView = (PullListView) findViewById(R.id.listView);
		
		adapter = new BankListAdapter(this, banks);
		
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.supportAutoLoad(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// The item comes from the adapter. Putting a BankVO into an intent requires it to
				// be Serializable or Parcelable, and result code 3 lets the caller tell this
				// result apart from the city picker's code 0.
				BankVO bvo = (BankVO) adapterView.getItemAtPosition(position);
				if (bvo != null && bvo instanceof BankVO) {
					Intent intent = new Intent();
					intent.putExtra("bank", bvo);
					setResult(3, intent);
					finish();
				}
			}
		});
		
	}
	
}
