/*
 * Compound view that inflates a month/day layout into itself and exposes setters for the two
 * labels' text and size. Both constructors inflate before init caches the labels, so the setters
 * can be called right after construction.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

/**
 * 课程表日历，显示月和日
 */
public class CourseTableCalendar extends LinearLayout {

    private TextView tv_month;
    private TextView tv_day;


    public CourseTableCalendar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_coursetable_calendar, this);
        init();
    }

    /**
     * Inflating with this as parent attaches the labels before init looks them up.
     */
    public CourseTableCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_coursetable_calendar,this);
        init();
    }

    private void init() {
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_day = (TextView) findViewById(R.id.tv_day);
    }

    public void setMonth(String month) {
        tv_month.setText(month);
    }

    public void setDay(String day) {
        tv_day.setText(day);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels, so 14 means 14sp.
     */
    public void setMonthTextSize(int size) {
        tv_month.setTextSize(size);
    }

    public void setDayTextSize(int size) {
        tv_day.setTextSize(size);
    }
}
