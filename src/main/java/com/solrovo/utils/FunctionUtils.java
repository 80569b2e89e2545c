package com.solrovo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solrovo.contants.Constant;

import java.io.File;

/**
 * Picking a photo from the camera or the gallery.
 */
public class FunctionUtils {

    /**
     * Starts the camera writing to name.jpg in the app's folder on external storage, and returns
     * that file's path.
     */
    public static String chooseImageFromCamera(Activity activity, int requestCode, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), Constant.BASE_PATH);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
        return file.getPath();
    }

    public static void chooseImageFromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The path of the picked image (a content Uri through the media store, a file Uri by its path),
     * or "" when nothing was picked.
     */
    public static String onActivityResultForChooseImageFromGallery(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return "";
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return "";
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path == null ? "" : path;
    }
}
