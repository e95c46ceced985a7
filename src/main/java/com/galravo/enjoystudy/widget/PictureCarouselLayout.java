/*
 * Image carousel that appears endless: initImages builds one indicator dot and one ImageView per
 * image id and gives the ViewPager an adapter reporting Integer.MAX_VALUE pages. Any page maps to
 * an image and an indicator by taking its position modulo the image count. The pager starts far
 * from page 0 so the user can also swipe backwards. Auto-advance runs through a Handler that moves
 * one page and reposts itself every three seconds, and any scroll restarts that timer. Until
 * initImages creates the handler, starting and stopping do nothing.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galravo.enjoystudy.R;

import unnamed.DensityUtil;
import unnamed.LogUtil2;

public class PictureCarouselLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {

    public PictureCarouselLayout(Context context) {
        super(context);
    }


    public PictureCarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewPager mViewPager;

    private ImageView[] mIndicators;

    private ImageView[] mImageViews;

    /**
     * imageIds must not be empty, since page positions are later reduced modulo its length.
     */
    public void initImages(int[] imageIds) {

        int imageCounts = imageIds.length;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params come from the addView call below.
        View rootView = inflater.inflate(R.layout.picture_carousel_layout, null);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        addView(rootView, lp);

        LinearLayout indicatorsGroup = (LinearLayout) findViewById(R.id.indicator);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mIndicators = new ImageView[imageCounts];

        int indicatorSize = DensityUtil.dip2px(getContext(), 10);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        lp2.rightMargin = indicatorSize;

        for (int i = 0; i < imageCounts; i++) {

            ImageView indicator = new ImageView(getContext());
            indicator.setLayoutParams(lp2);

            mIndicators[i] = indicator;
            // Dot 0 starts focused because the first page shown, imageCounts * 100, maps to image
            // 0.
            if (i == 0) {
                mIndicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }

            indicatorsGroup.addView(indicator);

        }

        mImageViews = new ImageView[imageCounts];
        for (int i = 0; i < imageCounts; i++) {

            ImageView image = new ImageView(getContext());

            image.setBackgroundResource(imageIds[i]);
            mImageViews[i] = image;

        }

        mViewPager.setAdapter(new PictureAdapter());
        mViewPager.setOnPageChangeListener(this);
        // With 3 images the pager opens at page 300, leaving 300 pages of room to swipe back.
        mViewPager.setCurrentItem(imageCounts * 100);

        mHandler = new AutoCarouselHandler();
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * Called repeatedly while a page moves, so the three-second countdown restarts on each
     * movement and auto-advance resumes only after scrolling settles.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        stopAutoCarousel();
        startAutoCarousel();
    }

    @Override
    public void onPageSelected(int indicatorPostion) {
        // With 3 images, page 301 lights dot 1.
        updateIndicators(indicatorPostion % mImageViews.length);
    }

    private void updateIndicators(int indicatorPostion) {
        for (int i = 0; i < mIndicators.length; i++) {
            if(i == indicatorPostion) {
                mIndicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }else{
                mIndicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }

        }
    }


    private AutoCarouselHandler mHandler;

    class AutoCarouselHandler extends Handler {

        private AutoCarouselHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int totalcount = Integer.MAX_VALUE;

                    int currentPos = mViewPager.getCurrentItem();
                    // Wraps to page 0 only at Integer.MAX_VALUE, the adapter's count.
                    int toPos = currentPos + 1 == totalcount ? 0 : currentPos + 1;

                    LogUtil2.debug("AutoCarouselHandler", "totalcount: " + totalcount + ", currentPos: " + currentPos + ", toPos: " + toPos);

                    mViewPager.setCurrentItem(toPos, true);
                    // Rescheduling keeps the loop going until stopAutoCarousel removes the pending
                    // message.
                    sendEmptyMessageDelayed(1, 3000);
                    break;

                default:
                    break;
            }
        }
    }

    public void startAutoCarousel() {

        if (mHandler != null) {
            // Each call queues one more delayed message, and each of those starts its own
            // repeating chain.
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }

    }

    public void stopAutoCarousel() {

        if (mHandler != null) {
            mHandler.removeMessages(1);
        }

    }

    public class PictureAdapter extends PagerAdapter {

        public PictureAdapter() {

        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removing the view detaches it, so the shared ImageView for that modulo can be reused by
         * instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);

        }

        /**
         * Pages with the same modulo reuse one ImageView instance unless it is already shown, in
         * which case a copy is made. Returning that view lets the identity check in
         * isViewFromObject match it.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            // With 3 images, position 302 uses image 2.
            ImageView image = mImageViews[position % mImageViews.length];
            if (image.getParent() != null) {
                ImageView copy = new ImageView(getContext());
                // A fresh drawable from the background's constant state keeps the copy from
                // sharing one Drawable object with the original.
                copy.setBackgroundDrawable(image.getBackground().getConstantState().newDrawable());
                image = copy;
            }

            ((ViewPager) container).addView(image, 0);

            return image;

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While a gesture is in progress the parent is asked not to intercept, so an
                // enclosing scroller can't take over the swipe; the request is lifted on up or
                // cancel, and the pager still receives the events.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            default:
                break;

        }

        return super.onInterceptTouchEvent(ev);
    }
}
