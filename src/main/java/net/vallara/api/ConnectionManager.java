/*
 * Runs ApiConnection requests on one background HandlerThread. Each submitted connection is
 * answered in one of three ways, keyed by its cache prefix. If the LRU cache holds a result for
 * the key, that result is delivered at once. If a request with the same key is already in flight,
 * the connection joins it. Otherwise a new POST starts, built from the connection's URL and
 * params. When that request ends, every connection waiting on the key gets the same parsed result
 * or the same error. The key is then cleared from the pending map, so a later submit either hits
 * the cache or starts a new request.
 */
package net.vallara.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.vallara.api.common.ApiError;
import net.vallara.internal.service.ServiceEnvironment;
import net.vallara.internal.service.http.HttpConnection;
import net.vallara.internal.service.http.HttpJsonConnection;
import net.vallara.internal.service.utils.Logger;

import org.json.JSONObject;

public class ConnectionManager {
    /**
     * Single shared instance. Its constructor starts the worker thread once, when the class loads.
     */
    public static final ConnectionManager INSTANCE = new ConnectionManager();

    public final Handler handler;

    // Connections waiting for the same key share one request
    private Map<String, ArrayList<ApiConnection>> pendingRequests = new HashMap<>();
    /**
     * weigh returns 1 for each entry, so the size limit of 100 counts entries. Entries are keyed
     * only by cache prefix, so connections with equal prefixes share one result whatever their
     * parameters.
     */
    private LruCache<String, ApiResponse> responseCache = new LruCache<String, ApiResponse>(100) {
        protected int sizeOf(String key, ApiResponse value) {
            return weigh(key, value);
        }

        protected int weigh(String key, ApiResponse value) {
            return 1;
        }
    };

    private ConnectionManager() {
        HandlerThread t = new HandlerThread("AcbService");
        t.start();
        this.handler = new Handler(t.getLooper());
    }

    void submit(final ApiConnection connection) {
        // The context is read on the submitting thread before the work is posted to the worker.
        final Context appContext = ServiceEnvironment.getContext();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                final String cachePrefix = connection.getCachePrefix();

                // On a cache hit the connection is answered without any network request.
                ApiResponse apiResponse = responseCache.get(cachePrefix);
                if (apiResponse != null) {
                    Logger.log(appContext, "ServerAPIConnection - from cache, key=" + cachePrefix + " object=" + apiResponse);
                    connection.deliverSuccess(apiResponse);
                    return;
                }

                // An existing list means a request for this key is in flight. The new connection
                // is added and answered when that request completes.
                ArrayList<ApiConnection> pendingList = pendingRequests.get(cachePrefix);
                if (pendingList != null) {
                    Logger.log(appContext, "ServerAPIConnection - attached, key=" + cachePrefix);
                    pendingList.add(connection);
                    return;
                }
                // The first connection for a key creates the list and sends the request. The URL
                // and params come only from this connection.
                pendingList = new ArrayList<>();
                pendingList.add(connection);
                pendingRequests.put(cachePrefix, pendingList);

                final String url = connection.getUrl();
                JSONObject params = connection.getParams();
                Logger.log(appContext, "ServerAPIConnection - start, key=" + cachePrefix + " url=" + url + "\nparameter=" + params);

                HttpJsonConnection request = new HttpJsonConnection(appContext, url, HttpConnection.Method.POST, params);
                request.setListener(new HttpJsonConnection.Listener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        Logger.log(appContext, "ServerAPIConnection - success, key=" + cachePrefix + ", response=" + data);
                        JSONObject rawData = data.optJSONObject("data");
                        JSONObject meta = data.optJSONObject("meta");
                        final ApiResponse apiResponse;
                        // Success needs a "meta" object with code 200. optInt gives 0 when "code"
                        // is missing, which counts as a data error.
                        if (meta != null && meta.optInt("code") == 200) {
                            // If "data" is absent, the result is null and nothing is cached.
                            // Waiting connections still get deliverSuccess with null.
                            if (rawData == null) {
                                apiResponse = null;
                            } else {
                                apiResponse = connection.parseResponse(rawData);
                            }
                            if (rawData != null) {
                                responseCache.put(cachePrefix, apiResponse);
                            }
                            Logger.log(appContext, "ServerAPIConnection - object created, key=" + cachePrefix + " object=" + apiResponse);
                            // Every connection waiting on the key is answered before the key is
                            // removed.
                            ArrayList<ApiConnection> connections = pendingRequests.get(cachePrefix);
                            if (connections != null) {
                                for (ApiConnection pending : connections) {
                                    pending.deliverSuccess(apiResponse);
                                }
                            }
                            pendingRequests.remove(cachePrefix);
                        } else {
                            Logger.log(appContext, "ServerAPIConnection - data error");
                            // A missing meta, or a code other than 200, fails every waiting
                            // connection with error code 1.
                            failPending(new ApiError(1, "DataError"));
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        Logger.log(appContext, "ServerAPIConnection - failure, key=" + cachePrefix + ", error=" + error);
                        failPending(error);
                    }

                    // Failures are never cached, so the next submit with this key sends a fresh
                    // request.
                    private void failPending(ApiError error) {
                        ArrayList<ApiConnection> connections = pendingRequests.get(cachePrefix);
                        if (connections != null) {
                            for (ApiConnection pending : connections) {
                                pending.deliverFailure(error);
                            }
                        }
                        pendingRequests.remove(cachePrefix);
                    }
                });
                request.start();
            }
        });
    }
}
