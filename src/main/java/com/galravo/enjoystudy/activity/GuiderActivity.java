/*
 * Shows a three-page intro whose pages are built up front from arrays indexed by page. An
 * indicator image and a background colour follow the pager: the indicator switches when a page is
 * selected, and the colour blends between neighbouring page colours as the user drags. The class
 * also handles inherited location results, copying the city and coordinates onto the application
 * object. The OK button records that the guide was seen and opens the main tab when the city check
 * passes.
 */
package com.galravo.enjoystudy.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseLocationActivity;
import com.galravo.enjoystudy.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.PrefsUtils;

/**
 * 新手指导
 */
public class GuiderActivity extends BaseLocationActivity {

	private ViewPager viewPager;
	private ImageView pagerIndicator;
	private View background;
	/**
	 * Filled once in onCreate before the adapter is set, and the adapter passes these same views
	 * in and out of the pager. guideImages sets the page count, and the overlay, indicator and
	 * colour arrays are indexed by the same page position.
	 */
	private List<View> pageViews = new ArrayList<>();

	/** 引导页图片 */
	private int[] guideImages = new int[] { R.drawable.ziyi,
			R.drawable.gurid_pagertwo_upbg, R.drawable.gurid_pagerthree_upbg };

	/** 第二层引导页图片 */
	private int[] overlayImages = new int[] { R.drawable.gurid_pagerone_upbg,
			R.drawable.zier, R.drawable.zisan };

	/** 指示器图标 */
	private int[] indicatorImages = new int[] { R.drawable.daohang,
			R.drawable.daohangtwo, R.drawable.daohangthree };

	/** 背景颜色 */
	private int[] bgColors = new int[] { 0xffee5859, 0xffffb933, 0xff319cee };
	
	@Override
	protected void setLocation(BDLocation poiLocation) {
		super.setLocation(poiLocation);
		// Copies the fix's city name into emptyText and its latitude and longitude onto the
		// application singleton.
		MyApplication.getInstance().emptyText = poiLocation.getCity();
		MyApplication.getInstance().latitude = poiLocation.getLatitude();
		MyApplication.getInstance().longitude = poiLocation.getLongitude();
	}

	@Override
	protected void onLocationTimeout() {
		super.onLocationTimeout();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.gurid__viewpager);
		pagerIndicator = (ImageView) findViewById(R.id.pager);
		background = this.findViewById(R.id.bg);
		// Must run before setAdapter, because getCount reads the size of pageViews.
		ensureLocation();
		viewPager.setAdapter(new GuiderPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				// arg0 is the selected page index, so indicatorImages needs an entry for every
				// page.
				pagerIndicator.setImageResource(indicatorImages[arg0]);
			}

			public void onPageScrolled(int index, float fraction, int arg2) {
				// index is the page on the left of the viewport and fraction is how far the next
				// page has moved in, so the colour moves from this page's colour toward the next
				// page's.
				background.setBackgroundColor(blendColor(fraction, index));
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void ensureLocation() {
		// Each page gets a base image scaled to the screen width plus an overlay, and only the
		// last page makes iv_guide2 visible.
		for (int i = 0; i < guideImages.length; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_guide1, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_guide);
			iv.setImageBitmap(decodeScaledBitmap(guideImages[i], this));

			ImageView iv1 = (ImageView) view.findViewById(R.id.iv_guide1);
			iv1.setImageResource(overlayImages[i]);

			if (i == guideImages.length - 1) {
				View btn = view.findViewById(R.id.iv_guide2);
				btn.setVisibility(View.VISIBLE);
			}

			pageViews.add(view);
		}
	}

	public int blendColor(float fraction, int index) {
		// The last page has no next colour, so its own colour is returned unblended.
		if(index >= bgColors.length - 1)
			return bgColors[bgColors.length - 1];
		
		int startInt = bgColors[index];
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endInt = bgColors[index + 1];
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;

		// Each ARGB channel is blended linearly and truncated. For a start channel of 0x20, an end
		// of 0x80 and fraction 0.5, the result is 0x20 + (int)(0.5 × 0x60) = 0x50, and for a
		// fraction between 0 and 1 each channel stays between its two end values.
		return ((startA + (int) (fraction * (endA - startA))) << 24)
		| ((startR + (int) (fraction * (endR - startR))) << 16)
		| ((startG + (int) (fraction * (endG - startG))) << 8)
		| ((startB + (int) (fraction * (endB - startB))));
	}

	/**
	 * Decodes a drawable and rescales it to the display width, keeping the aspect ratio: a
	 * 720×1280 image on a 1080-pixel-wide display becomes 1080×1920. If memory runs out, the error
	 * is swallowed and the unscaled bitmap is returned, or null if decoding itself failed.
	 */
	public static Bitmap decodeScaledBitmap(int resID, Context ctx) {
		Bitmap bmp = null;
		try {

			bmp = BitmapFactory.decodeResource(ctx.getResources(), resID);

			if (bmp != null) {
				WindowManager wm = ((WindowManager) ctx
						.getSystemService(Context.WINDOW_SERVICE));
				int dstW = wm.getDefaultDisplay().getWidth();
				float ratio = bmp.getHeight() / (float) bmp.getWidth();

				float dstH = dstW * ratio;
				bmp = Bitmap.createScaledBitmap(bmp, dstW, (int) dstH, true);
			}
		} catch (OutOfMemoryError e) {
			// 发生内存不够.

		}
		return bmp;
	}

	public void onOkClicked(View v) {
		// The flag SplashActivity reads is saved first: the guide has been seen even when the city
		// check below sends the user to the city list instead of the main tab.
		PrefsUtils.putBoolean(this, "KEY_FIRST_IN_VERSION4", true);
		if(hasCheckCity()){
			ActivityLauncher.openMainTab(this);
			finish();
		}
	}

	class GuiderPagerAdapter extends PagerAdapter {
		/**
		 * The constructor is private, so only the enclosing activity creates the adapter.
		 */
		private GuiderPagerAdapter() {
		}

		/**
		 * Both destroyItem overloads, the older View-typed one and the ViewGroup one, remove the
		 * page view found in pageViews by position.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		/**
		 * instantiateItem returns the page view itself as the key, so identity is enough to match
		 * a view to its key.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved or restored, because the pages are rebuilt from the arrays in
		 * onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

}
