package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sign-in calendar of the score screen. It is KCalendar under the name its layout uses; its
 * listener type EarnScoreKCalendar.OnCalendarDateChangedListener is KCalendar's.
 */
public class EarnScoreKCalendar extends KCalendar {

    public EarnScoreKCalendar(Context context) {
        super(context);
    }

    public EarnScoreKCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
