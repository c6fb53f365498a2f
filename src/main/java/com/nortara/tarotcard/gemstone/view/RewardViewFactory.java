/*
 * Chooses which reward overlay to build: FirstRewardView when no first-show date is stored,
 * storing one at that moment, and DailyRewardView once a date is present.
 */
package com.nortara.tarotcard.gemstone.view;

import android.content.Context;
import android.text.TextUtils;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RewardViewFactory {
    
    public static BaseGemstoneView createRewardView(Context context) {
        // Passing true records the date, so the next call finds it set and builds DailyRewardView.
        if (checkFirstShowToday(true)) {
            return new FirstRewardView(context);
        }
        return new DailyRewardView(context);
    }


    // Returns true when no first-show date is stored yet, optionally storing today's date.
    public static boolean checkFirstShowToday(boolean saveToday) {
        String key = "pref_key_tgv_first_show_date";
        String date = com.ihs.commons.f.i.a().a(key, "");
        // Locale.ENGLISH keeps the yyyy-MM-dd digits in ASCII whatever the device locale is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        if (TextUtils.isEmpty(date)) {
            if (saveToday) {
                com.ihs.commons.f.i.a().c(key, today);
            }
            return true;
        }
        return false;
    }
}
