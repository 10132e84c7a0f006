package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public class CSJSplashAd {

    static final long COUNTDOWN_MS = 5000;

    private final MediationBaseManager manager;
    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private boolean closed;

    /**
     * A plain splash: the ad's text, tapped for a click, a skip button (close type 1) and a
     * countdown that closes it once it has been shown for COUNTDOWN_MS (close type 2).
     */
    CSJSplashAd(Context context, AdSlot slot) {
        // The view is put together here from the slot's code id text and a skip button, not
        // rendered from ad material fetched from a server as in the real SDK.
        manager = new MediationBaseManager(slot.codeId);
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
        TextView text = new TextView(context);
        text.setText("Splash " + slot.codeId);
        text.setTextColor(Color.WHITE);
        view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button skip = new Button(context);
        skip.setText("跳过");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(1);
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSplashAdClick(CSJSplashAd.this);
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onSplashAdShow(CSJSplashAd.this);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close(2);
                    }
                }, COUNTDOWN_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void close(int closeType) {
        if (!closed && listener != null) {
            closed = true;
            handler.removeCallbacksAndMessages(null);
            listener.onSplashAdClose(this, closeType);
        }
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return view;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
