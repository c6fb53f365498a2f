package com.nortara.tarotcard.today.data;

import android.text.TextUtils;

import com.nortara.tarotcard.today.model.TodayCardResult;
import com.nortara.tarotcard.util.DateUtils2;
import com.ihs.commons.f.i;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps today's reading (the data of /api/tarot/today) with the day it was saved, the time the
 * cards were picked and the day the reading was last opened. Every "today" check compares the
 * stored day with DateUtils2.getTodayDate(), so all of them reset at local midnight.
 */
public class TodayTarotStore {

    private static final String KEY_READING = "today_tarot_reading";
    private static final String KEY_READING_DATE = "today_tarot_reading_date";
    private static final String KEY_PICK_TIME = "today_tarot_pick_time";
    private static final String KEY_OPENED_DATE = "today_tarot_opened_date";

    public static void save(String dataJson) {
        i.a().c(KEY_READING, dataJson);
        i.a().c(KEY_READING_DATE, DateUtils2.getTodayDate());
    }

    public static boolean hasTodayReading() {
        return TextUtils.equals(i.a().a(KEY_READING_DATE, ""), DateUtils2.getTodayDate());
    }

    /**
     * Null when no reading was saved today or the saved text is not JSON.
     */
    public static TodayCardResult getTodayReading() {
        if (!hasTodayReading()) {
            return null;
        }
        try {
            return new TodayCardResult(new JSONObject(i.a().a(KEY_READING, "")));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void savePickTime(long time) {
        i.a().c(KEY_PICK_TIME, time);
    }

    /**
     * True once today's cards have been picked.
     */
    public static boolean isTodayCompleted() {
        long pickTime = i.a().a(KEY_PICK_TIME, 0L);
        return pickTime > 0 && TextUtils.equals(DateUtils2.formatDate(pickTime, "yyyy-MM-dd"), DateUtils2.getTodayDate());
    }

    public static boolean hasOpenedToday() {
        return TextUtils.equals(i.a().a(KEY_OPENED_DATE, ""), DateUtils2.getTodayDate());
    }

    public static void setOpenedToday(boolean opened) {
        i.a().c(KEY_OPENED_DATE, opened ? DateUtils2.getTodayDate() : "");
    }
}
