/*
 * Gathers static helpers for platform checks, device and display queries, locale, badge
 * broadcasts, zodiac lookup and event logging, alongside many paired getters and setters keyed by
 * string. Each getter reads its key through i.a().a with a fallback default, and each setter
 * writes through i.a().c under the same key, so a reader and its writer stay in step only while
 * their key literals match. Two flags come from a_2.a lookups on a two-element path and are
 * combined in shouldShowLuckySpin. recordFirstDayNewUser builds on isInstallDay and
 * getFirstDayNewUser, writing its value at most once.
 */
package com.nortara.tarotcard.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ResourceIds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ihs.app.framework.b_2;
import com.ihs.commons.config.a_2;
import com.ihs.commons.f.i;
import com.melrovik.fcmbehavior.BehaviorLog;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AppUtils {
    /**
     * Evaluated once when the class loads; ViewUtils uses the Lollipop flag to skip
     * transition-name calls on older releases.
     */
    public static final boolean isAtLeastMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isAtLeastLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean isAtLeastKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    public static String getMuid() {
        // Checks for the key first because a random id is created only when none has been stored
        // yet.
        if (i.a().a("muid")) {
            return i.a().a("muid", "");
        } else {
            // A new UUID is written under "muid" so that the check above finds it on later calls
            // and returns that value rather than making another.
            String muid = UUID.randomUUID().toString();
            i.a().c("muid", muid);
            return muid;
        }
    }

    /**
     * The device's Android id (Settings.Secure.ANDROID_ID).
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setFcmToken(String token) {
        i.a().c("PREF_KEY_FCM_TOKEN", token);
    }

    public static String getFcmToken() {
        return i.a().a("PREF_KEY_FCM_TOKEN", "");
    }

    public static void setMbSource(String source) {
        i.a().c("mb_source", source);
    }

    public static String getMbSource() {
        return i.a().a("mb_source", "");
    }

    public static boolean hasMbSource() {
        return i.a().a("mb_source");
    }

    public static void setFfrcs(boolean ffrcs) {
        i.a().c("pref_key_ffrcs", ffrcs);
    }

    public static boolean isFfrcs() {
        return i.a().a("pref_key_ffrcs", false);
    }

    public static boolean isLastPurchasePrediction() {
        return i.a().a("PREF_KEY_LAST_PURCHASE_PREDICTION_VALUE", false);
    }

    public static void setLastPurchasePrediction(boolean isLastPurchasePrediction) {
        i.a().c("PREF_KEY_LAST_PURCHASE_PREDICTION_VALUE", isLastPurchasePrediction);
    }

    public static String getLastUserLevel() {
        // Defaults to the string "0" when nothing has been written, unlike the empty-string
        // defaults elsewhere.
        return i.a().a("pref_key_last_user_level", "0");
    }

    public static void setLastUserLevel(String lastUserLevel) {
        i.a().c("pref_key_last_user_level", lastUserLevel);
    }

    public static void setSirfp(boolean sirfp) {
        i.a().c("pref_key_sirfp", sirfp);
    }

    public static boolean isSirfp() {
        return i.a().a("pref_key_sirfp", false);
    }

    public static void setRfept(boolean rfept) {
        i.a().c("pref_key_rfept", rfept);
    }

    public static boolean isRfept() {
        return i.a().a("pref_key_rfept", false);
    }

    public static Locale getLocale(Context context) {
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale; older releases expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    public static void setEnglishLocale(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // Mutates the configuration returned by the resources, and updateConfiguration then
        // applies it, so later string lookups through these resources resolve English values.
        conf.locale = Locale.ENGLISH;
        resources.updateConfiguration(conf, dm);
    }

    public static String getEmptyString(Context context) {
        return "";
    }

    public static String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5 Build/M4B30X) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.91 Mobile Safari/537.36 IHSCD " + "DTarotP/" + 35;
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageInfo info = null;
        try {
            // NameNotFoundException leaves info null, so a missing package yields false after the
            // trace is printed.
            info = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    public static void updateBadgeCount(Context context, int badgeCount) {
        try {
            String className = AppUtils.getLauncherActivityClassName(context);

            // With no launcher activity for this package there is no class name to put in the
            // broadcast, so nothing is sent.
            if (className == null) {
                return;
            }

            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", className);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Won't be a big problem
        }
    }

    private static String getLauncherActivityClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(launchIntent, 0);
        for (ResolveInfo info : infos) {
            // Compares package names case-insensitively and returns the first launcher activity
            // that matches, or null when none does.
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return info.activityInfo.name;
            }
        }
        return null;
    }

    public static int getZodiacIndex(Context context, int month, int day) {
        //0-11
        int index = 0;
        // The incoming month is zero-based like Calendar.MONTH and is shifted to one-based to
        // match the month numbers parsed below.
        month++;
        for (int i = 0; i < 12; i++) {
            // Each string is parsed as "M/D - M/D"; a value such as "3/21 - 4/19" with month 3
            // (April) and day 10 matches on the end side because 4 == 4 and 10 <= 19, returning
            // that i.
            String string = context.getResources().getString(ResourceIds.launcherIconIds[i]);
            String[] dates = string.split(" - ");
            String[] startDates = dates[0].split("/");
            String[] endDates = dates[1].split("/");
            int startMonth = Integer.valueOf(startDates[0]);
            int endMonth = Integer.valueOf(endDates[0]);
            int startDay = Integer.valueOf(startDates[1]);
            int endDay = Integer.valueOf(endDates[1]);
            // A range matches either in its start month on or after the start day or in its end
            // month on or before the end day; when no range matches, index stays 0.
            if ((month == startMonth && day >= startDay) || (month == endMonth && day <= endDay)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static int getCurrentZodiacIndex() {
        // Returns -1 when no index has been stored, which lies outside the 0-11 range produced by
        // getZodiacIndex.
        return i.a().a("current_zodiac_index", -1);
    }

    public static void setCurrentZodiacIndex(int currentZodiacIndex) {
        i.a().c("current_zodiac_index", currentZodiacIndex);
    }

    public static boolean isMemeNeedRefresh() {
        return i.a().a("meme_need_refresh", false);
    }

    public static void setMemeNeedRefresh(boolean memeNeedRefresh) {
        i.a().c("meme_need_refresh", memeNeedRefresh);
    }

    public static boolean isQuizNeedRefresh() {
        return i.a().a("quiz_need_refresh", false);
    }

    public static void setQuizNeedRefresh(boolean quizNeedRefresh) {
        i.a().c("quiz_need_refresh", quizNeedRefresh);
    }

    public static boolean isArticleNeedRefresh() {
        return i.a().a("article_need_refresh", false);
    }

    public static void setArticleNeedRefresh(boolean articleNeedRefresh) {
        i.a().c("article_need_refresh", articleNeedRefresh);
    }

    public static boolean isPutCustomAvatarFinish() {
        return i.a().a("put_custom_avatar_finish", false);
    }

    public static void setPutCustomAvatarFinish(boolean putCustomAvatarFinish) {
        i.a().c("put_custom_avatar_finish", putCustomAvatarFinish);
    }

    public static String getProfileName() {
        return i.a().a("profile_name", "");
    }

    public static void setProfileName(String name) {
        i.a().c("profile_name", name);
    }

    public static Long getProfileBirthday() {
        // Returns 0 when no birthday has been stored.
        return i.a().a("profile_birthday", 0L);
    }

    public static void setProfileBirthday(Long birthday) {
        // Unboxes the argument, so a null birthday throws NullPointerException.
        i.a().c("profile_birthday", birthday.longValue());
    }

    public static boolean isRecallDialogDisplayed() {
        return i.a().a("recall_dialog_displayed", false);
    }

    public static void markRecallDialogDisplayed() {
        i.a().c("recall_dialog_displayed", true);
    }

    public static boolean isRecallNotificationReceived() {
        return i.a().a("recall_notification_received", false);
    }

    public static void markRecallNotificationReceived() {
        i.a().c("recall_notification_received", true);
    }

    /**
     * Looks up the day, month and year spinners of the date picker and refreshes their dividers
     *
     * @param datePicker date picker
     */
    public static void hideDatePickerDividers(DatePicker datePicker) {
        Resources systemResources = Resources.getSystem();
        // getIdentifier returns 0 when a name is not found in framework resources; any spinner not
        // located this way arrives as null and is skipped by hideNumberPickerDivider.
        int daySpinnerId = systemResources.getIdentifier("day", "id", "android");
        int monthSpinnerId = systemResources.getIdentifier("month", "id", "android");
        int yearSpinnerId = systemResources.getIdentifier("year", "id", "android");
        // Get the spinners from the datePicker
        NumberPicker dayPicker = (NumberPicker) datePicker.findViewById(daySpinnerId);
        NumberPicker monthPicker = (NumberPicker) datePicker.findViewById(monthSpinnerId);
        NumberPicker yearPicker = (NumberPicker) datePicker.findViewById(yearSpinnerId);
        hideNumberPickerDivider(dayPicker);
        hideNumberPickerDivider(monthPicker);
        hideNumberPickerDivider(yearPicker);
    }

    /**
     * Makes the selection divider field accessible and redraws the spinner
     *
     * @param numberPicker spinner, may be null
     */
    private static void hideNumberPickerDivider(NumberPicker numberPicker) {
        if (numberPicker == null) {
            return;
        }
        // Repeats the same steps once per child view; with no children the loop body never runs.
        int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                // Looks the field up on the picker's runtime class, so a class that does not
                // declare it throws, and the exception is printed without stopping the loop.
                Field dividerField = numberPicker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                numberPicker.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static float getDimensionRatio(Context context) {
        // Divides one dimension resource by the other, both read in pixels for the current
        // display.
        return context.getResources().getDimension(R.dimen.be) / context.getResources().getDimension(R.dimen.bd);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Requires an active network that is both available and connected; no active network
        // yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    public static boolean isSpecialUserLevel() {
        // TextUtils.equals accepts null on either side, and "0" is passed as the default for the
        // Application/UserLevel path.
        return TextUtils.equals(a_2.a("0", new String[]{"Application", "UserLevel"}), "8");
    }

    public static String getTodayContentId() {
        return i.a().a("today_content_id", "");
    }

    public static void setTodayContentId(String todayContentId) {
        i.a().c("today_content_id", todayContentId);
    }

    public static boolean shouldShowLuckySpin() {
        // Needs the a_2.a flag at Application/LuckySpin, which defaults to true, and a user level
        // other than "8" as checked by isSpecialUserLevel.
        return a_2.a(true, new String[]{"Application", "LuckySpin"}) && !isSpecialUserLevel();
    }

    public static boolean isInstallDay() {
        return b_2.g().b == b_2.e().b;
    }

    public static String getFirstDayNewUser() {
        return i.a().a("first_day_new_user", "");
    }

    public static void recordFirstDayNewUser() {
        // The empty-string default means nothing has been recorded, so today's date is written
        // only once and only while isInstallDay holds.
        if (isInstallDay() && TextUtils.isEmpty(getFirstDayNewUser())) {
            i.a().c("first_day_new_user", DateUtils2.getTodayDate());
        }
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // A null process list is reported as not in the foreground, and a NullPointerException
            // during the scan is swallowed and also gives false.
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            if (tasks == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo task : tasks) {
                // Matches the process named exactly like the package and requires foreground
                // importance; any other process of the app is ignored.
                if (task.processName.equals(context.getPackageName())
                        && task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
        }

        return false;
    }

    public static long getTodayStartMillis() {
        // Uses the default time zone, so the result is local midnight of the current day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            // Without a context no display can be read, so a fixed fallback width is returned.
            return 1080;
        }

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;  // 屏幕宽度（像素）
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            // Without a context no display can be read, so a fixed fallback height is returned.
            return 1920;
        }

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;  // 屏幕高度（像素）
    }

    public static String formatNumber(int number) {
        // Groups digits by thousands using the default locale's symbols, e.g. 1234567 becomes
        // "1,234,567" under an English locale.
        return new DecimalFormat("#,###").format(number);
    }

    public static void logAdDisplay() {
        // Logs the same "ad_display" event name to both Firebase Analytics and BehaviorLog.
        FirebaseAnalytics.getInstance(com.ihs.app.framework.b_2.b()).logEvent("ad_display", null);
        BehaviorLog.a("ad_display");
    }

}
