/*
 * Wraps HttpConnection for JSON exchanges. start captures the calling thread's Looper, runs the
 * blocking request on a new thread, parses the answer, and posts either success or failure back
 * through that Looper. HTTP and network errors become ApiError code 2, and an answer that is not a
 * JSON object becomes code 3.
 */
package net.vallara.internal.service.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.vallara.api.common.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends a JSON body and reads a JSON answer on a worker thread; the listener runs on the thread
 * that called start() (it must have a Looper).
 */
public class HttpJsonConnection extends HttpConnection {

    public interface Listener {
        void onSuccess(JSONObject data);

        void onFailure(ApiError error);
    }

    private Listener listener;

    public HttpJsonConnection(Context context, String url, Method method, JSONObject body) {
        // A null body is sent as an empty JSON object, "{}".
        super(url, method, body == null ? "{}" : body.toString());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // Looper.myLooper() is null on a thread without a Looper, so start must be called from a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body that does not parse as a JSON object throws JSONException, which is
                    // reported with code 3.
                    final JSONObject answer = new JSONObject(request());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener field is read only when the result is delivered, so a
                            // null listener at that moment drops the result.
                            if (listener != null) {
                                listener.onSuccess(answer);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    final ApiError error = new ApiError(e instanceof IOException ? 2 : 3, e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(error);
                            }
                        }
                    });
                }
            }
        }, "VallaraHttp").start();
    }
}
