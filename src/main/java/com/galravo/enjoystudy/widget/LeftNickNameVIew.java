/*
 * Custom view that draws one line of white 16 dp text at its left edge inside a fixed 260 by 40 dp
 * box. setParas replaces the text and a verified flag, and a placeholder string is shown until it
 * is called.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DensityUtil;

public class LeftNickNameVIew extends View{

    private Context mContext;
    private Paint mPaint;
    private String mText = "大黄蜂了";
    private boolean mIsVerifyed;
    public LeftNickNameVIew(Context context) {
        super(context);
        init(context);
    }

    public LeftNickNameVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftNickNameVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The text size goes through DensityUtil.dip2px, so it follows the screen density.
     */
    public void init(Context context){
        mContext = context;
        mPaint = new Paint();
        mPaint.setTextSize(DensityUtil.dip2px(context, 16));
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
    }

    /**
     * Only stores the values; the new text appears the next time this view is drawn.
     */
    public void setParas(String text,boolean isVerifyed){
        mText = text;
        mIsVerifyed = isVerifyed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText == null || mPaint == null)
            return;

        // step1: draw text
        FontMetrics fm = mPaint.getFontMetrics();
        float actualHeight = fm.bottom - fm.top;
        float baseline = actualHeight / 2.0f - fm.bottom;
        float y = 0 + baseline;
        int actualWidth = (int)mPaint.measureText(mText);
        int drawAreaWidth = DensityUtil.dip2px(mContext,260);
        // Draws from x = 0, with the baseline one full font line height (fm.bottom - fm.top) below
        // the view's top.
        canvas.drawText(mText, 0, actualHeight, mPaint);
    }

    private void testPaint() {
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs, so the view is always 260 by 40 dp.
        setMeasuredDimension(DensityUtil.dip2px(mContext,260), DensityUtil.dip2px(mContext,40));  //设置空间大小
    }
}
