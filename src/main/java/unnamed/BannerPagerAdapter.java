/*
 * Shows banner images in a pager that loops without end. When there are two or more banners it
 * reports Integer.MAX_VALUE pages and maps each page to a banner with position % size. With zero
 * or one banner it reports a single page. Each page is inflated fresh, its image is loaded
 * asynchronously, the view is tagged with its banner, and clicks go to the optional listener with
 * the wrapped index. getItemPosition returns POSITION_NONE so that notifyDataSetChanged rebuilds
 * every page.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.CircleBannerVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    private ArrayList<CircleBannerVO> banners;
    LayoutInflater inflater;
    private Context context;

    private OnBannerClickListener listener;

    public BannerPagerAdapter(Context ctx, ArrayList<CircleBannerVO> list) {
        banners = list;
        context = ctx;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fewer than two banners gives one page, so an empty list still shows a placeholder page.
        // With 3 banners the count is Integer.MAX_VALUE, and page 7 shows banner 7 % 3 = 1.
        if (banners.size() < 2) {
            return 1;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = inflater.inflate(R.layout.item_viewpager_banner, null);
        ImageView iv = (ImageView) v.findViewById(R.id.item_viewpager_banner_img);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // An empty list gets the fixed placeholder image, with no tag and no click handler.
        if (banners.size() != 0) {
            AsyncImgLoadEngine.getInstance().loadImage(banners.get(position % banners.size()).picUrl, iv, R.drawable.imgbg_e1, null);
            v.setTag(banners.get(position % banners.size()));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after the pages
                    // exist still receives clicks.
                    if (listener != null) {
                        listener.onItemClick(position % banners.size());
                    }
                }
            });
        } else {
            iv.setImageResource(R.drawable.subject_adver);
        }

        container.addView(v);
        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create all pages whenever the data set
        // changes.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public interface OnBannerClickListener {
        void onItemClick(int position);
    }

}
