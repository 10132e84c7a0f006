package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on a downloading task's notification: asks whether to cancel the download.
 * Confirming sends "notification_cancel" with the task's url and uniqueId, as the notification's
 * pause and restart buttons send theirs, and removes the task's notification.
 */
public class CancelDownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All values come from the launching notification's intent.
        final Intent extras = getIntent();
        // A missing name is left out of the question.
        String appName = extras.getStringExtra("appName");
        new AlertDialog.Builder(this)
                .setMessage("确定取消下载" + (appName == null ? "" : appName) + "吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent cancel = new Intent("notification_cancel");
                        cancel.putExtra("url", extras.getStringExtra("url"));
                        cancel.putExtra("uniqueId", extras.getStringExtra("uniqueId"));
                        // Goes out as a broadcast with the "notification_cancel" action; whoever
                        // owns the download receives it and cancels it.
                        sendBroadcast(cancel);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // taskId must be the id the notification was posted under; a missing extra
                        // gives 0.
                        manager.cancel(extras.getIntExtra("taskId", 0));
                    }
                })
                .setNegativeButton("继续下载", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal finishes the activity, whether confirmed, "继续下载" or backed
                        // out, so it never stays empty on screen.
                        finish();
                    }
                })
                .show();
    }
}
