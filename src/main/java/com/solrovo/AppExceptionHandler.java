/*
 * Handles uncaught exceptions for any thread it is registered on: it writes a crash report file,
 * shows a toast, waits, then closes the top activity and kills the process. The report is built in
 * the shared buffer sb. collectCrashDeviceInfo adds package, telephony and Build lines first, and
 * saveCrashInfoToFile then adds the crash time and stack trace and writes the buffer as UTF-8 to a
 * timestamped file under the app's external files directory. saveCrashInfoToFile is public and
 * takes a state flag, so callers can also record non-fatal errors under an "error-" prefix instead
 * of "crash-".
 */
package com.solrovo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.solrovo.base.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat") public class AppExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	/**
	 * Supplies the context for package info, system services and the external files directory.
	 */
	private Application softApp;
	private static final String CRASH_REPORTER_EXTENSION = ".log";
    private static final String CRASH_TIME = "crashTime";
    private static final String PET_NAME = "petName";
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    /**
     * Both report methods append to this buffer and nothing in this class resets it, so a second
     * report in the same process still holds the first one's text.
     */
    private StringBuffer sb = new StringBuffer();

    public AppExceptionHandler(Application application) {
        this.softApp = application;

    }

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// State 1 selects the "crash-" file prefix, and the report is written before any UI step
		// runs.
		saveCrashInfoToFile(ex, 1);
		// The toast is posted from its own looper thread because the crashing thread cannot be
		// relied on to run a message loop.
		handleException("程序运行异常,即将退回上一界面！", ex);
		try {
			// Gives the toast thread about three seconds before the process goes away; an
			// interrupt only cuts the wait short.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		AppManager.getInstance().killTopActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns the name of the written file, or null when building the path or writing failed. Any
	 * state other than 1 gives an "error-" prefix, so a name looks like
	 * "error-yyyy-MM-dd_HH-mm-ss.log".
	 */
	public String saveCrashInfoToFile(Throwable ex, int state) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        // Also prints the trace to standard error, apart from the copy captured for the report.
        ex.printStackTrace();
        Throwable cause = ex.getCause();
        // Each cause in the chain is printed again on its own after the top trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = info.toString();
        printWriter.close();
        Log.e("Crash错误信息:", result);
        // Device lines are appended before the crash time and stack trace, so they open the
        // report.
        collectCrashDeviceInfo(softApp.getApplicationContext());
        String fileName = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // The crash time and the file name each call new Date(), so they can differ by a second.
        sb.append(CRASH_TIME + "=" + df.format(new Date()) + "\n").append("STACK_TRACE=" + result);
        // 保存错误信息到文件中，以日期区分
        try {
            if (state == 1) {
                fileName = "crash-" + df.format(new Date()) + CRASH_REPORTER_EXTENSION;
            } else {
                fileName = "error-" + df.format(new Date()) + CRASH_REPORTER_EXTENSION;
            }
	       	 File sdDir = null;
	         // sdDir stays null when external storage is not mounted.
	         boolean sdCardExist = Environment.getExternalStorageState().equals(
	                 android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
	         if (sdCardExist) {
	             sdDir = softApp.getApplicationContext().getExternalFilesDir(
	                     "youmiCrashLog");//在指定路径下创建文件夹
	         }
	         if (sdDir != null && !sdDir.exists()) {
	                     sdDir.mkdirs();
	         }
	                     File file = new File(sdDir, fileName);
	                     FileOutputStream outStream = new FileOutputStream(file);
	                     // The inner finally closes the stream even when the write throws; that
	                     // exception then reaches the outer catch.
	                     try {
	                         outStream.write(sb.toString().getBytes("utf-8"));
	                         outStream.flush();
	                     } finally {
	                         outStream.close();
	                     }
           
        } catch (Exception e) {
            // Any failure is logged and makes the method return null.
            Log.i("e", e.toString());
            fileName = null;
        }

        return fileName;
    }

    /**
     * Appends key=value lines to sb in this order: model and app version (only when package info
     * is found), then IMSI and IMEI when a telephony service exists, then each field declared on
     * Build.
     */
    public void collectCrashDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                sb.append(PET_NAME + "=" + android.os.Build.MODEL + "\n");
                // A missing versionName is recorded as "not set".
                sb.append(VERSION_NAME + "=" + (pi.versionName == null ? "not set" : pi.versionName) + "\n");
                sb.append(VERSION_CODE + "=" + pi.versionCode + "\n");
                sb.append("SDK_VERSION=" + android.os.Build.VERSION.SDK_INT + "\n");
                sb.append("RELEASE=" + android.os.Build.VERSION.RELEASE + "\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("Error while collect package info", "" + e);
        }
        
        TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			String imsi;
			// Each getter is called twice, once for the null test and once for the value, and null
			// becomes "unknow".
			if (telMgr.getSubscriberId() != null) {
				imsi = telMgr.getSubscriberId();
			} else {
				imsi = "unknow";
			}
			String imei;
			if (telMgr.getDeviceId() != null) {
				imei = telMgr.getDeviceId();
			} else {
				imei = "unknow";
			}
			sb.append("Globe.REQUEST_HEADER_IMSI=" + imsi + "\n").append("Globe.REQUEST_HEADER_IMEI=" + imei + "\n");
		}

        // 使用反射来收集设备信息.在Build类中包含各种设备信息,
        // 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                // setAccessible allows non-public fields to be read, and get(null) reads them as
                // static; a field that cannot be read is logged and skipped.
                field.setAccessible(true);
                sb.append(field.getName() + "=").append(field.get(null) + "\n");
            } catch (Exception e) {
                Log.i("UEHandlerError while collect crash info", "" + e);
            }

        }
    }
	
	/**
	 * Returns true in every case. With a null exception no toast is shown. Looper.prepare lets the
	 * Toast be created on this background thread, and Looper.loop keeps the thread processing so
	 * the toast appears; nothing here quits that loop.
	 */
	private boolean handleException(final String showText, Throwable ex) {
        if (ex != null) {
			new Thread() {
				public void run() {
					Looper.prepare();
					Toast.makeText(softApp.getApplicationContext(), showText,
							Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
		}
		return true;
	}
}
