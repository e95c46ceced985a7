/*
 * Base fragment that hosts a ViewPager of tab pages, with an optional top view holding a
 * PagerSlidingTabStrip and an optional radio-group tab bar in the navigation bar. The root view is
 * inflated once and reused, and when it is reused, initPages skips setup once. Fresh setup creates
 * every page up front, then configures the pager, navigation bar and top bar. Pager wiring is
 * posted to a Handler, so it runs after initTopBar has set tabStrip. Page selections from both the
 * pager and the tab strip go through one listener to onPageChanged.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galravo.enjoystudy.widget.PagerSlidingTabStrip;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPage的fragment
 *
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

	public ViewPager viewPager;
	protected View rootView;

	protected View topView;

	protected PagerSlidingTabStrip tabStrip;

	/**
	 * Set when onCreateView returns the kept view, and cleared by initPages after it skips setup
	 * once.
	 */
	private boolean isViewReused;

	protected String getNaviTitle() {
		return null;
	}

	protected abstract int getLayoutResId();

	protected String[] getTabTitles() {
		return null;
	}

	protected int getTabCount() {
		return 2;
	}

	protected abstract BaseFragment createPage(int position);

	protected abstract ViewPager createViewPager();

	public class TabPagerAdapter extends BaseFragmentPagerAdapter {
		/**
		 * Titles are read once, when the adapter is built, and getPageTitle indexes them by page
		 * position.
		 */
		String[] titles = getTabTitles();

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return getTabCount();
		}

		@Override
		public Fragment getItem(int position) {
			return getPageFragment(position);
		}

		private Fragment getPageFragment(int position) {

			// initFragments fills every slot, so a page is created here only for a null slot, and
			// the new page then replaces that slot.
			BaseFragment fragment = fragments.get(position);
			if (fragment == null) {
				fragment = createPage(position);
				fragments.set(position, fragment);
			}
			return fragment;
		}
	}

	protected View createTopView() {

		return null;
	}

	/**
	 * This and setTabTitles need initTopBar to have found a tab strip.
	 */
	protected void setTabTextColor(int textColor) {
		tabStrip.setTextColor(textColor);
	}

	public void setTabTitles(String[] titles) {
		tabStrip.updateTagText(titles);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil2.debug("BaseViewpagerFragement", "onCreateView mView:" + rootView);
		if (this.rootView != null) {
			isViewReused = true;
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

			return rootView;
		}

		rootView = View.inflate(getActivity(), getLayoutResId(), null);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initPages();

	}


	protected void initPages() {

		if (isViewReused) {
			isViewReused = false;
		} else {
			initFragments();
			initViewPager();
			initNaviBar();
			initOptions();
			initTopBar();
			initExtras();
		}
	}

	private void initExtras() {
	}

	private void initOptions() {
	}

	protected void initTopBar() {
		topView = createTopView();

		if (topView != null) {
			LinearLayout ll_top = (LinearLayout) getView().findViewById(R.id.ll_top);
			ll_top.removeAllViews();
			ll_top.addView(topView);
			ll_top.setVisibility(View.VISIBLE);
		}

		// tabStrip stays null when there is no top view or no tabs child, and the posted pager
		// wiring then skips it.
		tabStrip = topView != null ? (PagerSlidingTabStrip) topView.findViewById(R.id.tabs) : null;
		if (tabStrip != null) {
			tabStrip.setShowCount(getTabCount());
		}
	}

	protected void onPagesReady() {

	}


	protected void initViewPager() {
		viewPager = createViewPager();

		viewPager.setVisibility(View.VISIBLE);

		viewPager.removeAllViews();

		// Posted to the main-thread queue, so it runs after initPages returns, by which time
		// initTopBar has set tabStrip; the activity check covers a fragment that detached in
		// between.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (getActivity() != null) {
					pagerAdapter = new TabPagerAdapter(getActivity().getFragmentManager());

					viewPager.setAdapter(pagerAdapter);

					viewPager.setOnPageChangeListener(pageChangeListener);
					viewPager.setCurrentItem(0);

					// Runs after the adapter is set and page 0 is selected.
					onPagesReady();

					if (tabStrip != null) {
						tabStrip.setOnPageChangeListener(pageChangeListener);
						tabStrip.setViewPager(viewPager);
					}
				}
			}
		});
	}


	private TabPagerAdapter pagerAdapter;

	protected List<BaseFragment> fragments;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

			onPageChanged(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private void initFragments() {
		fragments = new ArrayList<>();
		// Every page is created eagerly, one per tab count.
		for (int i = 0; i < getTabCount(); i++) {
			BaseFragment guideFragment = createPage(i);
			fragments.add(guideFragment);
		}
	}

	private void initNaviBar() {
		if (TextUtils.isEmpty(getNaviTitle())) {
			getView().findViewById(R.id.naviBar).setVisibility(View.GONE);
		} else {
			setNaviHeadTitle(getNaviTitle());
		}
	}

	private void updateTabStyle(int defaultChecked) {
		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.navi_rg);
		// Only 0 and 1 change the style, swapping the background drawable and the text colors of
		// the first two buttons; other values leave the style as it is.
		if (defaultChecked == 0) {
			rg.setBackgroundResource(R.drawable.check_tab_left);
			((RadioButton) rg.getChildAt(0)).setTextColor(getResources()
					.getColor(R.color.font_blue));
			((RadioButton) rg.getChildAt(1)).setTextColor(getResources()
					.getColor(R.color.white));
		} else if (defaultChecked == 1) {
			rg.setBackgroundResource(R.drawable.check_tab_right);
			((RadioButton) rg.getChildAt(0)).setTextColor(getResources()
					.getColor(R.color.white));
			((RadioButton) rg.getChildAt(1)).setTextColor(getResources()
					.getColor(R.color.font_blue));
		}
	}

	@Override
	public void setNaviTabItems(String[] titles, int defaultChecked) {
		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.navi_rg);

		if (rg != null) {
			int len = titles.length;

			for (int i = 0; i < len; i++) {
				// Each title gets an inflated radio button whose tag is its index and whose id is
				// offset by that index, so ids differ within the group; equal weights split the
				// width.
				RadioButton rb = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.item_radio_btn_teacher, null);
				rb.setText(titles[i]);
				rb.setTag(i);
				rb.setId(0xFFFFFF + i);

				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
				rb.setLayoutParams(lp);
				rg.addView(rb);
			}
		}


		// defaultChecked must be a valid child index; the default button is checked and reported
		// before the listener is attached.
		if (rg.getChildCount() > 0) {
			RadioButton rb = (RadioButton) rg.getChildAt(defaultChecked);
			rb.setChecked(true);
			onNaviTabItemClicked(rb);
		}


		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Looks up the checked button by its id and passes it to onNaviTabItemClicked.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) getView().findViewById(radioButtonId);

				onNaviTabItemClicked(rb);
			}

		});

		updateTabStyle(defaultChecked);
	}

	@Override
	public void setNaviTabItemCheck(int defaultChecked) {
		updateTabStyle(defaultChecked);
		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.navi_rg);
		if (rg != null && rg.getChildCount() > 0) {
			RadioButton rb = (RadioButton) rg.getChildAt(defaultChecked);
			rb.setChecked(true);
			onNaviTabItemClicked(rb);
		}
	}

	/**
	 * Receives the selected page index from the shared page-change listener.
	 */
	protected void onPageChanged(int position) {
	}

}
