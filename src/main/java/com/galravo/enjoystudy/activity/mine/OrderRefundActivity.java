/*
 * Hosts the refund screen: reads orderNo from the launching Intent, passes it to a new
 * RefundFragment as the "orderNo" argument and places that fragment in R.id.content. Both the
 * navigation close button and the system back key pop the fragment back stack when it has entries.
 * They finish the activity only when the stack is empty, so stacked fragments are unwound one step
 * at a time.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.RefundFragment;

/**
 * 课程退款Activity
 */
public class OrderRefundActivity extends BaseActivity implements
		View.OnClickListener {

	private String orderNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderNo = getIntent().getStringExtra("orderNo");
		setContentView(R.layout.activity_course_withdraw);
		setNaviLeftButton(R.drawable.back_icon);
		
		FragmentManager fragmentManager = getFragmentManager();//获取fragment管理
		
		RefundFragment  orderRefundFragment=new RefundFragment ();
		
		  Bundle bundle=new Bundle();
	      bundle.putString("orderNo", orderNo);
	      orderRefundFragment.setArguments(bundle);
		
		// The first fragment is added without addToBackStack, so it is the base that the back
		// handling never pops.
		fragmentManager.beginTransaction().replace(R.id.content, orderRefundFragment, RefundFragment.class.getSimpleName()).commit();
		//设置导航条关闭按钮
		setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					OrderRefundActivity.this.finish();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {

	}

	  @Override
	  public void onBackPressed() {
		 if (getFragmentManager().getBackStackEntryCount() == 0) {
        	super.onBackPressed();
         } else {
             getFragmentManager().popBackStack();
         }
	 }

}
