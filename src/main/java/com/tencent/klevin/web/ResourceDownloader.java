/*
 * Runs each download as a task on TaskExecutor and reports back only through the listener, on that
 * task's thread: onStart first, then one of onSuccess, onCache or onFailed. The body of every 200
 * answer is decoded as UTF-8 and kept per URL along with its ETag. The next request for the same
 * URL sends that ETag as If-None-Match, and a 304 reply is answered with the kept result.
 */
package com.tencent.klevin.web;

import com.tencent.klevin.core.http.HttpClient;
import com.tencent.klevin.core.http.Request;
import com.tencent.klevin.core.http.Response;
import com.tencent.klevin.utils.TaskExecutor;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads text resources off the caller's thread; a URL fetched before is asked for again with
 * its last ETag, and an unchanged answer (304) gives back the result kept from then.
 */
public class ResourceDownloader {

    /**
     * Keyed by the exact URL string and shared by every download on this instance; the
     * synchronized wrapper makes each get and put atomic. Entries are only added or overwritten,
     * never removed.
     */
    private final Map<String, DownloadResult> lastResults = Collections.synchronizedMap(new HashMap<String, DownloadResult>());

    public void download(final String url, final Map<String, String> headers, final ResourceDownloadListener listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Response response;
                // Read once before the request, so the same snapshot decides both the
                // If-None-Match header and whether a 304 can be answered; a newer result stored
                // meanwhile by another task is not seen here.
                DownloadResult last = lastResults.get(url);
                try {
                    Request.Builder builder = new Request.Builder().url(url).header("Accept", listener.getMimeType());
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                    }
                    if (last != null && last.getEtag() != null) {
                        builder.header("If-None-Match", last.getEtag());
                    }
                    response = HttpClient.newCall(builder.build()).execute();
                } catch (Exception e) {
                    // Any exception while building or executing the call is reported as code -1
                    // with the exception's text, and no status branch runs.
                    listener.onFailed(-1, e.toString(), null);
                    return;
                }
                // A 304 with nothing kept for this URL is not treated as cached; it falls through
                // to the last branch and is reported as failure 304.
                if (response.code() == 304 && last != null) {
                    listener.onCache(last);
                } else if (response.code() == 200) {
                    byte[] bytes = response.body().bytes();
                    // The size passed is the byte count, not the string length; "é" is 2 UTF-8
                    // bytes but 1 char.
                    DownloadResult result = new DownloadResult(url, new String(bytes, StandardCharsets.UTF_8),
                            response.header("ETag"), bytes.length);
                    lastResults.put(url, result);
                    listener.onSuccess(result);
                } else {
                    // Any other status, such as 404, is reported with that code and the message
                    // "http status 404", and the result kept earlier is left in place.
                    listener.onFailed(response.code(), "http status " + response.code(), null);
                }
            }
        });
    }

    public interface ResourceDownloadListener {
        String getMimeType();

        void onStart();

        void onSuccess(DownloadResult result);

        void onCache(DownloadResult result);

        void onFailed(int errorCode, String errorMsg, String params);
    }
}
