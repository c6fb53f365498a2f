/*
 * Saves and reads the last lucky-number result as text entries under fixed keys: tips, shared URL,
 * the number array as JSON text, and a date string. Every accessor goes through the nested
 * PrefsStore, which hands the same "daily_lucky_number" name and b_2.b() to i.a. Getters pass ""
 * as the default for keys never written.
 */
package com.nortara.tarotcard.luckynumber;

import com.ihs.app.framework.b_2;
import com.ihs.commons.f.i;

import org.json.JSONArray;
import org.json.JSONException;

public class LuckyNumberPrefs {

    public static String getLastTips() {
        return PrefsStore.getValue("PREF_KEY_LAST_LUCKY_NUMBER_TIPS", "");
    }

    public static void setLastTips(String content) {
        PrefsStore.putValue("PREF_KEY_LAST_LUCKY_NUMBER_TIPS", content);
    }

    public static String getLastSharedUrl() {
        return PrefsStore.getValue("PREF_KEY_LAST_LUCKY_NUMBER_SHARED_URL", "");
    }

    public static void setLastSharedUrl(String url) {
        PrefsStore.putValue("PREF_KEY_LAST_LUCKY_NUMBER_SHARED_URL", url);
    }

    /**
     * Any stored text that does not parse as a JSON array gives an empty array, so callers never
     * get null here.
     */
    public static JSONArray getLastNumbers() {
        JSONArray array;
        try {
            array = new JSONArray(PrefsStore.getValue("PREF_KEY_LAST_LUCKY_NUMBERS", ""));
        } catch (JSONException e) {
            array = new JSONArray();
        }
        return array;
    }

    /**
     * The text is stored as given, and getLastNumbers only gets it back if it is JSON array text,
     * such as LuckyNumberInfo.getRawJson returns.
     */
    public static void setLastNumbers(String array) {
        PrefsStore.putValue("PREF_KEY_LAST_LUCKY_NUMBERS", array);
    }

    public static String getLastDate() {
        return PrefsStore.getValue("PREF_KEY_LAST_LUCKY_NUMBER_DATE", "");
    }

    public static void setLastDate(String dateStr) {
        PrefsStore.putValue("PREF_KEY_LAST_LUCKY_NUMBER_DATE", dateStr);
    }

    /**
     * Every key lives in the one "daily_lucky_number" store, so key names must stay distinct
     * across this class.
     */
    private static class PrefsStore {

        private static void putValue(String key, String value) {
            i.a(b_2.b(), "daily_lucky_number").c(key, value);
        }

        private static String getValue(String key, String defValue) {
            return i.a(b_2.b(), "daily_lucky_number").a(key, defValue);
        }
    }
}
