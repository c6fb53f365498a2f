/*
 * Base class for one JSON POST request. execute() binds a Handler to the calling thread and hands
 * the connection to ConnectionManager. The manager then calls getCachePrefix, getUrl, getParams
 * and parseResponse on its worker thread. Later, deliverSuccess or deliverFailure posts onSuccess
 * or onFailure back to the thread that called execute.
 */
package net.vallara.api;

import android.os.Handler;

import net.vallara.api.common.ApiError;

import org.json.JSONObject;

abstract class ApiConnection {
    private Handler handler;

    protected ApiConnection() {
    }

    /**
     * A non-null handler means the connection was already submitted, so a second call does
     * nothing. The caller's thread needs a Looper, because the no-argument Handler constructor
     * binds to it.
     */
    public void execute() {
        if (handler != null) {
            return;
        }
        handler = new Handler();
        ConnectionManager.INSTANCE.submit(this);
    }

    void deliverSuccess(final ApiResponse response) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(response);
            }
        });
    }

    void deliverFailure(final ApiError error) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(error);
            }
        });
    }

    protected abstract String getUrl();

    protected abstract JSONObject getParams();

    protected abstract ApiResponse parseResponse(JSONObject response);

    protected abstract void onSuccess(ApiResponse response);

    protected abstract void onFailure(ApiError error);

    protected abstract String getCachePrefix();

    String getBaseUrl() {
        return "https://service.vallara.net";
    }
}
