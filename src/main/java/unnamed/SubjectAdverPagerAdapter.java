/*
 * Feeds a banner pager from a list of ads. With two or more ads it reports an effectively endless
 * page count and maps each page position back into the list with modulo, so the banner wraps
 * around. With no ads it shows one page with a bundled placeholder image. Each page view is added
 * to the container by instantiateItem and removed by destroyItem. A tap reports the wrapped index
 * to the optional listener.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.SubjectAdverVO;
import com.galravo.enjoystudy.R;

import java.util.List;

public class SubjectAdverPagerAdapter extends PagerAdapter {
    private BaseActivity activity;
    private List<SubjectAdverVO> list;
    private int pageWidth;
    private OnBannerClickListener listener;

    public SubjectAdverPagerAdapter(BaseActivity activity, List<SubjectAdverVO> list) {
        this.list = list;
        this.activity = activity;
        // Integer division runs first. For example, a screen width of 1080 gives 1080 / 3 = 360,
        // then 360 * 2 = 720.
        this.pageWidth = activity.mScreenWidth / 3 * 2;
    }

    @Override
    public int getCount() {
        // An empty list and a one-item list both give exactly one page. The empty case is handled
        // by the placeholder branch in instantiateItem.
        return list.size() < 2 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View v = activity.getLayoutInflater().inflate(R.layout.item_viewpager_banner, null);
        ImageView iv = (ImageView) v.findViewById(R.id.item_viewpager_banner_img);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (list.size() != 0) {
            try {
                // For example, with 3 ads, position 7 maps to 7 % 3 = 1. The thumbnail is
                // requested at the full screen width by pageWidth. An OutOfMemoryError is only
                // logged, so the page is still added.
                AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(list.get(position % list.size()).picUrl, activity.mScreenWidth, pageWidth), iv, R.drawable.subject_adver_default, null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            v.setTag(list.get(position % list.size()));
        } else {
            iv.setImageResource(R.drawable.subject_adver);
        }
        container.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check keeps an empty list from reaching position % 0 when the
                // placeholder page is tapped.
                if ((listener != null) && (list.size() > 0)) {
                    listener.onBannerClick(position % list.size());
                }
            }
        });

        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, instead of
        // keeping stale banners.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void setOnBannerClickListener(OnBannerClickListener l) {
        this.listener = l;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }
}
