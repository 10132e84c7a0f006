/*
 * Runs one Request over HttpURLConnection. execute applies the shared timeout and the headers,
 * switches to POST when there is a body, reads the whole response into memory and disconnects.
 * enqueue runs execute on HttpClient's shared pool and reports the IOException or the Response to
 * the Callback on that pool thread.
 */
package com.tencent.klevin.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One request on HttpURLConnection, run synchronously or on HttpClient's threads.
 */
public class Call {

    private final Request request;

    Call(Request request) {
        this.request = request;
    }

    public Response execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(HttpClient.TIMEOUT_MS);
            connection.setReadTimeout(HttpClient.TIMEOUT_MS);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A non-null body is what makes the call a POST; without one the connection keeps its
            // default GET.
            if (request.body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (request.body.contentType != null) {
                    connection.setRequestProperty("Content-Type", request.body.contentType.toString());
                }
                connection.getOutputStream().write(request.body.content);
            }
            int code = connection.getResponseCode();
            // For status 400 and above, getInputStream would throw, so the error stream is read
            // and an error response's body is still returned.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // getErrorStream can be null when the error has no body; the Response then holds an
            // empty byte array.
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            return new Response(code, connection.getHeaderFields(), out.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    public void enqueue(final Callback callback) {
        HttpClient.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (IOException e) {
                    callback.onFailure(Call.this, e);
                    return;
                }
                callback.onResponse(Call.this, response);
            }
        });
    }
}
