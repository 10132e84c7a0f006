/*
 * Sends one batch of log entries as a protobuf POST and passes the parsed server reply to an
 * optional callback. The host part of the URL depends on whether the SDK config is in test mode.
 * The request is enqueued, so the callback runs later from the HTTP client's Callback rather than
 * inside upload. If building or enqueuing the request fails, the error is only logged and the
 * callback is not called.
 */
package com.tencent.klevin.logreport;

import android.util.Log;

import com.tencent.klevin.SdkCore;
import com.tencent.klevin.core.http.Call;
import com.tencent.klevin.core.http.Callback;
import com.tencent.klevin.core.http.HttpClient;
import com.tencent.klevin.core.http.HttpUtils;
import com.tencent.klevin.core.http.MediaType;
import com.tencent.klevin.core.http.Request;
import com.tencent.klevin.core.http.RequestBody;
import com.tencent.klevin.core.http.Response;
import com.tencent.klevin.core.proto.nano.ProtoUtil;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

import java.io.IOException;

public class FullLinkLogUploader {

    public static void upload(Logreport.SDKReportLogCgiReqComp reqComp, final UploadCallback callback) {
        try {
            // Only the host differs between the test and production setups; the same path is
            // appended below.
            String baseUrl = SdkCore.getCore().getConfig().isTestEnv() ? "https://test.api.adservice.example/" : "https://api.adservice.example/";
            String url = baseUrl + "api/v1/sdk/log_report_comp";
            Request request = new Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/x-protobuf"), ProtoUtil.toByteArray(reqComp))).build();
            HttpUtils.configure(request, -5);
            HttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException exception) {
                    // A network failure is reported as code -1 with the exception text.
                    if (callback != null) {
                        callback.onError(-1, exception.toString());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        byte[] data = null;
                        // A missing response or body leaves data null and is reported as code -3.
                        if (response != null && response.body() != null) {
                            data = response.body().bytes();
                        }
                        if (data != null) {
                            // A body that fails to parse ends up in the catch below and is
                            // reported as code -1.
                            Logreport.SDKReportLogCgiResponseComp responseComp = Logreport.SDKReportLogCgiResponseComp.parseFrom(data);
                            if (responseComp != null) {
                                // A nonzero server code is an error with that code.
                                if (responseComp.code == 0) {
                                    // On code 0 the server's logLevel, uploadNum and intervalTime
                                    // are handed on; the reporter applies them to its threshold,
                                    // batch size and flush interval.
                                    if (callback != null) {
                                        callback.onSuccess(responseComp.logLevel, responseComp.uploadNum, responseComp.intervalTime);
                                    }
                                } else {
                                    Log.e("KLEVINSDK_FullLink", "FullLinkLogUploader code: " + responseComp.code);
                                    if (callback != null) {
                                        callback.onError(responseComp.code, "server code " + responseComp.code);
                                    }
                                }
                            } else {
                                // A null parse result is reported as code -2.
                                Log.e("KLEVINSDK_FullLink", "FullLinkLogUploader code: " + response.code());
                                if (callback != null) {
                                    callback.onError(-2, "response body is null");
                                }
                            }
                        } else {
                            Log.e("KLEVINSDK_FullLink", "FullLinkLogUploader respData is null");
                            if (callback != null) {
                                callback.onError(-3, "response data is null");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(-1, e.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("KLEVINSDK_FullLink", "FullLinkLogUploader exception:" + e.getMessage());
        } catch (InternalError e) {
            // InternalError is an Error and would escape the Exception catch above, so it is
            // logged here as well; neither path calls the callback.
            Log.e("KLEVINSDK_FullLink", "FullLinkLogUploader error:" + e.getMessage());
        }
    }

    /**
     * Error codes seen by onError: -1 for a network, parse or other exception, -2 for an empty
     * parse result, -3 for no body, otherwise the server's own nonzero code.
     */
    public interface UploadCallback {
        void onSuccess(int logLevel, int uploadNum, int intervalTime);

        void onError(int code, String message);
    }
}
