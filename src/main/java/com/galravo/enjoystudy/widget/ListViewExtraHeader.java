/*
 * Header view for a pull-down list: an inflated container that starts at zero height and grows as
 * the caller sets its visible height. A numeric state picks the hint text, and setState ignores
 * repeats of the current state.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

public class ListViewExtraHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0;	//普通下拉刷新
    public final static int STATE_READY = 1;	//准备刷新
    public final static int STATE_REFRESHING = 2;	//正在刷新
    public final static int STATE_FINISHED = 3;	//刷新完毕

    private TextView mHintTextView;
    private int mState = STATE_NORMAL;
    public LinearLayout mContainer;

    public ListViewExtraHeader(Context context) {
        super(context);
        initView(context);
    }

    public ListViewExtraHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 初始高度为0
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.header_listview_extra, null);
        // The zero height in these params hides the header until setVisiableHeight enlarges it.
        addView(mContainer, lp);
        // With bottom gravity the lowest part of the content shows first as the height grows from
        // 0.
        setGravity(Gravity.BOTTOM);

        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
    }

    public void setState(int state) {
        // A repeated state is ignored; values outside the four constants are stored without
        // changing the text.
        if (state == mState) return;
        switch (state) {
            case STATE_NORMAL:
                mHintTextView.setText(R.string.listviewextra_header_hint_normal);
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                    mHintTextView.setText(R.string.listviewextra_header_hint_ready);
                }
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(R.string.listviewextra_header_hint_loading);
                break;
            case STATE_FINISHED:
                mHintTextView.setText(R.string.listviewextra_header_hint_finished);
                break;
            default:
                break;
        }
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, e.g. -20 becomes 0.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Reports the laid-out height, which lags a new setVisiableHeight value until the next
        // layout.
        return mContainer.getHeight();
    }
}
