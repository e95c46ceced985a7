/*
 * A vertical LinearLayout that switches between a fixed collapsed height, where its TextView shows
 * one ellipsized line, and its full measured height. init reads the attributes, and
 * onFinishInflate resolves the child ids and attaches click handlers. onClick flips the state and
 * animates the height with HeightAnimation. onMeasure records the full height only while
 * isInitViewHeight is true, and that recorded height is the target for later animations.
 * setCollapsed applies a state without animation; setcollapsed reads and keeps a shared
 * per-position SparseBooleanArray, which onClick writes back to.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

public class ExpandView extends LinearLayout implements View.OnClickListener {
	/**
	 * Milliseconds, used when the duration attribute is absent.
	 */
	private static final int DEFAULT_COLLAPSED_ANIM_DURATION = 300;

	private boolean collapsed = false;

	/**
	 * Height in pixels applied while collapsed; 100 when the attribute is absent.
	 */
	public int collapsedMaxHeight;
	public int collapsedAnimDuration;
	private ImageView mDownBt,mRightBt;
	private TextView mTv;
	private int downButtonId,rightButtonId;
	private int textViewId;
	/**
	 * Full expanded height; zero means no expanded measure has been recorded, which onClick checks
	 * before expanding.
	 */
	private int expandViewHeight = 0;
	/**
	 * Cleared on every collapse so that measures taken at the collapsed height never overwrite
	 * expandViewHeight.
	 */
	private boolean isInitViewHeight = true;
	private ExpandChangedListener expandChangedListener;
	private int mPosition;
	/**
	 * Shared state keyed by position, set by setcollapsed and updated by onClick at mPosition.
	 */
	private SparseBooleanArray collapsedArrays;
	public interface ExpandChangedListener {
		public void onExpandChanged(ExpandView v, boolean c);
		public void onAnimationFinished(ExpandView v, boolean c);
	}

	public ExpandView(Context context) {
		this(context, null);
	}

	public ExpandView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(attrs);
	}

	public void setExpandChangedListener(ExpandChangedListener listener) {
		expandChangedListener = listener;
	}

	private void init(AttributeSet attrs) {
		// Attributes are read by index: 0 collapsed height, 1 text view id, 2 duration, 3 down
		// button id, 4 right button id, with -1 marking an absent id.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.ExpandView);
		collapsedMaxHeight = (int) typedArray.getDimension(0, 100);
		textViewId = typedArray.getResourceId(1, -1);
		this.downButtonId = typedArray.getResourceId(3, -1);
		this.rightButtonId = typedArray.getResourceId(4, -1);
		collapsedAnimDuration = typedArray.getInteger(2, DEFAULT_COLLAPSED_ANIM_DURATION);

		typedArray.recycle();

		// This view should only support VERTICAL orientation
		setOrientation(LinearLayout.VERTICAL);
	}


	@Override
	public void setOrientation(int orientation) {
		// Only HORIZONTAL is rejected, and init passes VERTICAL through this override.
		if (orientation == LinearLayout.HORIZONTAL) {
			throw new IllegalArgumentException("ExpandView only supports Vertical Orientation.");
		}

		super.setOrientation(orientation);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children can only be found after inflation, which is why ids are stored first and
		// resolved here.
		if (textViewId != -1) {
			mTv = (TextView) findViewById(textViewId);
		}

		if (downButtonId != -1) {
			mDownBt = (ImageView) findViewById(downButtonId);
			mDownBt.setOnClickListener(this);
		}
		
		if (rightButtonId != -1) {
			mRightBt = (ImageView) findViewById(rightButtonId);
			mRightBt.setOnClickListener(this);
			// Hidden at first because the view starts expanded.
			mRightBt.setVisibility(View.GONE);
		}
	}
    /** true 表示收缩（单行显示），false 表示展开，不带动画 */
	public void  setCollapsed(boolean  collapsex) {
		// The listener is told at once, but the line limits are posted to the TextView's queue, so
		// they take effect after this call returns.
		collapsed  =  collapsex;
		if (collapsex) {
			isInitViewHeight = false;
			getLayoutParams().height = collapsedMaxHeight;
			mDownBt.setVisibility(View.INVISIBLE);
			mRightBt.setVisibility(View.VISIBLE);
			  mTv.post(new Runnable() {
					@Override
					public void run() {
						 mTv.setMaxLines(1);
				        mTv.setEllipsize(TextUtils.TruncateAt.END);
					}
				});
			if (expandChangedListener != null) {
				expandChangedListener.onExpandChanged(this, collapsex);
			}
		} else {
			isInitViewHeight = true;
			getLayoutParams().height =  LayoutParams.WRAP_CONTENT;		
			mRightBt.setVisibility(View.GONE);
			mDownBt.setVisibility(View.VISIBLE);
			 mTv.post(new Runnable() {
					@Override
					public void run() {
						  mTv.setMaxLines(Integer.MAX_VALUE);
						  mTv.setEllipsize(null);
					}
				});
				
			if (expandChangedListener != null) {	
				expandChangedListener.onExpandChanged(this, collapsex);
			}
		}

		clearAnimation();
		requestLayout();
	}

	public boolean getCollapsed() {
		return collapsed;
	}
	
	/**
	 * Position 3 with an array holding {3: true} starts collapsed, and a position missing from the
	 * array starts expanded.
	 */
	public void  setcollapsed(SparseBooleanArray checkedPosition,int position) {
		this.collapsedArrays = checkedPosition;
		mPosition = position;
		collapsed = checkedPosition.get(position, false);
		if (collapsed) {
			isInitViewHeight = false;
			mTv.post(new Runnable() {
				@Override
				public void run() {
					mTv.setMaxLines(1);
					mTv.setEllipsize(TextUtils.TruncateAt.END);
				}
			});		
			getLayoutParams().height = collapsedMaxHeight;
			mRightBt.setVisibility(View.VISIBLE);
			if (expandChangedListener != null) {
				expandChangedListener.onExpandChanged(this, collapsed);
			}
		} else {
			isInitViewHeight = true;
			mRightBt.setVisibility(View.GONE);
			mTv.post(new Runnable() {
				@Override
				public void run() {
					mTv.setMaxLines(Integer.MAX_VALUE);
					mTv.setEllipsize(null);
				}
			});
			getLayoutParams().height =  LayoutParams.WRAP_CONTENT;
			if (expandChangedListener != null) {	
				expandChangedListener.onExpandChanged(this, collapsed);
			}
		}
		clearAnimation();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// While collapsed, the measured height is the collapsed one, so it must not replace the
		// stored full height.
		if (isInitViewHeight)
			expandViewHeight =getMeasuredHeight();
	}

	@Override
	public void onClick(View v) {
		// Writing the toggle back keeps the shared array in step, so a later setcollapsed with the
		// same position restores this state.
		collapsed = !collapsed;
		if (collapsedArrays!=null) {
			collapsedArrays.put(mPosition, collapsed);
		}

		final Animation animation;
		if (collapsed) {
			isInitViewHeight = false;
			// Collapsing shrinks from the stored full height down to collapsedMaxHeight.
			animation = new HeightAnimation(this, expandViewHeight,collapsedMaxHeight);
		} else {
			// A view bound collapsed before its first measure has no full height yet, so it is
			// measured now at its width with every line of the text.
			if (expandViewHeight == 0) {
				mTv.setMaxLines(Integer.MAX_VALUE);
				measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				expandViewHeight = getMeasuredHeight();
			}
			// Expanding grows from collapsedMaxHeight to the stored or freshly measured full
			// height.
			animation = new HeightAnimation(this,collapsedMaxHeight, expandViewHeight);
		}

		// Keeps the end state of the transformation after the animation finishes.
		animation.setFillAfter(true);
		//监听动画的初始状态和结束状态，在结束动画的时候调用相应的处理
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override 
			  
			public void onAnimationStart(Animation arg0) {

				if (expandChangedListener!=null && expandChangedListener != null) 
					expandChangedListener.onExpandChanged(ExpandView.this, collapsed);
				// When expanding, the full text and the down button are restored at the start, so
				// the lines are revealed as the height grows.
				if (!collapsed) {//非收缩状态调用
					mDownBt.setVisibility(View.VISIBLE);
					mRightBt.setVisibility(View.GONE);
					mTv.post(new Runnable() {
						@Override
						public void run() {
							mTv.setMaxLines(Integer.MAX_VALUE);
							mTv.setEllipsize(null);
						}
					});	
				}					          
			}

			@Override 
			
			public void onAnimationRepeat(Animation arg0) { 
			} 

			@Override 
			
			public void onAnimationEnd(Animation arg0) {

				if (expandChangedListener!=null && expandChangedListener != null) 
					expandChangedListener.onAnimationFinished(ExpandView.this, collapsed);
		
				// When collapsing, the text is cut to one line only at the end, so it stays whole
				// while shrinking.
				if (collapsed) {//收缩状态下
					mRightBt.setVisibility(View.VISIBLE);
					mTv.post(new Runnable() {
						@Override
						public void run() {
							mTv.setMaxLines(1);
							mTv.setEllipsize(TextUtils.TruncateAt.END);
						}
					});	
				}
			}
		});

		// Cancels any running height animation so two never fight over the layout height.
		clearAnimation();
		startAnimation(animation);
	}

	class HeightAnimation extends Animation {
		private View targetView;
		private int startHeight;
		private int endHeight;

		public HeightAnimation(View targetView, int startHeight, int endHeight) {
			this.targetView = targetView;
			this.startHeight = startHeight;
			this.endHeight = endHeight;

			this.setDuration(collapsedAnimDuration);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear interpolation between the two heights: from 400 to 100 at time 0.5 gives 400
			// + (-300 * 0.5) = 250.
			int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
			// Each frame writes the height into the layout params and asks for a new layout, so
			// the parent resizes the view rather than only redrawing it.
			targetView.getLayoutParams().height = newHeight;
			targetView.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the framework that this animation changes the view's bounds.
			return true;
		}

	}
}
