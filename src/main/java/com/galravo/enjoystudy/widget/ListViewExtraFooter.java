/*
 * Footer view for a pull-up list that wraps an inflated layout and shows a hint text chosen by a
 * numeric state. Callers drive it through setState for the text, through setVisiableHeight, show
 * and hide for the content height, and through setBottomMargin for the margin under the content.
 * Those height and margin calls act on the inflated content view found by id, not on this wrapper.
 * The stored state gates setState, so text set by setNoticeText stays until the state actually
 * changes.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

public class ListViewExtraFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;	//正常上拉刷新样式
    public final static int STATE_READY = 1;	//释放刷新样式
    public final static int STATE_LOADING = 2;	//加载中
    public final static int STATE_FINISHED = 3;	//全部加载完毕
    public final static int STATE_FOOT_HIT_REFERSH = 4;	//点击后刷新
    public final static int STATE_FOOT_HIT_ISNOTMORE = 5;	//没有数据
    public final static int STATE_EMPTY = 6;//空数据

    private Context mContext;

    public LinearLayout mFooterView;
    private View mContentView;
    private TextView mHintTextView;
    private int mState = STATE_NORMAL;

    public ListViewExtraFooter(Context context) {
        super(context);
        initView(context);
    }

    public ListViewExtraFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflated with no parent, so the layout's own root params are dropped; the next steps
        // give it full width and wrapped height once it is added.
        mFooterView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.footer_listview_extra, null);
        addView(mFooterView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mFooterView.setLayoutParams(layoutParams);
        // The height and margin methods cast this view's params to LinearLayout.LayoutParams, so
        // its parent in the footer layout must be a LinearLayout.
        mContentView = (View) mFooterView.findViewById(R.id.xlistview_footer_content);
        mHintTextView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Repeating the current state does nothing, so text set with setNoticeText survives a
        // setState to the same state.
        if (mState == state) return;
        // Shown first because STATE_EMPTY hides the hint; every other value makes it visible
        // again.
        mHintTextView.setVisibility(View.VISIBLE);
        switch (state) {
            case STATE_NORMAL:
                mHintTextView.setText(R.string.listviewextra_footer_hint_normal);
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                    mHintTextView.setText(R.string.listviewextra_footer_hint_ready);
                }
                break;
            case STATE_LOADING:
                mHintTextView.setText(R.string.listviewextra_footer_hint_loading);
                break;
            case STATE_FINISHED:
                mHintTextView.setText(R.string.listviewextra_footer_hint_finished);
                break;
            case STATE_FOOT_HIT_REFERSH:
                mHintTextView.setText(R.string.listviewextra_footer_hint_hit_refersh);
                break;
            case STATE_FOOT_HIT_ISNOTMORE:
                mHintTextView.setText(R.string.listviewextra_footer_hint_hit_notmore);
                break;
            case STATE_EMPTY:
                mHintTextView.setVisibility(View.GONE);
                break;
            // Unknown values leave the text as it was but are still stored as the state.
            default:
                break;
        }
        mState = state;
    }

    public void setBottomMargin(int height) {
        // Negative margins are ignored, and the previous margin stays in place.
        if (height < 0) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
                .getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * normal status
     */
    public void normal() {
        mHintTextView.setVisibility(View.VISIBLE);
    }


    /**
     * loading status
     */
    public void loading() {
    }

    /**
     * hide footer
     */
    public void hide() {
        // Collapses the content to zero height; show restores wrap_content.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
                .getLayoutParams();
        lp.height = 0;
        mContentView.setLayoutParams(lp);
    }

    /**
     * show footer
     */
    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
                .getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to zero, e.g. -30 becomes 0.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
                .getLayoutParams();
        lp.height = height;
        mContentView.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the laid-out height, so a value set with setVisiableHeight shows here only after
        // the next layout pass.
        return mContentView.getHeight();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the inflated footer rather than this wrapper, so the wrapper's own background is
        // untouched.
        mFooterView.setBackgroundColor(color);
    }

    public void setNoticeText(String msg) {
        mHintTextView.setText(msg);
    }

    public TextView getHintView() {
        return mHintTextView;
    }
}
