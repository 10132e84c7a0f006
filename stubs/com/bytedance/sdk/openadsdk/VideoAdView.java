package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk): the plain
 * view that the reward and full-screen video ads play in, over the activity they are shown on. The
 * slot's code id on a solid background, a countdown for the video's length, a tap on the view for
 * a click and a close button; closing before the countdown ends skips the video.
 */
abstract class VideoAdView {

    static final int VIDEO_SECONDS = 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft = VIDEO_SECONDS;

    abstract void onClick();

    abstract void onComplete();

    abstract void onSkip();

    abstract void onClose();

    void show(Activity activity, String title, int color) {
        final FrameLayout view = new FrameLayout(activity);
        view.setBackgroundColor(color);
        TextView text = new TextView(activity);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final TextView countdown = new TextView(activity);
        countdown.setTextColor(Color.WHITE);
        view.addView(countdown, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                if (secondsLeft >= 0) {
                    onSkip();
                }
                ((ViewGroup) view.getParent()).removeView(view);
                onClose();
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAdView.this.onClick();
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                countdown.setText(secondsLeft + "s");
                if (secondsLeft-- == 0) {
                    onComplete();
                } else {
                    handler.postAtTime(this, start + (VIDEO_SECONDS - secondsLeft) * 1000L);
                }
            }
        });
    }
}
