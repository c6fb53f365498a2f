/*
 * Performs one HTTP request with HttpURLConnection and returns the response body decoded as UTF-8.
 * The call blocks the calling thread, which is why HttpJsonConnection runs it on a worker thread.
 * The method decides whether the body is written, and the status decides whether the answer is
 * read or an IOException is thrown.
 */
package net.vallara.internal.service.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request with a JSON body, run on the calling thread.
 */
public class HttpConnection {

    public enum Method {
        GET, POST
    }

    private final String url;
    private final Method method;
    private final String body;

    protected HttpConnection(String url, Method method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    /**
     * The response body as text; a status other than 2xx throws.
     */
    protected String request() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A server that does not connect or answer within 30 seconds makes the call throw an
            // IOException.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method.name());
            // A GET request never sends the body, even when one was given.
            if (method == Method.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps only the first digit of the status: 204 / 100 = 2 passes,
            // while 304 / 100 = 3 throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            return text.toString("UTF-8");
        } finally {
            // The connection is disconnected both when the method returns and when it throws.
            connection.disconnect();
        }
    }
}
