/*
 * Builds a month grid of 42 day cells from the shown year and month, a today string and three
 * date-keyed stores: dot marks, MarkVO marks and day backgrounds. Each public change updates that
 * state and calls refresh, which works out the date of every cell and passes it to bindCell for
 * text, background and colour. Month turns go through turn, which wraps the month, redraws and
 * then notifies listeners. With auto-selection on, turn also moves the selection background and
 * redraws again. Taps and flings are wired in the constructor, and dispatchTouchEvent lets a fling
 * win over a cell's click.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.MarkVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Month calendar: a week-day header over 6 rows of 7 days, Sunday first, with the tail of the
 * previous and the head of the next month filling the grid. Dates are "yyyy-MM-dd". Days can
 * carry marks (a dot, or a MarkVO's background and short text) and a background set by the
 * caller for the selected day. A tap on a day reports row, column and date; a horizontal fling
 * or lastMonth/nextMonth turns the month and reports the new one.
 */
public class KCalendar extends LinearLayout {

    /**
     * Six rows of seven fit any month: a 31-day month starting on a Saturday fills 6 + 31 = 37
     * cells.
     */
    private static final int ROWS = 6, COLS = 7;
    /**
     * Sunday-first labels, matching the grid that refresh starts on a Sunday.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final TextView[][] cells = new TextView[ROWS][COLS];
    /**
     * Kept in step with cells by refresh; the click listeners read it, so a tap reports the date
     * the cell shows now.
     */
    private final String[][] cellDates = new String[ROWS][COLS];
    private int year, month; // month 1..12
    private String today;
    private boolean autoSelect;
    private final Set<String> dotMarks = new HashSet<String>();
    private final Map<String, MarkVO> markVOs = new HashMap<String, MarkVO>();
    private final Map<String, Integer> dayBgs = new HashMap<String, Integer>();
    /**
     * Together with selectedBgRes, lets turn and rersetByDay move the selection background off the
     * old day; a resource of 0 means none is recorded, so moving the selection then only removes
     * the old background.
     */
    private String selectedDate;
    private int selectedBgRes;

    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;
    private OnAutoSelectListener onAutoSelectListener;
    private final GestureDetector gestureDetector;

    public KCalendar(Context context) {
        this(context, null);
    }

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        today = format(year, month, c.get(Calendar.DAY_OF_MONTH));
        // Sizes below are in dp scaled by density, e.g. 46 dp at density 2 gives 92 px.
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout head = new LinearLayout(context);
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF999999);
            tv.setTextSize(12);
            // Width 0 with weight 1 splits the row evenly into seven columns; the day rows use the
            // same layout.
            head.addView(tv, new LayoutParams(0, (int) (30 * d), 1));
        }
        addView(head);
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int col = 0; col < COLS; col++) {
                final int fr = r, fc = col;
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(15);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCalendarClickListener != null && cellDates[fr][fc] != null) {
                            onCalendarClickListener.onCalendarClick(fr, fc, cellDates[fr][fc]);
                        }
                    }
                });
                cells[r][col] = tv;
                row.addView(tv, new LayoutParams(0, (int) (46 * d), 1));
            }
            addView(row);
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                // Counts only a fling that is more horizontal than vertical and at least 50 px
                // long: dx -120 with dy 30 turns to the next month, while dx 40 is ignored.
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < 50) return false;
                if (dx < 0) nextMonth(); else lastMonth();
                return true;
            }
        });
        // Fills the grid at once, so the current month shows even before init.
        refresh();
    }

    /** Shows the current month; autoSelect makes every month turn select a day and report it. */
    public void init(boolean autoSelect) {
        this.autoSelect = autoSelect;
        refresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            // A cancel copy goes to the children so the cell under the finger drops its pressed
            // state and fires no click; the copy is recycled because obtain takes it from a pool.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getCalendarYear() {
        return year;
    }

    public int getCalendarMonth() {
        return month;
    }

    public void lastMonth() {
        turn(-1);
    }

    public void nextMonth() {
        turn(1);
    }

    /**
     * Wraps across the year: month 0 becomes 12 of the previous year, and 13 becomes 1 of the
     * next.
     */
    private void turn(int delta) {
        month += delta;
        if (month < 1) { month = 12; year--; }
        if (month > 12) { month = 1; year++; }
        // Redraws before notifying, so listeners see the grid already on the new month.
        refresh();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onDateChanged(year, month, delta > 0);
        }
        if (autoSelect && onAutoSelectListener != null) {
            // Today when the new month holds it, else the month's first day.
            String date = today.startsWith(format(year, month, 1).substring(0, 8)) ? today : format(year, month, 1);
            if (selectedDate != null) dayBgs.remove(selectedDate);
            selectedDate = date;
            if (selectedBgRes != 0) dayBgs.put(date, selectedBgRes);
            // Second redraw shows the moved background.
            refresh();
            onAutoSelectListener.onAutoSelect(date);
        }
    }

    /** Sets the date counted as today (e.g. the server's), shown in blue. */
    public void setThisday(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Same "yyyy-MM-dd" form as cell dates, so bindCell can compare with equals.
        today = format(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        refresh();
    }

    /** Shows the month of date ("yyyy-MM-dd") with that day selected; no change is reported. */
    public void rersetByDay(String date) {
        int[] ymd = parse(date);
        if (ymd == null) return;
        year = ymd[0];
        month = ymd[1];
        // Same selection move as in turn, but no listener is called.
        if (selectedDate != null) dayBgs.remove(selectedDate);
        selectedDate = date;
        if (selectedBgRes != 0) dayBgs.put(date, selectedBgRes);
        refresh();
    }

    /** Gives the day a background drawable, e.g. the selection. */
    public void setCalendarDayBgColor(String date, int bgRes) {
        dayBgs.put(date, bgRes);
        // Recording this as the selection lets later turns and rersetByDay move this background;
        // an entry for an earlier date stays in dayBgs until removeAllBgColor.
        selectedDate = date;
        selectedBgRes = bgRes;
        refresh();
    }

    /** Clears every day background set by setCalendarDayBgColor; marks stay. */
    public void removeAllBgColor() {
        // selectedDate and selectedBgRes are kept, so the next auto-selection or rersetByDay puts
        // a background back.
        dayBgs.clear();
        refresh();
    }

    /** Marks the dates with a dot under the day number. */
    public void addMarks(List<String> dates, int id) {
        if (dates != null) dotMarks.addAll(dates);
        refresh();
    }

    /** Marks dates.get(i) with marks.get(i): its background and a short text under the number. */
    public void addMarks(List<String> dates, int id, List<MarkVO> marks) {
        // If either list is null, falls back to dot marks for dates, which adds nothing when dates
        // is null.
        if (dates == null || marks == null) {
            addMarks(dates, id);
            return;
        }
        // Pairs items by index up to the shorter list; a date given again replaces its earlier
        // MarkVO.
        for (int i = 0; i < dates.size() && i < marks.size(); i++) {
            markVOs.put(dates.get(i), marks.get(i));
        }
        refresh();
    }

    /** Removes all marks, both dots and MarkVO marks. */
    public void removeAllMarks() {
        dotMarks.clear();
        markVOs.clear();
        refresh();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.onCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.onCalendarDateChangedListener = listener;
    }

    public void setOnAotuSelectListener(OnAutoSelectListener listener) {
        this.onAutoSelectListener = listener;
    }

    private void refresh() {
        Calendar c = Calendar.getInstance();
        // clear drops the time of day and other fields, leaving only the date set next.
        c.clear();
        c.set(year, month - 1, 1);
        // Steps back from the 1st to the Sunday on or before it: DAY_OF_WEEK runs from SUNDAY (1)
        // to SATURDAY (7), so a month starting on a Wednesday (4) moves back 3 days, one starting
        // on a Sunday none.
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int r = 0; r < ROWS; r++) {
            for (int col = 0; col < COLS; col++) {
                // add rolls over month and year ends, so trailing cells get next month's dates; m
                // == month marks only days of the shown month.
                int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, day = c.get(Calendar.DAY_OF_MONTH);
                String date = format(y, m, day);
                cellDates[r][col] = date;
                bindCell(cells[r][col], date, day, m == month);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private void bindCell(TextView tv, String date, int day, boolean inMonth) {
        String num = String.valueOf(day);
        MarkVO mark = markVOs.get(date);
        // A non-empty MarkVO text wins over the dot, and neither gives plain number text.
        String sub = mark != null && mark.text != null && mark.text.length() > 0 ? mark.text
                : dotMarks.contains(date) ? "•" : null;
        if (sub != null) {
            SpannableString s = new SpannableString(num + "\n" + sub);
            // Shrinks only what follows the newline: for "15\n•" the span runs from 3 to 4, so the
            // number keeps full size.
            s.setSpan(new RelativeSizeSpan(0.65f), num.length() + 1, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(s);
        } else {
            tv.setText(num);
        }
        Integer bg = dayBgs.get(date);
        // Order is day background, then MarkVO background, then transparent, which clears what an
        // earlier refresh left on the same cell.
        if (bg != null && bg != 0) {
            tv.setBackgroundResource(bg);
        } else if (mark != null && mark.backgroundRes != 0) {
            tv.setBackgroundResource(mark.backgroundRes);
        } else {
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        // Days outside the month stay grey even when they are today.
        tv.setTextColor(!inMonth ? 0xFFCCCCCC : date.equals(today) ? 0xFF3A7BD5 : 0xFF333333);
    }

    private static String format(int y, int m, int d) {
        // Locale.US keeps ASCII digits so the strings equal the map keys; padding turns month 3
        // day 5 into "-03-05".
        return String.format(Locale.US, "%04d-%02d-%02d", y, m, d);
    }

    private static int[] parse(String date) {
        if (date == null) return null;
        // Trims and splits on '-'; any count other than three, or a non-numeric part, returns
        // null.
        String[] p = date.trim().split("-");
        if (p.length != 3) return null;
        try {
            return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public interface OnCalendarClickListener {
        /**
         * row is 0..5 and col is 0..6 with Sunday at 0; the date may fall in the previous or next
         * month.
         */
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        /**
         * isNext is true for a forward turn.
         */
        void onDateChanged(int year, int month, boolean isNext);
    }

    public interface OnAutoSelectListener {
        void onAutoSelect(String date);
    }
}
