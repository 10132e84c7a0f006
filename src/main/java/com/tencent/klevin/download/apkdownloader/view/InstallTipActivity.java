package com.tencent.klevin.download.apkdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Opened by "no more reminders" on a completed download's notification: tells that the app is
 * ready to install from its notification.
 */
public class InstallTipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing name is left out of the message.
        String appName = getIntent().getStringExtra("appName");
        new AlertDialog.Builder(this)
                .setMessage((appName == null ? "" : appName) + "已下载完成，可在通知栏点击安装")
                .setPositiveButton("知道了", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismissal keeps the activity from outliving its dialog.
                        finish();
                    }
                })
                .show();
    }
}
