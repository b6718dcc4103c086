package com.selvanor.app.ui.util;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;

import java.util.concurrent.TimeUnit;

public class TimeUtil {
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * The days left from now until endDateMillis, as text such as "3 days", used as the argument of
     * contests_time_left. A part of a day counts as a whole one, so an end in 5 hours gives "1 day";
     * an end in the past gives "0 days".
     */
    public static String fromMillisToDays(long endDateMillis) {
        long millisLeft = endDateMillis - System.currentTimeMillis();
        int days = millisLeft <= 0 ? 0 : (int) ((millisLeft + DAY_MILLIS - 1) / DAY_MILLIS);
        return FamousApp.getInstance().getResources().getQuantityString(R.plurals.main_days, days, days);
    }
}
