/*
 * Base activity that shows a ViewPager of fragments supplied by a subclass through createFragment,
 * with page count and title from overridable methods. Fragments are created up front and held
 * through soft references; the adapter recreates any page whose reference has been cleared. Page
 * selection is forwarded to onPageChanged.
 */
package com.galravo.enjoystudy.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galravo.enjoystudy.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragmentPagerAdapter;
import unnamed.BaseFragment;

public abstract class BaseViewpagerFragementActivity extends BaseActivity {
	private ViewPager viewPager;

	private FragmentPageAdapter pagerAdapter;

	private List<SoftReference<BaseFragment>> fragmentRefs;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageSelected(int position) {
			BaseViewpagerFragementActivity.this.onPageChanged(position);
		}
	};

	protected void onPageChanged(int position) {

	}

	protected String getHeadTitle() {
		return null;
	}

	/**
	 * The value must stay constant once views are set up: the adapter indexes the reference list
	 * built from it, so a larger count later makes fragmentRefs.get throw.
	 */
	protected int getPageCount() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_viewpager_fragement);
		setupViews();

	}

	private void setupViews() {
		updateTitle();
		// Must run before setupViewPager, because setting the adapter can ask for pages, which
		// reads fragmentRefs.
		initFragmentRefs();
		setupViewPager();
		updateTitle();
	}

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager1);
		viewPager.setVisibility(View.VISIBLE);
		pagerAdapter = new FragmentPageAdapter(getFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
	}

	private void initFragmentRefs() {
		fragmentRefs = new ArrayList<SoftReference<BaseFragment>>();

		// Builds one reference per page, e.g. a count of 3 gives indices 0, 1 and 2, matching the
		// adapter's positions.
		for (int i = 0; i < getPageCount(); i++) {
			BaseFragment guideFragment = createFragment(i);
			SoftReference<BaseFragment> softReference = new SoftReference<BaseFragment>(guideFragment);

			fragmentRefs.add(softReference);
		}
	}

	private void updateTitle() {
		setNaviHeadTitle(getHeadTitle());
	}

	protected abstract BaseFragment createFragment(int pageIndex);

	public class FragmentPageAdapter extends BaseFragmentPagerAdapter {

		public FragmentPageAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return getPageCount();
		}

		@Override
		public Fragment getItem(int position) {
			return getOrCreateFragment(position);
		}

		// 软引用被回收时重新创建页面
		private Fragment getOrCreateFragment(int position) {
			SoftReference<BaseFragment> softReference = fragmentRefs.get(position);
			Fragment fragment;
			// A cleared reference yields null, so a new fragment is created and stored back at the
			// same index to be reused next time.
			if (softReference == null || softReference.get() == null) {
				BaseFragment guideFragment = createFragment(position);

				SoftReference<BaseFragment> newRef = new SoftReference<BaseFragment>(guideFragment);
				fragmentRefs.set(position, newRef);
				fragment = guideFragment;
			} else {
				fragment = softReference.get();
			}
			return fragment;

		}

	}

}
