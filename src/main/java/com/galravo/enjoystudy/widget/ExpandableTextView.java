/*
 * Collapsible text: each setText path ends in applyText, which stores the text, takes the
 * collapsed state from the caller's SparseBooleanArray and marks relayout. The next onMeasure
 * measures once with no line limit to count the lines, clamps to six lines when collapsed, shows
 * or hides the button, and measures again. A tap on the button goes through onClick to
 * customOnClick, which flips the state, writes it back into the array and notifies the listeners.
 * The array belongs to the caller and is shared across rows, so a recycled row reads its own
 * position's state when it is bound again.
 */
package com.galravo.enjoystudy.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.enjoystudy.vo.DynamicTopicVO;

import java.util.List;

import unnamed.ActivityLauncher;

/**
 * Text that is cut to a few lines with a "全文" button below it; a tap on the button expands it
 * and the button turns into "收起". The collapsed state of each list row can be
 * kept in a SparseBooleanArray keyed by position, so it survives row recycling.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 6;

    /** True when the whole text fits in the collapsed lines, so there is nothing to expand. */
    public boolean AllFlag;
    /** Whether this view shows its own expand button; a caller with its own button clears it. */
    public boolean ShowButtonFlag = true;
    /**
     * The current state; read from collapsedStatus on each applyText and flipped by customOnClick.
     */
    public boolean mCollapsed = true;

    private final TextView mTv;
    private final TextView mButton;
    private boolean displayAllButton;
    /**
     * Set when the text or displayAllButton changes; onMeasure runs its line-count pass only while
     * it is set.
     */
    private boolean relayout;
    /**
     * The caller's map, written at key position on each toggle.
     */
    private SparseBooleanArray collapsedStatus;
    private int position;

    private OnExpandStateChangeListener listener;
    private OnExpandStateChangeListener2 listener2;
    private OnRefreshUIListener refreshUIListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTv = new TextView(context);
        mTv.setTextColor(0xFF333333);
        mTv.setTextSize(15);
        mTv.setLineSpacing(0, 1.2f);
        addView(mTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mButton = new TextView(context);
        mButton.setTextColor(0xFF3A7BD5);
        mButton.setTextSize(14);
        mButton.setGravity(Gravity.LEFT);
        mButton.setPadding(0, (int) (4 * context.getResources().getDisplayMetrics().density), 0, 0);
        mButton.setText("全文");
        mButton.setOnClickListener(this);
        // Hidden until onMeasure finds something to expand.
        mButton.setVisibility(GONE);
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        setText(text, null, 0);
    }

    public void setText(String text, SparseBooleanArray collapsedStatus, int position) {
        applyText(text == null ? "" : text, collapsedStatus, position);
    }

    /** Sets dynamic content; each "#topic#" of topicList in the text opens that topic when tapped. */
    public void setText(final Activity activity, Spannable text, SparseBooleanArray collapsedStatus, int position,
                        List<DynamicTopicVO> topicList) {
        Spannable content = text == null ? new SpannableString("") : text;
        if (topicList != null && activity != null) {
            String plain = content.toString();
            for (final DynamicTopicVO topic : topicList) {
                // Topics without a name are skipped.
                if (topic == null || topic.name == null || topic.name.length() == 0) continue;
                String tag = "#" + topic.name + "#";
                // Only the first occurrence of each tag is linked; a tag that is not in the text
                // is skipped.
                int start = plain.indexOf(tag);
                if (start < 0) continue;
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ActivityLauncher.openDynamicTopicDetail(activity, topic);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFF3A7BD5);
                        ds.setUnderlineText(false);
                    }
                }, start, start + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Needed for the ClickableSpans to receive taps; the highlight is made transparent so
            // a pressed topic shows no coloured box.
            mTv.setMovementMethod(LinkMovementMethod.getInstance());
            mTv.setHighlightColor(Color.TRANSPARENT);
        }
        applyText(content, collapsedStatus, position);
    }

    private void applyText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        // A null map, or a position never stored, counts as collapsed, so new rows start
        // collapsed.
        mCollapsed = collapsedStatus == null || collapsedStatus.get(position, true);
        relayout = true;
        mTv.setText(text);
        // Empty text hides the whole view; onMeasure then skips its pass, and relayout stays set
        // until the view is shown again.
        setVisibility(text.length() == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    /** Long-pressing the text copies content to the clipboard. */
    public void setOnLongClickListener(final Activity activity, final String content) {
        mTv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the string given to this method, which may differ from the text shown; a
                // null string copies an empty string.
                cm.setPrimaryClip(ClipData.newPlainText("content", content == null ? "" : content));
                Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /** Shows the expand button even when the text is short, because more content goes with it. */
    public void setDisplayAllButton(boolean display) {
        displayAllButton = display;
        relayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        mButton.setVisibility(GONE);
        // The first pass runs with no line limit and the button gone, so getLineCount gives the
        // full length.
        mTv.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: 9 lines give AllFlag false and, when collapsed, a 6-line limit with the button
        // reading 全文. 4 lines give AllFlag true and no button unless displayAllButton is set.
        AllFlag = mTv.getLineCount() <= MAX_COLLAPSED_LINES;
        if (!AllFlag && mCollapsed) {
            mTv.setMaxLines(MAX_COLLAPSED_LINES);
        }
        if (ShowButtonFlag && (!AllFlag || displayAllButton)) {
            mButton.setText(mCollapsed ? "全文" : "收起");
            mButton.setVisibility(VISIBLE);
        }
        // A second pass, so the measured size reflects the new line limit and button.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (refreshUIListener != null) {
            final boolean all = AllFlag;
            // Posted so the listener runs after the current measure, not inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    refreshUIListener.onRefresh(all);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // When nothing is hidden and the button is not forced, a tap does nothing.
        if (AllFlag && !displayAllButton) return;
        customOnClick();
    }

    /** Toggles between collapsed and expanded and tells the listeners. */
    public void customOnClick() {
        mCollapsed = !mCollapsed;
        if (collapsedStatus != null) collapsedStatus.put(position, mCollapsed);
        // onExpandStart fires before the view changes; isExpanded is the new state.
        if (listener2 != null) listener2.onExpandStart(mTv, !mCollapsed);
        mButton.setText(mCollapsed ? "全文" : "收起");
        // The line limit applies only to text longer than six lines; relayout is not set here, so
        // onMeasure keeps this limit.
        mTv.setMaxLines(mCollapsed && !AllFlag ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        requestLayout();
        // These fire right after requestLayout, before the new layout has taken place.
        if (listener != null) listener.onExpandStateChanged(mTv, !mCollapsed);
        if (listener2 != null) listener2.onExpandEnd(mTv, !mCollapsed);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    public void setOnExpandStateChangeListener2(OnExpandStateChangeListener2 listener) {
        this.listener2 = listener;
    }

    public void setOnRefreshUIListener(OnRefreshUIListener listener) {
        this.refreshUIListener = listener;
    }

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    public interface OnExpandStateChangeListener2 {
        void onExpandStart(TextView textView, boolean isExpanded);

        void onExpandEnd(TextView textView, boolean isExpanded);
    }

    public interface OnRefreshUIListener {
        void onRefresh(boolean allFlag);
    }
}
