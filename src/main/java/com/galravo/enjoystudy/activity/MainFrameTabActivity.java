package com.galravo.enjoystudy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.message.MessageActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.widget.SlidingTabLayout;

import unnamed.MainPagerAdapter;

/**
 * 主界面: the five pages of MainPagerAdapter with the tab strip under them. Other screens choose
 * the page through the intent extras read in showRequestedPage, or through the
 * action.maintab.choose and ACTION_CHANGE_TO_TEACHER_LIST broadcasts.
 */
public class MainFrameTabActivity extends BaseActivity {

	/** Pages of MainPagerAdapter that callers ask for by name. */
	private static final int HOMEFRAGMENT = 0;
	private static final int CIRCLEFRAGMENT = 2;
	private static final int COURSEFRAGMENT = 3;

	private ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	private View circleRedPoint;
	private View messageEntry;

	private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.maintab.choose".equals(intent.getAction())) {
				selectCurrentPage(intent.getIntExtra("tabIndex", currentPageIndex));
			} else if ("ACTION_CHANGE_TO_TEACHER_LIST".equals(intent.getAction())) {
				// "找老师" buttons lead to the teacher home page.
				selectCurrentPage(HOMEFRAGMENT);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_frame_tab);
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		circleRedPoint = findViewById(R.id.iv_circle_red_point);
		// The 消息 page holds the web portal; the conversation list opens from the entry shown with it.
		messageEntry = findViewById(R.id.tv_message_entry);
		messageEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainFrameTabActivity.this, MessageActivity.class));
			}
		});
		pagerAdapter = new MainPagerAdapter(getFragmentManager());
		// All five pages stay alive, so switching tabs does not reload them.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectCurrentPage(position);
			}
		});
		SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.main_tabs);
		tabLayout.setViewPager(viewPager);

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.maintab.choose");
		filter.addAction("ACTION_CHANGE_TO_TEACHER_LIST");
		registerReceiver(tabReceiver, filter);

		showRequestedPage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showRequestedPage(intent);
	}

	/**
	 * showPage gives the page index; the CIRCLEFRAGMENT, ACTION_CHANGE_TO_TEACHER_LIST and
	 * showWhichTag extras name a page instead. Without any of them the current page stays.
	 */
	private void showRequestedPage(Intent intent) {
		int page = intent.getIntExtra("showPage", -1);
		if (intent.hasExtra("CIRCLEFRAGMENT")) {
			page = CIRCLEFRAGMENT;
		} else if (intent.hasExtra("ACTION_CHANGE_TO_TEACHER_LIST")) {
			page = HOMEFRAGMENT;
		} else if ("tagCouseWaiter".equals(intent.getStringExtra("showWhichTag"))) {
			page = COURSEFRAGMENT;
		}
		if (page >= 0 && page < pagerAdapter.getCount()) {
			selectCurrentPage(page);
		}
	}

	@Override
	public void selectCurrentPage(int index) {
		super.selectCurrentPage(index);
		if (viewPager.getCurrentItem() != index) {
			viewPager.setCurrentItem(index, false);
		}
		messageEntry.setVisibility(index == MESSAGEFRAGMENT ? View.VISIBLE : View.GONE);
		if (index == CIRCLEFRAGMENT) {
			// The circle page loads on this broadcast; posted so that a page still being added hears it.
			viewPager.post(new Runnable() {
				@Override
				public void run() {
					sendBroadcast(new Intent("INTENT_ACTION_UPDATE_DATA_CIRCLE_HOME"));
				}
			});
		}
	}

	/**
	 * The red point over the circle tab, set from the circle page's new-content flag.
	 */
	public void setCircleRedPointVisible(boolean visible) {
		circleRedPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs the city check again after the grade or city changed: the checked city is read back
	 * into the application, and without one the city list opens.
	 */
	public void ensureLocation() {
		hasCheckCity();
	}

	public void setTranslucentStatus(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(tabReceiver);
		super.onDestroy();
	}
}
