/*
 * Button-like status view that shows a title plus a spinner, an animated check path or an icon,
 * chosen by a numeric state set through setState. Each state switches the visibility of those
 * three child views, starts or clears their animations, swaps the text to one of four configurable
 * strings, and enables or disables the view. Clicks go through an internal listener: in
 * STATE_FAILED a click resets the view to STATE_NORMAL, otherwise it is forwarded to the
 * ClickListener given to setOnClickListener(ClickListener). setState(int, Runnable) runs the
 * runnable one second after a state change.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import unnamed.StringUtil;

public class LoadingLayout extends RelativeLayout {
    private ImageView mPrsBar;
    private TextView mTitleView;
    private ImageView mIconImage;
    private PathView mPathView;
    private String mTitle;

    /**
     * When true, setEnabled also recolors the title: white when enabled, font_55 when disabled.
     */
    public boolean isNewLogin;

    //loading 样式
    public static final int STYLE_BLACK = 0; //黑色
    public static final int STYLE_WHITE = 1; //白色
    private int mStyle = STYLE_BLACK; //默认黑色

    //loading 状态
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
    /**
     * Private, so outside code can reach this state only by passing its value 4.
     */
    private static final int STATE_RETRY = 4;//重新点击
    private int mState = STATE_NORMAL;

    private Context mContext;

    private String loadingText;
    private String successedText;
    private String failedText;
    private String retryText;
    public LoadingLayout(Context context) {
        super(context);
        this.mContext = context;
        init(null,0);
    }

    /**
     * 改变控件的可用状态
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The null check covers calls made before init has found the title view.
        if (mTitleView != null && isNewLogin) {
            if (enabled) {
                mTitleView.setTextColor(getResources().getColor(R.color.white));
            } else {
                mTitleView.setTextColor(getResources().getColor(R.color.font_55));
            }
        }
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init(attrs,defStyle);
    }

    private void init(android.util.AttributeSet attrs, int defStyle){
        // Attributes are read by index below, so each index must match the attribute's position in
        // the LoadingLayout styleable.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.LoadingLayout);

        String title = a.getString(2);
        // The default is 17sp converted to pixels, which matches the pixel unit used when the size
        // is applied to the title.
        float textSize = a.getDimension(0, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
        int textColor = a.getColor(1, 0xff555555);
        mStyle = a.getInteger(7,STYLE_BLACK);

        loadingText = a.getString(5);
        successedText = a.getString(3);
        failedText = a.getString(4);
        retryText = a.getString(6);
        a.recycle();

        // Missing or empty attribute texts fall back to built-in defaults.
        if(StringUtil.isEmpty(loadingText))
            loadingText = "请求中...";
        if(StringUtil.isEmpty(successedText))
            successedText = "完成";
        if(StringUtil.isEmpty(failedText))
            failedText = "失败";
        if(StringUtil.isEmpty(retryText))
            retryText = "重试";

        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_loading, null);
        addView(v);
        // addView gave the child RelativeLayout params because it was inflated without a parent;
        // the rule is added to that same params object so the content is centered.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mPrsBar = (ImageView) findViewById(R.id.prsBar);
        mIconImage = (ImageView) findViewById(R.id.iconImg);
        mTitleView = (TextView) findViewById(R.id.titleText);
        mPathView = (PathView) findViewById(R.id.pathView);
        // Runs before setTitle, so the normal state first shows a null title that setTitle then
        // replaces; this call also enables the view.
        setState(STATE_NORMAL);
        setTitle(title);
        mTitleView.setTextColor(textColor);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // This registers through View.setOnClickListener; the ClickListener overload below only
        // stores the callback that this listener forwards to.
        setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // In the failed state a click resets the view to normal instead of being
                // forwarded. In the loading and success states the view is disabled, so clicks are
                // not delivered at all.
                if(getState() == STATE_FAILED){
                    setState(STATE_NORMAL);
                }else{
                    if(clickListener != null)
                        clickListener.onClick(v);
                }
            }
        });
    }

    public void setTitle(String title){
        mTitle = title;
        mTitleView.setText(title);
    }

    /**
     * 设置样式
     * @param style
     */
    public void setStyle(int style){
        // Values other than the two style constants are stored but keep the current spinner image;
        // mStyle also picks colors and icons in setState.
        mStyle = style;

        switch (mStyle){
            case STYLE_BLACK:
                mPrsBar.setImageResource(R.drawable.i_laod);
                break;

            case STYLE_WHITE:
                mPrsBar.setImageResource(R.drawable.i_again02);
                break;
        }
    }

    /**
     * 设置状态
     * @param state
     */
    public void setState(int state){
        // The state is stored before the views change, and no transition is refused, so a repeated
        // state starts its animations again.
        mState = state;
        switch (state){
            case STATE_NORMAL:
                mPathView.setVisibility(GONE);
                mPrsBar.setVisibility(GONE);
                mPrsBar.clearAnimation();
                mIconImage.setVisibility(GONE);
                mTitleView.setText(mTitle);
                setEnabled(true);
                break;
            case STATE_LOADING:
                mPathView.setVisibility(GONE);
                mPrsBar.setVisibility(VISIBLE);
                // One full turn per second around the spinner's center, repeating until another
                // state clears it.
                RotateAnimation ra = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setInterpolator(new LinearInterpolator());
                ra.setRepeatCount(Animation.INFINITE);
                ra.setDuration(1000);
                mPrsBar.startAnimation(ra);
                mIconImage.setVisibility(GONE);
                mTitleView.setText(loadingText);
                setEnabled(false);
                break;
            case STATE_SUCCESS:
                mPrsBar.setVisibility(GONE);
                mPrsBar.clearAnimation();

                mPathView.setVisibility(VISIBLE);
                // Resetting to zero first makes the check path draw again from the start each time
                // success is shown.
                mPathView.setPercentage(0);
                mIconImage.setVisibility(GONE);

                if(mStyle == STYLE_BLACK){
                    // Dark path color for the black style, white for the white style.
                    playPathView(0xFF24365F);
                }else{
                    playPathView(0xFFFFFFFF);
                }

                mTitleView.setText(successedText);
                setEnabled(false);
                break;
            case STATE_FAILED:
                mPathView.setVisibility(GONE);
                mPrsBar.setVisibility(GONE);
                mPrsBar.clearAnimation();

                mIconImage.setVisibility(VISIBLE);
                if(mStyle == STYLE_BLACK){
                    mIconImage.setImageResource(R.drawable.i_fail);
                }else{
                    mIconImage.setImageResource(R.drawable.i_fail02);
                }
                // Failure and retry both play the same 90-to-0 degree swing on the icon.
                animateIconImage();
                mTitleView.setText(failedText);
                setEnabled(true);
                break;
            case STATE_RETRY:
                mPathView.setVisibility(GONE);
                mPrsBar.setVisibility(GONE);
                mPrsBar.clearAnimation();

                mIconImage.setVisibility(VISIBLE);
                if(mStyle == STYLE_BLACK){
                    mIconImage.setImageResource(R.drawable.i_again);
                }else{
                    mIconImage.setImageResource(R.drawable.i_again02);
                }
                mTitleView.setText(retryText);
                setEnabled(true);
                animateIconImage();
                break;
        }
    }

    /**
     * imageview旋转动画
     */
    private void animateIconImage() {
        RotateAnimation ra = new RotateAnimation(
                90,0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new AccelerateInterpolator());
        ra.setRepeatCount(0);
        ra.setDuration(500);
        mIconImage.startAnimation(ra);
    }

    /**
     * pathview动画播放
     * @param pathColor
     */
    private void playPathView(int pathColor){
        mPathView.setPathColor(pathColor);
        // Starts drawing the path after 100 ms and finishes it over 800 ms.
        mPathView.getPathAnimator().delay(100).duration(800).interpolator(new AccelerateDecelerateInterpolator()).start();
    }


    public static interface ClickListener {
        public void onClick(View v);
    }

    /**
     * 设置状态 加载）
     * @param state
     * @param s
     */
    public void setState(int state,Runnable s){
        setState(state);
        // A null runnable is skipped; any other runs one second after the state change.
        if(s != null)
            successHandler(s);
    }

    /**
     * 获取状态
     * @return
     */
    public int getState(){
        return mState;
    }

    private void successHandler(Runnable s){
        // A new Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(s, 1000);
    }

    public void setLoadingText(String loadingText) {
        // The text setters take effect on the next setState; text already showing does not change.
        this.loadingText = loadingText;
    }

    public void setSuccessedText(String successedText) {
        this.successedText = successedText;
    }

    public void setFailedText(String failedText) {
        this.failedText = failedText;
    }

    public void setRetryText(String retryText) {
        this.retryText = retryText;
    }

    /**
     * This overload is separate from View.setOnClickListener, so passing a ClickListener does not
     * replace the internal listener set in init.
     */
    public void setOnClickListener(ClickListener l) {
        clickListener = l;
    }

    private ClickListener clickListener;
}
