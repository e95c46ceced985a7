/*
 * Turns a pull-down at the top of this scroll view into a stretch of a head image, which then
 * animates back to its original height when the finger lifts. The stretch runs only when a head
 * image has been set and scrollY is 0; otherwise touches fall through to normal scrolling. Layout
 * listeners capture the heights before any drag. dispatchTouchEvent and onTouchEvent record the
 * down point, and onTouchEvent resizes the image on each move. On release a Scroller runs, and
 * computeScroll copies its current value into the image height. The PullListener receives onPulled
 * for a long enough pull and onScrolled for every scroll change.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import unnamed.DensityUtil;

public class HeadExtentedScrollView extends ScrollView {

    public static interface PullListener {
        /**
         * 下拉动作执行, 即滑动到顶部, 并且在顶部继续产生了下拉
         */
        public void onPulled();

        /**
         * 该ScrollView的滚动值发生变化
         */
        public void onScrolled(int l, int t, int oldL, int oldT);

    }


    private android.widget.ImageView headImgView;
    private float headImgViewOrigHeight;


	private int mMeasuredHeight;
	private Context mContext;
	
	private final PointF mTouchPoint = new PointF();
	
	private Scroller mScroller;
	
	
	
	public HeadExtentedScrollView(Context context) {
		super(context);
		this.init(context);
	}

    public HeadExtentedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public HeadExtentedScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	
	protected void init(Context context) {
		this.mContext = context;
		
		this.mScroller = new Scroller(this.mContext,
				new AccelerateDecelerateInterpolator());
		
		final ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Takes the measured height from the first layout pass that reports a positive
				// value, then removes this listener so the value is never overwritten.
				if (mMeasuredHeight <= 0) {
					mMeasuredHeight = getMeasuredHeight();
				}

				if (mMeasuredHeight > 0) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				
			}
		});
		
	}


    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}

    /**
     * 设置在顶部时可以下拉效果的, HeadView
     */
    public void setHeadImageView(android.widget.ImageView iv){
        this.headImgView = iv;

        final ViewTreeObserver vto = headImgView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The head image's height before any stretch; the move, release and animation
                // steps all measure from this baseline.
                if (headImgViewOrigHeight <= 0) {
                    headImgViewOrigHeight = headImgView.getMeasuredHeight();
                }

                if (headImgViewOrigHeight > 0) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });
    }



	private PullListener mObserver;
	public void setOnHeadExtentedPulled(PullListener l) {
		this.mObserver = l;
	}


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headImgView == null) {
            return super.onTouchEvent(ev);
        }


        // 未滚动到顶部时, 不做拉伸, 按普通滚动处理
        if (getChildCount() > 0 && getScrollY() > 0) {
            return super.onTouchEvent(ev);
        }




        final float curX = ev.getRawX();
        final float curY = ev.getRawY();

        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            this.mTouchPoint.x = curX;
            this.mTouchPoint.y = curY;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The head image must sit in a RelativeLayout, or this cast throws ClassCastException.
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) headImgView.getLayoutParams();
            final float PULL_DOWN_RATIO = 2.5F;
            // The height grows by a 2.5th of the downward drag, and Math.max stops an upward drag
            // from shrinking it. Example: original 200 px, finger 100 px below the down point
            // gives 200 + 100 / 2.5 = 240 px.
            llp.height = (int) Math.max(this.headImgViewOrigHeight, (int)( this.headImgViewOrigHeight + (curY - this.mTouchPoint.y) / PULL_DOWN_RATIO ));
            //  防止按住不动就直接拉动...
            if ((int) Math.abs(((int)curY) - this.mTouchPoint.y) > 35) {
                headImgView.setLayoutParams(llp);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) headImgView.getLayoutParams();
            // onPulled fires only when the stretch exceeds DensityUtil.dip2px(mContext, 80) over
            // the original height.
            if (mObserver != null && llp.height - this.headImgViewOrigHeight > DensityUtil.dip2px(mContext, 80)) {
                mObserver.onPulled();
            }


            // The scroller's y value is used as a height. It runs from the current height to the
            // original height over 400 ms; for example 240 to 200 gives dy -40. A release with no
            // stretch starts a zero-length run.
            mScroller.startScroll(0, llp.height, 0, -(int) (llp.height - this.headImgViewOrigHeight), 400);
        }

        return super.onTouchEvent(ev);
    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the down point before children see the event, so a later MOVE has a start point
        // even if a child consumed ACTION_DOWN.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.mTouchPoint.x = ev.getRawX();
            this.mTouchPoint.y = ev.getRawY();
        }


		return super.dispatchTouchEvent(ev);
	}


	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the scroller is still running, each frame writes its current y into the head
		// image's height.
		if (null != mScroller && mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			
			if (null != headImgView) {
				RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) headImgView.getLayoutParams();
				llp.height = y;
				headImgView.setLayoutParams(llp);
			}
		}
	}
	
	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

        if (mObserver != null) {
            mObserver.onScrolled(l, t, oldl, oldt);
        }
	}

	
	
}
