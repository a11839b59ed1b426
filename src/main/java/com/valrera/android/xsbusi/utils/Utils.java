/*
 * Static helpers for debouncing taps, converting dp to pixels, comparing calendar days and parsing
 * numbers leniently.
 */
package com.valrera.android.xsbusi.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;

public class Utils {
    private static final long FAST_CLICK_TIME = 500;
    /**
     * This is one timestamp shared by every caller of isFastClick, so taps on different buttons
     * debounce each other.
     */
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_TIME;
        // The timestamp is updated even when the tap counts as fast, so taps kept under 500 ms
        // apart all stay fast.
        lastClickTime = now;
        return fast;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Both times are read in the default time zone of Calendar.getInstance. Comparing year and
     * day-of-year also separates Dec 31 from Jan 1.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Null, empty or unparsable input all return 0, the same as a parsed "0". Trimming lets padded
     * text such as " 12 " parse.
     */
    public static int getIntValue(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float getFloatValue(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLongValue(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
