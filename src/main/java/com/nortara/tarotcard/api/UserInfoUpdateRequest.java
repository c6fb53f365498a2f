/*
 * Pushes device and app details from a UserInfo to the user update endpoint, but only when they
 * differ from the value kept under PREF_KEY_USER_INFO. syncUserInfo is the one entry point,
 * because the constructor and the callback type are private. It builds a fresh UserInfo, compares
 * its toString with that value and sends the request only on a mismatch. The response handler
 * reports true only for a reply that has a body and a code of 200.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.UserInfo;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdateRequest extends BaseConnection {

    private final static String logTag = "q";

    private interface UserInfoCallback {
        void onResult(boolean success);
    }

    private UserInfo deviceInfo;
    private UserInfoCallback callback;

    private UserInfoUpdateRequest(UserInfo deviceInfo, UserInfoCallback callback) {
        this.deviceInfo = deviceInfo;
        this.callback = callback;
    }

    @Override
    protected com.ihs.commons.b.c createRequest() {
        // Returning null means no request is built and the callback never fires, so syncUserInfo
        // makes no call with PREF_KEY_USER_INFO.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        String url = baseUrl + "/api/user/update";

        com.ihs.commons.b.c request = new com.ihs.commons.b.c(url, com.ihs.commons.b.a.b_2.d.POST, buildRequestBody());
        request.a(new com.ihs.commons.b.a_2.b_2() {
            @Override
            public void a(com.ihs.commons.b.a_2 response) {
                JSONObject body = response.i();
                if (body == null) {
                    callback.onResult(false);
                    return;
                }

                int errorCode = ResponseParser.getErrorCode(body);
                if (errorCode != 200) {
                    callback.onResult(false);
                    return;
                }

                callback.onResult(true);
            }

            @Override
            public void a(com.ihs.commons.b.a_2 response, com.ihs.commons.f.d error) {
                callback.onResult(false);
            }
        });
        return request;
    }

    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("muid", AppUtils.getMuid());
            body.put("device_type", deviceInfo.getDeviceType());
            body.put("device_id", deviceInfo.getDeviceId());
            body.put("app_package_name", deviceInfo.getAppPackageName());
            body.put("notify_setting", deviceInfo.getNotifySetting());
            body.put("device_os_version", deviceInfo.getDeviceOsVersion());
            body.put("app_version", deviceInfo.getAppVersion());

            // Token, brand, language and country are optional, and a null or empty value drops the
            // key. When present, language and country are lowercased, so "EN" and "en" send the
            // same value.
            if (!TextUtils.isEmpty(deviceInfo.getNotifyToken())) {
                body.put("notify_token", deviceInfo.getNotifyToken());
            }
            if (!TextUtils.isEmpty(deviceInfo.getPhoneBrand())) {
                body.put("phone_brand", deviceInfo.getPhoneBrand());
            }
            body.put("screen_resolution", deviceInfo.getScreenResolution());
            if (!TextUtils.isEmpty(deviceInfo.getLanguage())) {
                body.put("language", deviceInfo.getLanguage().toLowerCase());
            }
            if (!TextUtils.isEmpty(deviceInfo.getCountry())) {
                body.put("country", deviceInfo.getCountry().toLowerCase());
            }
            body.put("timezone", deviceInfo.getTimezone());

            com.ihs.commons.f.e.b(logTag, "request data: " + body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    public static void syncUserInfo() {
        final UserInfo userInfo = new UserInfo();
        String lastSavedUserInfoString = com.ihs.commons.f.i.a().a("PREF_KEY_USER_INFO", "");
        // Only a changed toString triggers a network call, so repeated syncs with identical
        // details send nothing.
        if (!TextUtils.equals(lastSavedUserInfoString, userInfo.toString())) {
            new UserInfoUpdateRequest(userInfo, new UserInfoCallback() {
                @Override
                public void onResult(boolean success) {
                    // The new string is passed with the key only after a successful update. After
                    // a failure nothing is passed, so the next sync compares against the earlier
                    // value and tries again.
                    if (success) {
                        com.ihs.commons.f.i.a().c("PREF_KEY_USER_INFO", userInfo.toString());
                    }
                }
            }).execute();
        }
    }

}
