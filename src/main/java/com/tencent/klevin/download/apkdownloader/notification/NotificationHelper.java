/*
 * Supplies the notification manager and a thin builder wrapper used by the download notifier.
 * getNotificationManager registers a low-importance, silent channel on Android 8 and later each
 * time it is called. NotificationBuilder tags every notification with that same channel id, so the
 * two ids must stay identical. The wrapper forwards each setting to a platform
 * Notification.Builder, skips the custom-view setters below Android 7, and returns itself for
 * chaining.
 */
package com.tencent.klevin.download.apkdownloader.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationHelper {

    /**
     * Returns null when context is null or the system service is unavailable.
     */
    public static NotificationManager getNotificationManager(Context context) {
        if (context != null) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("klevinAdCH", "klevinAdCH", NotificationManager.IMPORTANCE_LOW);
                    // Silent channel: no lights, no vibration, no sound
                    notificationChannel.enableLights(false);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setVibrationPattern(new long[]{0});
                    notificationChannel.setSound(null, null);
                    // Creating a channel whose id already exists does not change that channel's
                    // importance or sound, so later edits to these settings do not reach installs
                    // that already have the channel.
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                return notificationManager;
            }
        }
        return null;
    }

    public static class NotificationBuilder {
        private Notification.Builder builder;

        /**
         * If build() throws anything, falls back to the older getNotification() on the same
         * builder.
         */
        public Notification build() {
            try {
                return builder.build();
            } catch (Throwable e) {
                return builder.getNotification();
            }
        }

        public NotificationBuilder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public NotificationBuilder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public NotificationBuilder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public NotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public NotificationBuilder setCustomBigContentView(RemoteViews view) {
            // Custom content views exist on Notification.Builder only from API 24; below that
            // these setters do nothing, and setContent has to be used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomBigContentView(view);
            }
            return this;
        }

        public NotificationBuilder setCustomContentView(RemoteViews view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(view);
            }
            return this;
        }

        public NotificationBuilder setContentIntent(PendingIntent pendingIntent) {
            builder.setContentIntent(pendingIntent);
            return this;
        }

        public NotificationBuilder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public NotificationBuilder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public NotificationBuilder setContent(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        public NotificationBuilder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public NotificationBuilder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public NotificationBuilder(Context context) {
            // On Android 8 and later a notification is only shown if its channel exists, so this
            // id must match the one registered in getNotificationManager.
            builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("klevinAdCH");
            }
        }
    }
}
