package com.galravo.enjoystudy.widget.ExpandableLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

/**
 * Accordion item: a header above a content part that a tap on the header shows and hides.
 * In XML it takes two children, the header first and the content second; they are moved into
 * the FrameLayouts that getHeaderLayout and getContentLayout return. The content starts hidden.
 */
public class ExpandableLayout extends LinearLayout {

    private final FrameLayout headerLayout;
    private final FrameLayout contentLayout;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = new FrameLayout(context);
        contentLayout = new FrameLayout(context);
        contentLayout.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        removeAllViews();
        if (header != null) headerLayout.addView(header);
        if (content != null) contentLayout.addView(content);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public FrameLayout getHeaderLayout() {
        return headerLayout;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public boolean isOpened() {
        return contentLayout.getVisibility() == VISIBLE;
    }

    /**
     * A tap on header toggles the content and turns arrow to point up while open. On opening, the
     * scroll view scrolls down so far as needed to bring the opened content into view, but never
     * past the item's top (itemTop is the item's on-screen y when bound; the live one is used).
     */
    public void customHeaderClick(View header, final ImageView arrow, final ScrollView scrollView, int itemTop) {
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = !isOpened();
                contentLayout.setVisibility(open ? VISIBLE : GONE);
                arrow.setRotation(open ? 180 : 0);
                if (open && scrollView != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            int[] item = new int[2], sv = new int[2];
                            getLocationOnScreen(item);
                            scrollView.getLocationOnScreen(sv);
                            int overflow = item[1] + getHeight() - (sv[1] + scrollView.getHeight());
                            int toTop = item[1] - sv[1];
                            int dy = Math.min(overflow, toTop);
                            if (dy > 0) scrollView.smoothScrollBy(0, dy);
                        }
                    });
                }
            }
        });
    }

    /**
     * A tap on header toggles the content when expandable, switching arrowText between "全部"
     * with a down arrow and "收起" with an up arrow. When not expandable the tap does nothing.
     */
    public void customHeaderClick(View header, final TextView arrowText, final boolean expandable) {
        if (!expandable) {
            header.setOnClickListener(null);
            header.setClickable(false);
            contentLayout.setVisibility(GONE);
            return;
        }
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = !isOpened();
                contentLayout.setVisibility(open ? VISIBLE : GONE);
                arrowText.setText(open ? "收起" : "全部");
                arrowText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        open ? R.drawable.class_course_detail_icon_arrow_up : R.drawable.class_course_detail_icon_arrow_down, 0);
            }
        });
    }
}
