/*
 * Builds its banner view at once in the constructor, from the slot's code id and height, and
 * reports render success and then a show each time that view is attached to a window, with no
 * render call. A tap on the view gives a click of type 2, and the button fires the dislike
 * callback.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public class TTNativeExpressAd {

    private final MediationBaseManager manager;
    private final LinearLayout view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    /**
     * A plain banner: the ad's text, tapped for a click, and a dislike button.
     */
    TTNativeExpressAd(Context context, AdSlot slot) {
        manager = new MediationBaseManager(slot.codeId);
        view = new LinearLayout(context);
        view.setBackgroundColor(Color.rgb(0x0D, 0x47, 0xA1));
        view.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(context);
        text.setText("Banner " + slot.codeId);
        text.setTextColor(Color.WHITE);
        view.addView(text, new LinearLayout.LayoutParams(0, slot.height > 0 ? slot.height : LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button dislike = new Button(context);
        dislike.setText("不感兴趣");
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "不感兴趣", false);
                }
            }
        });
        view.addView(dislike);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, 2);
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onRenderSuccess(v, v.getWidth(), v.getHeight());
                    listener.onAdShow(v, 2);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    /**
     * Does nothing in this stub, unlike the SDK, where it sets how often the banner rotates.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void uploadDislikeEvent(String event) {
    }

    public View getExpressAdView() {
        return view;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
