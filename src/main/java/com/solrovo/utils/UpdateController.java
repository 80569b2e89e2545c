/*
 * Works as one shared instance. init stores the application context, icon and notification
 * manager, and setNotificationView stores the layout ids; both must come before beginDownLoad.
 * beginDownLoad fixes the target file, shows a 0% notification and starts a background thread that
 * streams the URL into the file. Progress and the result are posted to a main-thread handler, so
 * notification updates and the installer launch run on the main thread; onDone shows failure with
 * its code, or completion followed by the installer.
 */
package com.solrovo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.solrovo.contants.Constant;
import com.solrovo.inter.DownLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app into the app's folder on external storage, with a notification
 * that follows the download, then opens the installer on the file.
 */
public class UpdateController implements DownLoadListener {
    /**
     * The id is fixed, so every update replaces the same notification and onCancel removes it.
     */
    private static final int NOTIFICATION_ID = 0x7001;
    private static UpdateController instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private int mIconRes;
    private int mLayout, mIconId, mTextId, mProgressId;
    private NotificationManager mNotificationManager;
    private RemoteViews mRemoteViews;
    private File mFile;

    public static UpdateController getInstance() {
        if (instance == null) {
            instance = new UpdateController();
        }
        return instance;
    }

    /**
     * The notification's layout and, inside it, the views of the icon, the text and the progress
     * bar.
     */
    public void setNotificationView(int layout, int layoutId, int iconId, int textId, int progressId) {
        mLayout = layout;
        mIconId = iconId;
        mTextId = textId;
        mProgressId = progressId;
    }

    public void init(Context context, int iconRes) {
        mContext = context.getApplicationContext();
        mIconRes = iconRes;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void beginDownLoad(final String url) {
        // The path is the same for every download, so a new download overwrites the previous file.
        mFile = new File(new File(Environment.getExternalStorageDirectory(), Constant.BASE_PATH), Constant.APP_NAME + ".apk");
        mRemoteViews = new RemoteViews(mContext.getPackageName(), mLayout);
        mRemoteViews.setImageViewResource(mIconId, mIconRes);
        onPercentUpdate(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
    }

    private void download(String url) {
        int error = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 0 means success; otherwise the HTTP status, for example 404, becomes the error code
            // shown in the failure text.
            error = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : connection.getResponseCode();
            if (error == 0) {
                // The content length is -1 when the server does not send it; then no percentages
                // are posted, and the bar stays at 0 until the download is done.
                long total = connection.getContentLength();
                mFile.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(mFile);
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // A percent is posted only when the whole number changes. For a 1,000,000-byte
                    // file with full 8192-byte reads, after one read done*100/total is 0, so
                    // nothing is posted; after the second read (16384 bytes) it is 1, and one post
                    // goes out.
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        postPercent(percent);
                    }
                }
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // Any I/O failure, including a failed connection, is reported as -1.
            error = -1;
        }
        final int result = error;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A non-zero result marks the download as failed.
                onDone(result != 0, result);
            }
        });
    }

    private void postPercent(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPercentUpdate(percent);
            }
        });
    }

    private void showNotification(String text, int percent) {
        mRemoteViews.setTextViewText(mTextId, text);
        mRemoteViews.setProgressBar(mProgressId, 100, percent, false);
        // A fresh ongoing notification is built on each call and posted under the same id,
        // replacing the last one; being ongoing keeps the user from swiping it away.
        Notification notification = new Notification.Builder(mContext).setSmallIcon(mIconRes)
                .setContent(mRemoteViews).setOngoing(true).build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onPercentUpdate(int percent) {
        showNotification("正在下载 " + percent + "%", percent);
    }

    @Override
    public void onDone(boolean isFailed, int error) {
        if (isFailed) {
            showNotification("下载失败(" + error + ")", 0);
            return;
        }
        showNotification("下载完成 100%", 100);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
        // This flag is required because the installer is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onCancel() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
