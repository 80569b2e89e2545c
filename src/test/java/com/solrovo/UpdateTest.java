package com.solrovo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrovo.activity.MainActivity;
import com.solrovo.utils.UpdateController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.solrovo.TestSupport.app;
import static com.solrovo.TestSupport.nextStarted;
import static com.solrovo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static AlertDialog question() {
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("检测到有更新,是否立刻更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** The text and progress that the update notification shows. */
    private static Object[] notification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        FrameLayout shown = new FrameLayout(app());
        shown.addView(all.get(0).contentView.apply(app(), shown));
        return new Object[]{((TextView) shown.findViewById(R.id.update_notification_text)).getText().toString(),
                ((ProgressBar) shown.findViewById(R.id.update_notification_progress)).getProgress()};
    }

    @Test
    public void anOlderVersionIsAskedThenDownloadedWithItsNotificationAndHandedToTheInstaller() throws Exception {
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/upload/apk/youmi.apk")),
                Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
        assertArrayEquals(new Object[]{"下载完成 100%", 100}, notification());
    }

    @Test
    public void laterClosesTheQuestionAndTheNewestVersionIsNotAsked() {
        AlertDialog dialog = question();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AdapterView<?> categories = main.findViewById(R.id.list_class);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedDownloadSaysSoInTheNotification() {
        UpdateController controller = UpdateController.getInstance();
        controller.setNotificationView(R.layout.view_update_notify, R.id.update_notification_layout,
                R.id.update_notification_icon, R.id.update_notification_text, R.id.update_notification_progress);
        controller.init(app(), R.mipmap.ic_launcher);
        controller.beginDownLoad(System.getProperty("server.root") + "upload/apk/missing.apk");
        waitFor(() -> "下载失败(404)".equals(notification()[0]));
        assertNull(nextStarted());
    }
}
