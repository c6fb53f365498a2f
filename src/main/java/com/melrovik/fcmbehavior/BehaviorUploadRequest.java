/*
 * Sends stored behavior blocks to the server's /pegasus/api/user/u2/behavior endpoint and reports
 * a single hash back through HashCallback. The constructor names each block B0, B1, and so on in
 * list order. createRequest attaches each block's serialized bytes as a part under that name,
 * together with JSON content from buildContent that lists the same names with their prev_hash and
 * hash. Having no base URL or no blocks, a rejected response, or a failed connection each report
 * null to the callback.
 */
package com.melrovik.fcmbehavior;

import android.text.TextUtils;
import android.util.Log;

import com.ihs.commons.b.a_2;
import com.ihs.commons.b.b_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;
import com.nortara.tarotcard.api.BaseConnection;
import com.nortara.tarotcard.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorUploadRequest extends BaseConnection {

    private static final String TAG = "e";

    public interface HashCallback {
        void onHashReceived(String hash);
    }

    private List<DataBlock> behaviors;
    private Map<String, DataBlock> blocks;
    private HashCallback callback;
    private boolean force;

    /**
     * behaviors must be assigned before buildBlockMap runs, because that method iterates it; a
     * null list would throw there.
     */
    public BehaviorUploadRequest(List<DataBlock> blocks, boolean force, HashCallback callback) {
        this.callback = callback;
        this.behaviors = blocks;
        buildBlockMap();
        this.force = force;
    }

    @Override
    protected c createRequest() {
        // blocks is empty only when the input list was empty. With no base URL or nothing to send,
        // the callback gets null and no request is returned.
        if (TextUtils.isEmpty(baseUrl) || blocks.isEmpty()) {
            if (callback != null) {
                callback.onHashReceived(null);
            }
            return null;
        }

        final String url = baseUrl + "/pegasus/api/user/u2/behavior";
        e.b(TAG, url);

        List<b_2> fileList = new ArrayList<>();
        // LinkedHashMap iterates in insertion order, so part names here appear in the same order
        // as the filename entries written by buildContent.
        for (String name : blocks.keySet()) {
            // Each block's name is passed twice, followed by a content-type string and a stream
            // over the block's serialized bytes.
            fileList.add(new b_2(name, name, "multipart/form-data", new ByteArrayInputStream(blocks.get(name).getBlock().toByteArray())));
            e.b(TAG, "fileName = "+name + "   value = " +blocks.get(name).getBlock().toString());
        }

        c connection = new c(url, buildContent(), fileList);
        connection.a(new a_2.b_2() {
            @Override
            public void a(a_2 ihsHttpResponse) {
                boolean result = checkConnectionResult(url, ihsHttpResponse);
                Log.d(TAG, "Behavior Connection : hasCorrectResult = "+result);
                if (callback == null) {
                    return;
                }

                // Only a result that passes checkConnectionResult is read for data.hash; every other
                // response reports null.
                if (result) {
                    JSONObject jo = ihsHttpResponse.i();
                    // A body without a data object reports null. A data object without a hash
                    // reports whatever optString returns for a missing key.
                    JSONObject data = jo.optJSONObject("data");
                    callback.onHashReceived(data == null ? null : data.optString("hash"));
                } else {
                    callback.onHashReceived(null);
                }
            }

            @Override
            public void a(a_2 ihsHttpResponse, d ihsNetworkException) {
                e.b(TAG, "Behavior Connection Failed : " + ihsNetworkException.toString());
                if (callback != null) {
                    callback.onHashReceived(null);
                }
            }
        });

        return connection;
    }

    /**
     * A JSONException is only printed, and the partly filled object is still returned and sent.
     */
    protected JSONObject buildContent() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("muid", AppUtils.getMuid());
            obj.put("force", force);
            JSONArray jsonArray = new JSONArray();

            for (String name : blocks.keySet()) {
                DataBlock dataBlock = blocks.get(name);
                JSONObject jo = new JSONObject();
                jo.put("prev_hash", dataBlock.getPrevHash());
                jo.put("filename", name);
                jo.put("hash", dataBlock.getHash());
                jsonArray.put(jo);
            }
            obj.put("behaviors", jsonArray);
            e.b(TAG, "content = "+obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Names come from list position, so equal blocks still get separate entries; for example,
     * three blocks produce the keys B0, B1 and B2.
     */
    private void buildBlockMap() {
        blocks = new LinkedHashMap<>();
        int i = 0;
        for (DataBlock block : behaviors) {
            final String name = "B" + i;
            blocks.put(name, block);
            i++;
        }
    }
}
