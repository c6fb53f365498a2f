/*
 * Takes a snapshot of device and app details when constructed. The constructor fills every field
 * and there are no setters, so a value that changes later, such as the FCM token, shows up only in
 * a newly created UserInfo. notifySetting and env are fixed at 1, and env has no getter.
 */
package com.nortara.tarotcard;

import android.os.Build;

import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;

import java.util.Locale;

public class UserInfo {
    private String deviceType = "android";
    private String deviceId;
    private String appPackageName;
    private int notifySetting = 1;
    private String deviceOsVersion;
    private int appVersion;
    private String notifyToken;
    private String phoneBrand;
    private String screenResolution;
    private String language;
    private String country;
    private int timezone;
    private int env = 1;

    public UserInfo() {
        deviceId = AppUtils.getDeviceId(com.ihs.app.framework.b_2.b());
        appPackageName = com.ihs.app.framework.b_2.b().getPackageName();
        deviceOsVersion = Build.VERSION.RELEASE;
        // A fixed constant; it is not read from the installed package.
        appVersion = 35;
        // Read once here; a token stored later by initFirebase reaches only instances built after
        // that.
        notifyToken = AppUtils.getFcmToken();
        phoneBrand = Build.BRAND;
        // Joined with "*", so a width of 1080 and a height of 1920 give "1080*1920".
        screenResolution =
                AppUtils.getScreenWidth(com.ihs.app.framework.b_2.b()) + "*" + AppUtils.getScreenHeight(com.ihs.app.framework.b_2.b());
        Locale locale = AppUtils.getLocale(com.ihs.app.framework.b_2.b());

        // A null locale leaves language and country null, which toString prints as null.
        if (locale != null) {
            language = locale.getLanguage();
            country = locale.getCountry();
        }

        timezone = DateUtils2.getTimezoneOffset();
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getNotifySetting() {
        return notifySetting;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getNotifyToken() {
        return notifyToken;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public int getTimezone() {
        return timezone;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "deviceType='" + deviceType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", notifySetting=" + notifySetting +
                ", deviceOsVersion='" + deviceOsVersion + '\'' +
                ", appVersion=" + appVersion +
                ", notifyToken='" + notifyToken + '\'' +
                ", phoneBrand='" + phoneBrand + '\'' +
                ", screenResolution='" + screenResolution + '\'' +
                ", language='" + language + '\'' +
                ", country='" + country + '\'' +
                ", timezone=" + timezone +
                ", env=" + env +
                '}';
    }
}
