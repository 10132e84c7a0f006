/*
 * Runs an interactive H5 ad page inside a bridge-enabled WebView and turns its messages into
 * InteractiveWeb.Listener calls. Native-to-page commands (mute, unmute, pause, resume, stop) go
 * out through the JsBridge by handler name. Mute and unmute report back only when the page's
 * callback answers with code "0". Page-to-native messages arrive through handlers registered once
 * in the constructor, which forward scene start, impression, click and completion to the listener.
 * Every public method checks the proxy for null first, so a failed build leaves a controller whose
 * calls do nothing. setListener should be called before loadUrl, because the page callbacks call
 * the listener directly.
 */
package com.tencent.klevin.ads.widget.interactive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.interactive.handler.InitJsHandler;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.webview.ConsoleMessage;
import com.tencent.klevin.base.webview.inner.InnerWebViewListener;
import com.tencent.klevin.config.ConfigService;
import com.tencent.klevin.core.web.bridge.JsBridge;
import com.tencent.klevin.core.web.bridge.JsMessage;
import com.tencent.klevin.core.web.handler.JsCallbackHandler;
import com.tencent.klevin.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5 interactive web controller
 */
public class InteractiveWebController implements InteractiveWeb {
    private AdInfo adInfo;
    private String pageUrl;
    /**
     * Not used here except to be passed unchanged to InitJsHandler, which answers the page's
     * klevin_init call.
     */
    private String extraParams;
    /**
     * Set through setListener and read by every page callback and by the mute and unmute answers.
     */
    private InteractiveWeb.Listener listener;

    /**
     * Null when InteractiveWebView.build() failed; each public method tests it before use.
     */
    private InteractiveWebViewProxy webView;

    /**
     * Handlers are registered right after the build and before any loadUrl, so they exist when the
     * page first calls the bridge.
     */
    public InteractiveWebController(Context context, AdInfo adInfo, String pageUrl, String extraParams) {
        this.adInfo = adInfo;
        this.pageUrl = pageUrl;
        this.extraParams = extraParams;
        // build() returns null if creating the WebView throws; the controller then has no page and
        // every call does nothing.
        webView = new InteractiveWebView(context, adInfo).setInteractiveEnabled(true).build();
        if (webView != null) {
            registerJsEvents();
        }
    }

    public void setListener(InteractiveWeb.Listener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void destroy() {
        if (webView != null) {
            webView.destroySafely();
        }
    }

    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

    /**
     * Returns null when no WebView was built, so a caller adding it to a layout must check.
     */
    public View getWebView() {
        return webView != null ? webView.getWebView() : null;
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Sends klevin_mute with no payload and waits for the page's answer. The listener hears
     * onMuted only when that answer parses as JSON with code "0". Any other code is logged with
     * the page's msg, so the native mute state follows what the page reports it did.
     */
    public void mute() {
        //该方法在js侧被处理，在js里控制视频的静音
        if (webView != null) {
            webView.getJsBridge().callHandler("klevin_mute", null, new JsBridge.Callback() {
                @Override
                public void onResult(Object obj) {
                    try {
                        // The answer is parsed from its string form; an answer that is not a JSON
                        // object falls into the catch below and is only logged.
                        JSONObject result = new JSONObject(obj.toString());
                        String code = result.optString("code");
                        String msg = result.optString("msg");
                        if ("0".equals(code)) {
                            //当callback中code为0时，通知 listener 改变静音状态
                            listener.onMuted();
                        } else {
                            Logger.error("KLEVINSDK_interactiveAd" , "h5 mute failed , code " + code + "---msg:" + msg);
                        }
                    } catch (JSONException e) {
                        Logger.error("KLEVINSDK_interactiveAd" , "mute（）:" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * pause, resume and stop pass no callback, so native code never learns whether the page acted
     * on them.
     */
    public void pause() {
        if (webView != null) {
            webView.getJsBridge().callHandler("klevin_pause");
        }
    }

    public void resume() {
        if (webView != null) {
            webView.getJsBridge().callHandler("klevin_resume");
        }
    }

    public void stop() {
        if (webView != null) {
            webView.getJsBridge().callHandler("klevin_stop");
        }
    }

    /**
     * Mirrors mute(): onUnmuted fires only when the page answers with code "0"; anything else is
     * logged.
     */
    public void unmute() {
        if (webView != null) {
            webView.getJsBridge().callHandler("klevin_unmute", null, new JsBridge.Callback() {
                @Override
                public void onResult(Object obj) {
                    try {
                        JSONObject result = new JSONObject(obj.toString());
                        String code = result.optString("code");
                        String msg = result.optString("msg");
                        if ("0".equals(code)) {
                            //当callback中code为0时，通知 listener 改变静音状态
                            listener.onUnmuted();
                        } else {
                            Logger.error("KLEVINSDK_interactiveAd" , "h5 unmute failed , code " + code + "---msg:" + msg);
                        }
                    } catch (JSONException e) {
                        Logger.error("KLEVINSDK_interactiveAd" , "unmute()：" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Only onPageFinished reaches the listener; every other WebView event is ignored, and
     * onShowFileChooser returns false.
     */
    private InnerWebViewListener webViewListener = new InnerWebViewListener() {
        @Override
        public void onPageFinished(String url) {
            listener.onPageFinished();
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {

        }

        @Override
        public void onReceivedTitle(String s) {

        }

        @Override
        public void onOverrideUrlLoading( String url) {

        }

        @Override
        public void onProgressChanged(int progress) {

        }

        @Override
        public void onLeftApplication() {

        }

        @Override
        public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, Intent fileChooserIntent) {
            return false;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, Intent fileChooserIntent) {

        }

        @Override
        public void onReceivedError( int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onConsoleMessage(ConsoleMessage consoleMessage) {

        }
    };

    /**
     * Called once from the constructor, only after the proxy is known to be non-null.
     */
    private void registerJsEvents() {
        webView.setInnerWebViewListener(webViewListener);

        // Auto-play defaults to false when no ConfigService is registered; otherwise it is read
        // per ad template under "interactive_auto_play".
        ConfigService configService = ServiceRouter.getInstance().getService(ConfigService.class);
        // The flag reaches InitJsHandler inverted into a string: true becomes "0" and false
        // becomes "1".
        boolean defAutoPlay = false;
        if (configService != null) {
            defAutoPlay = configService.getBoolean("interactive_auto_play", adInfo.getTemplate());
        }
        //跳转给js的 native侧 监听事件
        webView.getJsBridge().registerHandler("klevin_init", new InitJsHandler(adInfo, pageUrl, defAutoPlay ? "0" : "1", extraParams));

        //监听js侧代码传来的数据
        webView.getJsBridge().registerHandler("klevin_start_scene", new JsCallbackHandler() {
            @Override
            public void onReceive(JsMessage message, JsBridge.Callback cb) {
                //从消息中取出 scene_id 并通知 listener
                try {
                    // message.data is reparsed as JSON. A missing scene_id yields an empty string,
                    // and a parse failure only prints the stack trace, so no scene event reaches
                    // the listener.
                    JSONObject data = new JSONObject(message.data.toString());
                    final String sceneId = data.optString("scene_id");
                    // The listener call is posted through ThreadUtils instead of running on the
                    // bridge's calling thread, and anything it throws is reported through
                    // KlevinManager rather than propagating.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onStartScene(sceneId);
                            } catch (Throwable throwable) {
                                KlevinManager.reportException(throwable);
                            }
                        }
                    });
                } catch (JSONException exception) {
                exception.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
                // onFailure in each of these handlers only logs; the listener is not told.
                Logger.error("KLEVINSDK_interactiveAd" , "JS_2_NATIVE_EVENT_START_SCENE onFailure : " + error);
            }
        });

        //JS_2_NATIVE_EVENT_IMPRESSION
        webView.getJsBridge().registerHandler("klevin_impression", new JsCallbackHandler() {
            @Override
            public void onReceive(JsMessage message, JsBridge.Callback cb) {
                // Impression, click and completion carry nothing to the listener; the message body
                // is ignored. These names, like klevin_start_scene, are also registered by
                // InteractiveWebView.build(), which runs before this method.
                listener.onImpression();
            }

            @Override
            public void onFailure(String error) {
                Logger.error("KLEVINSDK_interactiveAd" , "JS_2_NATIVE_EVENT_IMPRESSION onFailure : " + error);
            }
        });
        //JS_2_NATIVE_EVENT_AD_CLICK
        webView.getJsBridge().registerHandler("klevin_ad_click", new JsCallbackHandler() {
            @Override
            public void onReceive(JsMessage message, JsBridge.Callback cb) {
                listener.onAdClick();
            }

            @Override
            public void onFailure(String error) {
                Logger.error("KLEVINSDK_interactiveAd" , "JS_2_NATIVE_EVENT_AD_CLICK onFailure : " + error);
            }
        });
        //JS_2_NATIVE_EVENT_COMPLETE
        webView.getJsBridge().registerHandler("klevin_complete", new JsCallbackHandler() {
            @Override
            public void onReceive(JsMessage message, JsBridge.Callback cb) {
                listener.onComplete();
            }

            @Override
            public void onFailure(String error) {
                Logger.error("KLEVINSDK_interactiveAd" , "JS_2_NATIVE_EVENT_COMPLETE onFailure : " + error);
            }
        });
    }


}
