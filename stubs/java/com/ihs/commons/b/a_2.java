// Stand-in for the com.ihs framework's HTTP connection, on HttpURLConnection: a plain GET (a file
// download when a target file is set), run at once by a() or in the background by b() with the
// finished or failed callback on the main looper; the response body is read as JSON.
package com.ihs.commons.b;

import android.os.Handler;
import android.os.Looper;

import com.ihs.commons.f.d;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class a_2 {

    public interface b_2 {
        /** The request got a 2xx answer. */
        void a(a_2 connection);

        /** The request got no answer or a non-2xx one. */
        void a(a_2 connection, d error);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "hs-http");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    protected com.ihs.commons.b.a.b_2.d method = com.ihs.commons.b.a.b_2.d.GET;
    protected JSONObject params;
    protected List<com.ihs.commons.b.b_2> files;
    private File target;
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private b_2 listener;

    private volatile boolean succeeded;
    private volatile d error;
    private volatile byte[] body;
    private JSONObject bodyJson;

    public a_2(String url) {
        this.url = url;
    }

    /** Writes the response body to this file instead of keeping it. */
    public void a(File file) {
        target = file;
    }

    public void a(int connectTimeoutMillis) {
        connectTimeout = connectTimeoutMillis;
    }

    public void b(int readTimeoutMillis) {
        readTimeout = readTimeoutMillis;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Runs the request on the calling thread. */
    public void a() {
        perform();
    }

    /** Runs the request in the background, then calls the listener on the main looper. */
    public void b() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (succeeded) {
                            listener.a(a_2.this);
                        } else {
                            listener.a(a_2.this, error);
                        }
                    }
                });
            }
        });
    }

    public boolean c() {
        return succeeded;
    }

    /** The response body as JSON, or null when there is none or it is not a JSON object. */
    public synchronized JSONObject i() {
        if (bodyJson == null && body != null) {
            try {
                bodyJson = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException ignored) {
            }
        }
        return bodyJson;
    }

    private void perform() {
        HttpURLConnection connection = null;
        try {
            String requestUrl = url;
            if (method == com.ihs.commons.b.a.b_2.d.GET && params != null && params.length() > 0) {
                requestUrl += (url.contains("?") ? "&" : "?") + toQuery(params);
            }
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.name());
            if (method == com.ihs.commons.b.a.b_2.d.POST) {
                connection.setDoOutput(true);
                if (files != null) {
                    writeMultipart(connection);
                } else {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write((params == null ? "{}" : params.toString()).getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            int status = connection.getResponseCode();
            succeeded = status >= 200 && status < 300;
            InputStream in = succeeded ? connection.getInputStream() : connection.getErrorStream();
            if (succeeded && target != null) {
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            } else if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                body = out.toByteArray();
            }
            if (!succeeded) {
                error = new d(status, connection.getResponseMessage());
            }
        } catch (IOException | RuntimeException ex) {
            succeeded = false;
            error = new d(-1, ex.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String toQuery(JSONObject params) throws IOException {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.opt(key)), "UTF-8"));
        }
        return query.toString();
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "----hs" + UUID.randomUUID().toString().replace("-", "");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                            + params.opt(key) + "\r\n");
                }
            }
            for (com.ihs.commons.b.b_2 part : files) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name
                        + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.contentType + "\r\n\r\n");
                try (InputStream in = part.open()) {
                    copy(in, out);
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
