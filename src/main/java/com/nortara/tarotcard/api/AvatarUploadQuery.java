/*
 * Uploads an image file as the user's avatar in a multipart request and reports one success flag
 * to an AvatarCallback. The caller gives the file path and callback at construction. createRequest
 * builds the request from baseUrl plus the set_avatar path, with the file under the part name
 * "avatar" and a JSON body from buildParams. It then registers a listener whose two methods turn
 * every outcome into a single callback.onResult call. The request is only built and returned here,
 * not sent.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.b_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUploadQuery extends BaseConnection {

    private static final String TAG = "l";

    private AvatarCallback callback;
    private String filePath;

    public AvatarUploadQuery(String filePath, AvatarCallback callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    protected c createRequest() {
        // With no base URL there is nowhere to upload to, so null is returned and no listener is
        // registered.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/user/set_avatar";

        File avatar = new File(filePath);
        // Only the last path segment goes to the server, so "/data/img/me.png" is sent with the
        // file name "me.png".
        String fileName = avatar.getName();
        List<b_2> fileList = new ArrayList<>();
        fileList.add(new b_2("avatar", fileName, "multipart/form-data", avatar));

        c request = new c(url, buildParams(), fileList);
        request.a(new a_2.b_2() {
            // Success needs a non-null JSONObject from connection.i() whose error code is exactly
            // 200. A missing body or any other code, such as 401, reports false.
            @Override
            public void a(a_2 connection) {
                e.b(TAG, "set avatar finished.");
                JSONObject rlt = connection.i();
                if (rlt == null) {
                    e.d(TAG, "set avatar failed, connection response does not contain a body");
                    callback.onResult(false);
                } else {
                    e.b(TAG, "response data: " + rlt.toString());
                    int error = ResponseParser.getErrorCode(rlt);
                    if (error != 200) {
                        e.d(TAG, "set avatar failed, error code: " + error +
                                " message: " + ResponseParser.getErrorMessage(rlt) + " type: " + ResponseParser.getErrorType(rlt));
                        callback.onResult(false);
                    } else {
                        e.b(TAG, "set avatar succeed.");
                        callback.onResult(true);
                    }
                }
            }

            // Failures that produce no response end here and are reported the same way as a
            // rejected response, so the callback cannot tell them apart.
            @Override
            public void a(a_2 connection, d hsError) {
                e.b(TAG, "set avatar failed: " + hsError);
                callback.onResult(false);
            }
        });
        return request;
    }

    /**
     * Only the muid goes into the form body; the file travels in the separate file list.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            String muid = AppUtils.getMuid();
            params.put("muid", muid);
            e.b(TAG, "request data: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public interface AvatarCallback {
        void onResult(boolean succeed);
    }
}
