/*
 * ViewPager adapter that inflates one banner page for each url and loads that url's image into the
 * page.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;

import java.util.ArrayList;

/**
 * One picture of a teacher detail section per page, loaded from its url.
 */
public class PicPagerAdapter extends PagerAdapter {
	private ArrayList<String> urls;

	private Activity activity;

	public PicPagerAdapter(ArrayList<String> urls, Activity activity) {
		this.urls = urls;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = View.inflate(activity, R.layout.item_viewpager_banner, null);
		ImageView iv = (ImageView) v.findViewById(R.id.item_viewpager_banner_img);
		// CENTER_CROP fills the page and cuts off whatever extends past it.
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AsyncImgLoadEngine.getInstance().loadImage(urls.get(position), iv, R.drawable.imgbg_e1, null);
		// The page must be added to the container here. The returned view is the key that
		// isViewFromObject compares by identity.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages the pager drops are removed, so the container holds only the views the pager keeps
		// alive.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
