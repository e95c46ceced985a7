/*
 * Hosts ContactsListFragment in the R.id.flCommentList container and puts an add-friend button in
 * the navigation bar. onCreate creates the fragment and keeps it in contactFragment, which the
 * other methods check before use. The right button opens NewContactsActivity and logs a page
 * event, and ccmupdate forwards to the fragment's onRequestFailed.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.ContactsListFragment;
import unnamed.StaticLogUtils;

public class ContactListActivity extends BaseActivity {
	
	ContactsListFragment contactFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlist);

		initNavi();
		addContactFragment();
	}
	
	public void initNavi(){
		setNaviHeadTitle("联系人");
		setNaviRightButton(R.drawable.icon_new_contactor,"添加朋友");
	};
	
	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		
		// Nothing happens on this click until addContactFragment has set the fragment.
		if(contactFragment != null){
			Intent i = new Intent();
			i.setClass(ContactListActivity.this, NewContactsActivity.class);
			startActivity(i);
			StaticLogUtils.logPageEvent(ContactListActivity.this, "contacts", "search_new_click");
		}
		
	}
	
	private void addContactFragment(){
		FragmentManager fm = getFragmentManager();
		contactFragment = new ContactsListFragment();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes any fragment already in the container, and the tag lets
		// findFragmentByTag locate this one.
		transaction.replace(R.id.flCommentList, contactFragment, "ContactListActivity");
		transaction.commit();
	}
	
	@Override
	public void ccmupdate(){
		if(contactFragment!=null){
			contactFragment.onRequestFailed();
		}
	}
	
	@Override
	public void onLeftNaviBtnClick(View v) {
		super.onLeftNaviBtnClick(v);
		// The back event is logged after the base class has handled the click.
		StaticLogUtils.logPageEvent(ContactListActivity.this, "contacts", "back_click");
	}
}
