/*
 * Keeps one system notification per APK download in step with the download's state. The
 * constructor fills two RemoteViews layouts, a compact one and an expanded one, with the app name,
 * icon, start time and a downloading status. The show and update methods then rewrite parts of
 * those same views, and the settings of one reused builder, and post the result under the task's
 * taskId, so each post replaces the one before it. updateProgress is limited by time, showPaused
 * and showRestart swap the pause/restart button and its broadcast, and showDownloadComplete and
 * showDownloadFailed hide the progress controls. Views and builder are shared across calls, so
 * anything a method does not reset carries over from the previous call.
 */
package com.tencent.klevin.download.apkdownloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.klevin.R;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.download.apkdownloader.view.CancelDownloadActivity;
import com.tencent.klevin.download.apkdownloader.view.InstallTipActivity;
import com.tencent.klevin.download.task.DownloadTaskInfo;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.FormatUtils;
import com.tencent.klevin.utils.TimeUtils;

import java.util.Locale;
import java.util.Map;

public class ApkDownloadNotifier {
    /**
     * Holds the application context taken in the constructor, not the caller's context, because it
     * outlives individual calls.
     */
    private Context context;
    private String appName;
    /**
     * True only when the task had a non-null extras map; it picks the coloured rather than the
     * gray pause/restart icons.
     */
    private boolean hasExtras;
    private int smallIconRes;
    /**
     * Starting at zero means the first updateProgress call always passes the time check.
     */
    private long lastNotifyTime = 0L;
    /**
     * Minimum gap between progress posts: 100 ms until a nonzero speed is seen, then 5000 ms, and
     * back to 100 ms after showRestart.
     */
    private long notifyIntervalMs = 100;
    private final NotificationHelper.NotificationBuilder builder;
    private final NotificationManager notificationManager;
    /**
     * Expanded layout, mutated by every show method. Visibility and text set by one call persist
     * into later posts until another call overwrites them.
     */
    private RemoteViews normalRemoteViews;
    /**
     * Compact layout, used as the collapsed view only on Android 12 and later. Only its icon,
     * title, status and start time are ever written.
     */
    private RemoteViews smallRemoteViews;

    public ApkDownloadNotifier(Context context, DownloadTaskInfo downloadTaskInfo) {
        this.context = context.getApplicationContext();
        this.builder = new NotificationHelper.NotificationBuilder(this.context);
        this.notificationManager = NotificationHelper.getNotificationManager(this.context);
        this.normalRemoteViews = new RemoteViews(this.context.getPackageName(), R.layout.klevin_apkdownloader_download_notification);
        this.smallRemoteViews = new RemoteViews(this.context.getPackageName(), R.layout.klevin_apkdownloader_download_small_notification);
        String dateString = TimeUtils.formatTime(System.currentTimeMillis());
        Map<String, String> extras = downloadTaskInfo.extras;
        // Without extras, appName stays null and neither layout gets an icon or title here.
        if (extras != null) {
            this.hasExtras = true;
            this.appName = extras.get("appName");
            Bitmap iconBitmap = BitmapLoader.loadBitmap(extras.get("appIconUrl"));
            this.normalRemoteViews.setImageViewBitmap(R.id.klevin_notify_icon, iconBitmap);
            this.normalRemoteViews.setTextViewText(R.id.klevin_notify_title, this.appName);

            this.smallRemoteViews.setImageViewBitmap(R.id.klevin_notify_small_icon, iconBitmap);
            this.smallRemoteViews.setTextViewText(R.id.klevin_notify_small_title, this.appName);
        }
        this.normalRemoteViews.setTextViewText(R.id.tv_task_status, "正在下载");
        this.normalRemoteViews.setTextViewText(R.id.tv_task_begin_time, dateString);
        // Determinate bar with a maximum of 100, starting at 1 rather than empty.
        this.normalRemoteViews.setProgressBar(R.id.notify_download_progress, 100, 1, false);

        this.smallRemoteViews.setTextViewText(R.id.tv_small_task_status, "正在下载");
        this.smallRemoteViews.setTextViewText(R.id.tv_small_task_begin_time, dateString);
        this.smallIconRes = R.mipmap.klevin_apkdownloader_notification_small_icon;

    }

    /**
     * Activity PendingIntent for the reminders view in the completed state. Request code taskId
     * keeps one per task, and FLAG_CANCEL_CURRENT replaces any earlier one, so the extras always
     * match this call. Android 12 and later require a mutability flag, hence FLAG_IMMUTABLE on
     * every PendingIntent here.
     */
    private PendingIntent createInstallPendingIntent(DownloadTaskInfo downloadTaskInfo) {
        Intent tipIntent = new Intent(this.context, InstallTipActivity.class);
        tipIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        tipIntent.putExtra("uniqueId", downloadTaskInfo.uniqueId);
        tipIntent.putExtra("appName", this.appName);
        return PendingIntent.getActivity(this.context, downloadTaskInfo.taskId, tipIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Fired by tapping the body of the completed notification. The Intent has no component, so it
     * goes to receivers registered for the notification_install action. It shares request code
     * taskId with the pause and restart broadcasts, but its action differs, so the system keeps
     * them as separate PendingIntents.
     */
    private PendingIntent createInstallBroadcastIntent(DownloadTaskInfo downloadTaskInfo) {
        Intent tipIntent = new Intent();
        tipIntent.setAction("notification_install");
        tipIntent.putExtra("url", downloadTaskInfo.url);
        tipIntent.putExtra("uniqueId", downloadTaskInfo.uniqueId);
        return PendingIntent.getBroadcast(this.context, downloadTaskInfo.taskId, tipIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Content intent for the running and paused states; it hands url, uniqueId, taskId and appName
     * to the cancel activity.
     */
    private PendingIntent createCancelPendingIntent(DownloadTaskInfo downloadTaskInfo) {
        Intent intent = new Intent(this.context, CancelDownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("url", downloadTaskInfo.url);
        intent.putExtra("uniqueId", downloadTaskInfo.uniqueId);
        intent.putExtra("taskId", downloadTaskInfo.taskId);
        intent.putExtra("appName", this.appName);
        return PendingIntent.getActivity(this.context, downloadTaskInfo.taskId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Switches to the completed state. It hides the progress bar and the pause/restart button,
     * shows the reminders view wired to the install tip activity, and makes the whole notification
     * fire the install broadcast. Unlike the running states it sets DEFAULT_ALL and
     * setOnlyAlertOnce(false).
     */
    public void showDownloadComplete(DownloadTaskInfo downloadTaskInfo) {
        // The title is reapplied only when known; with an empty appName the layouts keep whatever
        // title they already hold.
        if (!TextUtils.isEmpty(this.appName)) {
            this.normalRemoteViews.setTextViewText(R.id.klevin_notify_title, this.appName);
            this.smallRemoteViews.setTextViewText(R.id.klevin_notify_small_title, this.appName);
        }
        this.normalRemoteViews.setTextViewText(R.id.tv_task_status, "已完成下载");
        this.smallRemoteViews.setTextViewText(R.id.tv_small_task_status, "已完成下载");
        this.normalRemoteViews.setTextViewText(R.id.klevin_notify_message, "点击立刻安装");
        this.normalRemoteViews.setViewVisibility(R.id.notify_download_progress, View.GONE);
        this.normalRemoteViews.setViewVisibility(R.id.klevin_notify_pause_restart, View.GONE);
        this.normalRemoteViews.setViewVisibility(R.id.tv_no_more_reminders, View.VISIBLE);
        this.normalRemoteViews.setOnClickPendingIntent(R.id.tv_no_more_reminders, this.createInstallPendingIntent(downloadTaskInfo));

        this.builder.setSmallIcon(this.smallIconRes)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(this.createInstallBroadcastIntent(downloadTaskInfo));
        // On Android 12 and later the compact view is the collapsed content and the expanded view
        // the big content; older versions get only the expanded layout through setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setCustomContentView(this.smallRemoteViews).setCustomBigContentView(this.normalRemoteViews);
        } else {
            builder.setContent(this.normalRemoteViews);
        }
        // From Android 11, autoCancel is turned back on, overriding the false set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setAutoCancel(true);
        }
        Notification notification = this.builder.build();
        // A failure while posting is logged, not thrown.
        try {
            this.notificationManager.notify(downloadTaskInfo.taskId, notification);
        } catch (Exception e) {
            Logger.error("KLEVINSDK_apkNotification", "downOver:" + e.toString());
        }
    }

    /**
     * Puts errorMsg in the expanded message line and hides all three controls. The small layout
     * only gets its status text changed.
     */
    public void showDownloadFailed(String errorMsg, DownloadTaskInfo downloadTaskInfo) {
        if (this.builder != null) {
            this.normalRemoteViews.setTextViewText(R.id.klevin_notify_message, errorMsg);
            this.normalRemoteViews.setTextViewText(R.id.tv_task_status, "下载失败");
            this.smallRemoteViews.setTextViewText(R.id.tv_small_task_status, "下载失败");
            this.normalRemoteViews.setViewVisibility(R.id.notify_download_progress, View.GONE);
            this.normalRemoteViews.setViewVisibility(R.id.klevin_notify_pause_restart, View.GONE);
            this.normalRemoteViews.setViewVisibility(R.id.tv_no_more_reminders, View.GONE);

            this.builder.setSmallIcon(this.smallIconRes).setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setOnlyAlertOnce(false)
                    .setPriority(Notification.PRIORITY_MAX);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomContentView(this.smallRemoteViews).setCustomBigContentView(this.normalRemoteViews);
            } else {
                builder.setContent(this.normalRemoteViews);
            }
            Notification notification = this.builder.build();
            // Sets the auto-cancel bit on the built object as well as through the builder.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Logger.debug("KLEVINSDK_apkNotification", String.format(Locale.CHINA, "Notify:,id=%d\t,appName=%s", downloadTaskInfo.taskId, downloadTaskInfo.uniqueId));
            // Unlike the other show methods this post is not wrapped in try/catch, so an exception
            // from notify reaches the caller.
            this.notificationManager.notify(downloadTaskInfo.taskId, notification);
        }
    }

    /**
     * Builds the expanded message line: an optional percent part, the speed, and an optional
     * remaining time. Example: downloadedSize 4,000,000, totalSize 10,000,000, speed 200,000 gives
     * the formatted percent with its prefix and comma, then the speed label and formatted speed,
     * then a remaining time of 6,000,000 / 200,000 = 30 passed to formatDuration.
     */
    private String buildProgressText(DownloadTaskInfo downloadTaskInfo) {
        String remainingTimeText = "";
        String progressPercentage = FormatUtils.formatPercent(downloadTaskInfo.downloadedSize, downloadTaskInfo.totalSize);
        // A percent that formats as exactly "0%" is left out entirely instead of being shown.
        if ("0%".equals(progressPercentage)) {
            progressPercentage = "";
        } else {
            progressPercentage = "已完成" + progressPercentage + "，";
        }

        long remainingBytes = downloadTaskInfo.totalSize - downloadTaskInfo.downloadedSize;
        // Remaining time is only computed for a nonzero speed. The division is done in float and
        // truncated to int, for example 7 / 2 = 3.5 becomes 3.
        if (downloadTaskInfo.speed != 0L) {
            remainingTimeText = "，剩余时间" + TimeUtils.formatDuration((int) ((float) remainingBytes / downloadTaskInfo.speed));
        }

        String speedInBytes = FormatUtils.formatSize(downloadTaskInfo.speed);
        // When formatSize renders the speed as 0KB, the remaining-time part is dropped even if
        // speed is nonzero and the text was already built.
        if ("0KB".equals(speedInBytes)) {
            return progressPercentage + "下载速度0KB";
        } else {
            return progressPercentage + "下载速度" + speedInBytes + remainingTimeText;
        }
    }

    /**
     * FLAG_ONE_SHOT lets this broadcast fire only once, so every running-state post builds a fresh
     * one for the button.
     */
    private PendingIntent createPausePendingIntent(DownloadTaskInfo downloadTaskInfo) {
        Intent intent = new Intent();
        intent.setAction("notification_pause");
        intent.putExtra("url", downloadTaskInfo.url);
        intent.putExtra("uniqueId", downloadTaskInfo.uniqueId);
        return PendingIntent.getBroadcast(this.context, downloadTaskInfo.taskId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * With "0%" only the continue hint is shown; otherwise the formatted percent comes before it.
     */
    private String buildPausedText(DownloadTaskInfo downloadTaskInfo) {
        String progressPercentage = FormatUtils.formatPercent(downloadTaskInfo.downloadedSize, downloadTaskInfo.totalSize);
        return "0%".equals(progressPercentage) ? "点击左侧下载按钮继续下载" : "已完成" + progressPercentage + " ，点击左侧下载按钮继续下载";
    }

    private PendingIntent createRestartPendingIntent(DownloadTaskInfo downloadTaskInfo) {
        Intent intent = new Intent();
        intent.setAction("notification_restart");
        intent.putExtra("url", downloadTaskInfo.url);
        intent.putExtra("uniqueId", downloadTaskInfo.uniqueId);
        return PendingIntent.getBroadcast(this.context, downloadTaskInfo.taskId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the running state. Calls inside the time window are dropped, not deferred. Example:
     * interval 5000 and last post at 10,000 ms; a call at 14,000 gives a gap of 4,000, which is
     * not over 5,000, so it is dropped, while a call at 15,001 posts.
     */
    public void updateProgress(DownloadTaskInfo downloadTaskInfo) {
        // Throttle updates; once a speed is known, refresh at most every 5 seconds
        if (System.currentTimeMillis() - this.lastNotifyTime > this.notifyIntervalMs) {
            this.lastNotifyTime = System.currentTimeMillis();
            // The interval only grows here. Once it is 5000 it stays there, even if speed later
            // reads zero, until showRestart resets it.
            if (downloadTaskInfo.speed != 0L) {
                this.notifyIntervalMs = 5000L;
            }
            this.normalRemoteViews.setTextViewText(R.id.klevin_notify_message, this.buildProgressText(downloadTaskInfo));
            this.normalRemoteViews.setProgressBar(R.id.notify_download_progress, 100, downloadTaskInfo.progress, false);
            if (this.hasExtras) {
                this.normalRemoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_apkdownloader_notification_pause_icon);
            } else {
                this.normalRemoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_apkdownloader_notification_pause_gray_icon);
            }
            // Rebuilt on every post, because the previous one-shot broadcast may already have been
            // used.
            this.normalRemoteViews.setOnClickPendingIntent(R.id.klevin_notify_pause_restart, this.createPausePendingIntent(downloadTaskInfo));
            this.normalRemoteViews.setViewVisibility(R.id.notify_download_progress, View.VISIBLE);
            this.normalRemoteViews.setViewVisibility(R.id.klevin_notify_pause_restart, View.VISIBLE);
            // Vibration and sound are cleared and only the first post alerts, so that repeated
            // posts stay quiet. DEFAULT_ALL from a completed state would otherwise carry over in the
            // reused builder.
            this.builder.setSmallIcon(this.smallIconRes)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setDefaults(0)
                    .setOnlyAlertOnce(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(this.createCancelPendingIntent(downloadTaskInfo))
                    .setVibrate(new long[]{0})
                    .setSound(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomContentView(this.smallRemoteViews).setCustomBigContentView(this.normalRemoteViews);
            } else {
                builder.setContent(this.normalRemoteViews);
            }
            try {
                this.notificationManager.notify(downloadTaskInfo.taskId, this.builder.build());
            } catch (Exception e) {
                Logger.error("KLEVINSDK_apkNotification", "updateProgress:" + e.toString());
            }
        }

    }

    /**
     * Swaps the button to restart and wires the restart broadcast, bypassing the time check. It
     * leaves visibility alone, so controls hidden by a completed or failed post stay hidden. It
     * also leaves notifyIntervalMs and lastNotifyTime unchanged.
     */
    public void showPaused(DownloadTaskInfo downloadTaskInfo) {
        this.normalRemoteViews.setTextViewText(R.id.klevin_notify_message, this.buildPausedText(downloadTaskInfo));
        this.normalRemoteViews.setProgressBar(R.id.notify_download_progress, 100, downloadTaskInfo.progress, false);
        this.normalRemoteViews.setOnClickPendingIntent(R.id.klevin_notify_pause_restart, this.createRestartPendingIntent(downloadTaskInfo));
        if (this.hasExtras) {
            this.normalRemoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_apkdownloader_notification_restart_icon);
        } else {
            this.normalRemoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_apkdownloader_notification_restart_gray_icon);
        }
        this.builder.setSmallIcon(this.smallIconRes)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(0)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(this.createCancelPendingIntent(downloadTaskInfo))
                .setVibrate(new long[]{0})
                .setSound(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setCustomContentView(this.smallRemoteViews).setCustomBigContentView(this.normalRemoteViews);
        } else {
            builder.setContent(this.normalRemoteViews);
        }
        try {
            this.notificationManager.notify(downloadTaskInfo.taskId, this.builder.build());
        } catch (Exception e) {
            Logger.error("KLEVINSDK_apkNotification", "pause:" + e.toString());
        }

    }

    /**
     * Returns to the running state at once, without the time check. Unlike updateProgress, it also
     * hides the reminders view that a completed post left visible.
     */
    public void showRestart(DownloadTaskInfo downloadTaskInfo) {
        this.normalRemoteViews.setTextViewText(R.id.klevin_notify_message, this.buildProgressText(downloadTaskInfo));
        this.normalRemoteViews.setProgressBar(R.id.notify_download_progress, 100, downloadTaskInfo.progress, false);
        if (this.hasExtras) {
            this.normalRemoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_apkdownloader_notification_pause_icon);
        } else {
            this.normalRemoteViews.setImageViewResource(R.id.klevin_notify_pause_restart, R.mipmap.klevin_apkdownloader_notification_pause_gray_icon);
        }
        this.normalRemoteViews.setOnClickPendingIntent(R.id.klevin_notify_pause_restart, this.createPausePendingIntent(downloadTaskInfo));
        this.normalRemoteViews.setViewVisibility(R.id.notify_download_progress, View.VISIBLE);
        this.normalRemoteViews.setViewVisibility(R.id.klevin_notify_pause_restart, View.VISIBLE);
        this.normalRemoteViews.setViewVisibility(R.id.tv_no_more_reminders, View.GONE);
        this.builder.setSmallIcon(this.smallIconRes)
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(0)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(this.createCancelPendingIntent(downloadTaskInfo))
                .setVibrate(new long[]{0})
                .setSound(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setCustomContentView(this.smallRemoteViews).setCustomBigContentView(this.normalRemoteViews);
        } else {
            builder.setContent(this.normalRemoteViews);
        }
        try {
            this.notificationManager.notify(downloadTaskInfo.taskId, this.builder.build());
        } catch (Exception e) {
            Logger.error("KLEVINSDK_apkNotification", "restart:" + e.toString());
        }

        // Reset after posting, so the updateProgress calls that follow refresh every 100 ms until
        // a nonzero speed is seen again. lastNotifyTime is not touched, so the next check still
        // measures from the last time-checked post.
        this.notifyIntervalMs = 100L;
    }
}
