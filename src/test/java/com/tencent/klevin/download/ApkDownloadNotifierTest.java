/*
 * Exercises the APK download notification under Robolectric by building a notifier for a task,
 * then inflating and inspecting the expanded view of the notification it posts as the task moves
 * through progress, pause, restart, completion and failure. A local ad-service stub runs once per
 * class and serves a copied icon, so the icon request a notifier makes for a task with extras can
 * be observed. Helpers look up the posted notification by task id and read the newest broadcast,
 * which must carry the task URL. Tasks without extras get gray button icons and an empty title.
 * The last test drives the cancel activity opened from the notification's content intent.
 */
package com.tencent.klevin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.klevin.R;
import com.tencent.klevin.download.apkdownloader.notification.ApkDownloadNotifier;
import com.tencent.klevin.download.apkdownloader.view.CancelDownloadActivity;
import com.tencent.klevin.download.apkdownloader.view.InstallTipActivity;
import com.tencent.klevin.download.task.DownloadTaskInfo;

import example.adservice.AdServiceStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadNotifierTest {

    private static AdServiceStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // The icon is copied out of the module's resources into a temp folder so the stub can
        // serve it as icon.png, the file named by the appIconUrl in the task extras.
        File folder = Files.createTempDirectory("icons").toFile();
        Files.copy(Paths.get("src/main/res/mipmap/klevin_apkdownloader_notification_small_icon.png"),
                new File(folder, "icon.png").toPath());
        stub = AdServiceStub.start(folder);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Task ids differ, 11 with extras and 12 without, and uniqueId is "u" plus the id, so
     * notifications and intents can be matched to a task. The sizes leave 3 MB at 1 MB/s, which
     * the progress message shows as 00:03 remaining.
     */
    private static DownloadTaskInfo task(boolean withExtras) {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.taskId = withExtras ? 11 : 12;
        task.url = "https://dl.example/app.apk";
        task.uniqueId = "u" + task.taskId;
        task.totalSize = 5 * 1024 * 1024;
        task.downloadedSize = 2 * 1024 * 1024;
        task.speed = 1024 * 1024;
        task.progress = 40;
        if (withExtras) {
            Map<String, String> extras = new HashMap<>();
            extras.put("appName", "Game");
            extras.put("appIconUrl", "https://api.adservice.example/icon.png");
            task.extras = extras;
        }
        return task;
    }

    /**
     * The notification id is the task id; the lookup gives null once the notification is removed,
     * which the cancel test relies on.
     */
    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /**
     * The expanded RemoteViews are inflated into a throwaway parent so their child views can be
     * queried like ordinary views.
     */
    private View big(int id) {
        return posted(id).bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reports the resource the pause/restart button's drawable was created from, which tells the
     * normal and gray pause and restart icons apart.
     */
    private static int icon(View view) {
        ImageView image = view.findViewById(R.id.klevin_notify_pause_restart);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Only the newest broadcast is checked, and every button broadcast is expected to carry the
     * task URL as its "url" extra.
     */
    private String lastBroadcast() {
        Intent intent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("https://dl.example/app.apk", intent.getStringExtra("url"));
        return intent.getAction();
    }

    @Test
    public void taskWithExtrasGoesThroughItsStates() throws Exception {
        DownloadTaskInfo task = task(true);
        ApkDownloadNotifier notifier = new ApkDownloadNotifier(app, task);
        // Constructing the notifier is enough to fetch the icon from the stub, because the extras
        // supply appIconUrl.
        assertTrue(stub.requests.contains("GET api.adservice.example/icon.png"));

        notifier.updateProgress(task);
        View view = big(11);
        assertEquals("Game", text(view, R.id.klevin_notify_title));
        assertEquals("正在下载", text(view, R.id.tv_task_status));
        // Progress is 40%, speed 1 MB, and (5 MB - 2 MB) / 1 MB/s = 3 s, shown as 00:03.
        assertEquals("已完成40%，下载速度1MB，剩余时间00:03", text(view, R.id.klevin_notify_message));
        assertEquals(40, ((ProgressBar) view.findViewById(R.id.notify_download_progress)).getProgress());
        assertTrue(((ImageView) view.findViewById(R.id.klevin_notify_icon)).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.mipmap.klevin_apkdownloader_notification_pause_icon, icon(view));
        view.findViewById(R.id.klevin_notify_pause_restart).performClick();
        assertEquals("notification_pause", lastBroadcast());
        // Tapping the notification body targets CancelDownloadActivity with the task's uniqueId,
        // taskId and app name.
        Intent body = shadowOf(posted(11).contentIntent).getSavedIntent();
        assertEquals(CancelDownloadActivity.class.getName(), body.getComponent().getClassName());
        assertEquals("u11", body.getStringExtra("uniqueId"));
        assertEquals(11, body.getIntExtra("taskId", 0));
        assertEquals("Game", body.getStringExtra("appName"));

        task.progress = 60;
        task.downloadedSize = 3 * 1024 * 1024;
        notifier.updateProgress(task);
        // An update sent right after the previous one leaves the bar at 40, so the test expects
        // close updates to be throttled.
        assertEquals(40, ((ProgressBar) big(11).findViewById(R.id.notify_download_progress)).getProgress());

        notifier.showPaused(task);
        view = big(11);
        assertEquals("已完成60% ，点击左侧下载按钮继续下载", text(view, R.id.klevin_notify_message));
        assertEquals(R.mipmap.klevin_apkdownloader_notification_restart_icon, icon(view));
        view.findViewById(R.id.klevin_notify_pause_restart).performClick();
        assertEquals("notification_restart", lastBroadcast());

        notifier.showRestart(task);
        // Sleeping 150 ms after the restart lets the next update through, so the bar then shows
        // 80.
        Thread.sleep(150);
        task.progress = 80;
        notifier.updateProgress(task);
        assertEquals(80, ((ProgressBar) big(11).findViewById(R.id.notify_download_progress)).getProgress());

        notifier.showDownloadComplete(task);
        view = big(11);
        assertEquals("点击立刻安装", text(view, R.id.klevin_notify_message));
        assertEquals("已完成下载", text(view, R.id.tv_task_status));
        // On completion the progress bar is hidden and the no-more-reminders link appears, while
        // the body intent switches to the install action.
        assertEquals(View.GONE, view.findViewById(R.id.notify_download_progress).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_no_more_reminders).getVisibility());
        assertEquals("notification_install", shadowOf(posted(11).contentIntent).getSavedIntent().getAction());
        view.findViewById(R.id.tv_no_more_reminders).performClick();
        // Tapping the no-more-reminders link starts InstallTipActivity with the app name.
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("Game", tip.getStringExtra("appName"));
    }

    @Test
    public void taskWithoutExtrasUsesGrayIconsAndShowsFailure() {
        DownloadTaskInfo task = task(false);
        // With speed 0 the message stops after the speed and shows no remaining time.
        task.speed = 0;
        ApkDownloadNotifier notifier = new ApkDownloadNotifier(app, task);
        notifier.updateProgress(task);
        View view = big(12);
        // Without extras the title is empty and the body intent carries no appName.
        assertEquals("", text(view, R.id.klevin_notify_title));
        assertEquals("已完成40%，下载速度0KB", text(view, R.id.klevin_notify_message));
        assertEquals(R.mipmap.klevin_apkdownloader_notification_pause_gray_icon, icon(view));
        assertNull(shadowOf(posted(12).contentIntent).getSavedIntent().getStringExtra("appName"));

        notifier.showPaused(task);
        assertEquals(R.mipmap.klevin_apkdownloader_notification_restart_gray_icon, icon(big(12)));

        // The failure text passed in becomes the message as given.
        notifier.showDownloadFailed("磁盘已满", task);
        view = big(12);
        assertEquals("磁盘已满", text(view, R.id.klevin_notify_message));
        assertEquals("下载失败", text(view, R.id.tv_task_status));
        // The collapsed content view is set as well as the expanded one.
        assertNotNull(posted(12).contentView);
    }

    @Test
    public void cancelConfirmSendsCancelAndRemovesTheNotification() {
        DownloadTaskInfo task = task(false);
        new ApkDownloadNotifier(app, task).updateProgress(task);
        Intent body = shadowOf(posted(12).contentIntent).getSavedIntent();
        // The activity is built from the notification's own body intent, and setup makes it show
        // the confirmation dialog fetched next.
        CancelDownloadActivity activity = Robolectric.buildActivity(CancelDownloadActivity.class, body).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the broadcast and
        // the notification are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notification_cancel", lastBroadcast());
        // The first broadcast in this test carries the task's uniqueId, u12.
        assertEquals("u12", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("uniqueId"));
        assertNull(posted(12));
        assertTrue(activity.isFinishing());
    }
}
