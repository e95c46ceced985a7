/*
 * Demonstrates one Scroller driving two stacked half-screen panels, each holding one button. A
 * click starts a new scroll on the shared Scroller and invalidates both panels. Each panel's
 * computeScroll then reads the same animation, scrolls its content horizontally and requests
 * another redraw while the animation runs. Each button flips its own toggle flag, so alternate
 * clicks choose between two scroll targets.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MyScroler extends Activity {
    /**
     * Shared by both panels, so both follow whichever scroll was started last.
     */
    private Scroller scroller;
    /**
     * Toggle for button1; rightToggled plays the same role for button2.
     */
    private boolean leftToggled;
    private boolean rightToggled;
    LinearLayout grayPanel;
    LinearLayout whitePanel;
    LinearLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scroller = new Scroller(this);
        LinearLayout.LayoutParams layoutParams;
        grayPanel = new LinearLayout(this) {
            @Override
            public void computeScroll() {
                //computeScrollOffset() returns true while the scroll is still in progress and updates the current position
                if (scroller.computeScrollOffset()) {
                    //returns the current x offset in the scroll.
                    scrollTo(scroller.getCurrX(), 0);
                    // Redrawing calls computeScroll again for the next frame; only the X position
                    // is applied, the Y part of the scroll is ignored.
                    postInvalidate();
                }
            }
        };

        whitePanel = new LinearLayout(this) {
            @Override
            public void computeScroll() {
                //computeScrollOffset() returns true while the scroll is still in progress and updates the current position
                boolean scrolling = scroller.computeScrollOffset();
                //returns the current x offset in the scroll.
                scrollTo(scroller.getCurrX(), 0);
                // Unlike the gray panel, this one calls scrollTo on every computeScroll, including
                // after the animation ends, and redraws again only while it is still running.
                if (scrolling) {
                    postInvalidate();
                }
            }
        };

        grayPanel.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        whitePanel.setBackgroundColor(getResources().getColor(android.R.color.white));

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(rootLayout, rootParams);

        //upper half panel
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Equal weights with the same height parameters split the vertical space evenly between
        // the two panels.
        layoutParams.weight = 1;
        rootLayout.addView(grayPanel, layoutParams);

        //lower half panel
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        rootLayout.addView(whitePanel, layoutParams);

        Button button1 = new Button(this);
        Button button2 = new Button(this);
        button1.setText("Button1");
        button2.setText("Button2");

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leftToggled) {
                    // startScroll takes startX, startY, dx, dy and a duration in ms; this ends at
                    // x 5 and the next click ends at x 0 + -50 = -50, each over 10 ms.
                    scroller.startScroll(0, 0, 5, 10, 10);
                    leftToggled = true;
                } else {
                    scroller.startScroll(0, 0, -50, -10, 10);
                    leftToggled = false;
                }
                // Invalidating both panels triggers their computeScroll, which starts the frame
                // loop.
                grayPanel.invalidate();
                whitePanel.invalidate();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rightToggled) {
                    scroller.startScroll(0, 0, 5, 20, 10);
                    rightToggled = true;
                } else {
                    // Starts from x 20, so it ends at 20 + -50 = -30.
                    scroller.startScroll(20, 20, -50, -20, 10);
                    rightToggled = false;
                }
                grayPanel.invalidate();
                whitePanel.invalidate();
            }
        });

        grayPanel.addView(button1);
        whitePanel.addView(button2);
    }

}
