/*
 * Sends the user's name and birthday to the set_profile endpoint and reports whether the server
 * accepted them. createRequest posts the body from buildParams and registers a listener whose
 * outcomes all go through notifyResult, which allows a null callback. Fields that are null or
 * empty are left out of the body rather than sent blank.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateQuery extends BaseConnection {

    private static final String TAG = "m";

    private ProfileCallback callback;

    private String name;
    private Date birthday;

    /**
     * name and birthday may each be null; either one is then left out of the request.
     */
    public ProfileUpdateQuery(String name, Date birthday, ProfileCallback callback) {
        this.name = name;
        this.birthday = birthday;
        this.callback = callback;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/user/set_profile";
        c request = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildParams());
        request.a(new a_2.b_2() {
            // A reply counts as success only with a non-null body and an error code of exactly
            // 200. Both failure branches and network errors report false.
            @Override
            public void a(a_2 connection) {
                e.b(TAG, "set profile finished.");
                JSONObject rlt = connection.i();
                if (rlt == null) {
                    e.d(TAG, "set profile failed, connection response does not contain a body");
                    notifyResult(false);
                } else {
                    e.b(TAG, "response data: " + rlt.toString());
                    int error = ResponseParser.getErrorCode(rlt);
                    if (error != 200) {
                        e.d(TAG, "set profile failed, error code: " + error +
                                " message: " + ResponseParser.getErrorMessage(rlt) + " type: " + ResponseParser.getErrorType(rlt));
                        notifyResult(false);
                    } else {
                        e.b(TAG, "set profile succeed.");
                        notifyResult(true);
                    }
                }
            }

            @Override
            public void a(a_2 connection, d hsError) {
                e.b(TAG, "set profile failed: " + hsError);
                notifyResult(false);
            }
        });
        return request;
    }

    /**
     * All four outcomes are reported through this one method, so a null ProfileCallback makes the
     * query fire-and-forget instead of throwing.
     */
    private void notifyResult(boolean succeed) {
        if (callback != null) {
            callback.onResult(succeed);
        }
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            String muid = AppUtils.getMuid();
            params.put("muid", muid);
            // TextUtils.isEmpty treats null and "" alike, so a blank name is never sent and the
            // server keeps whatever it had.
            if (!TextUtils.isEmpty(name)) {
                params.put("name", name);
            }
            if (birthday != null) {
                // Locale.ENGLISH keeps ASCII digits whatever the device language, and the
                // formatter uses the default time zone. For example, a birthday of 5 March 1990
                // becomes "1990-03-05".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                params.put("birthday", format.format(birthday));
            }
            e.b(TAG, "request data: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public interface ProfileCallback {
        void onResult(boolean succeed);
    }
}
