/*
 * Runs the second screen of a publishing flow, where the user fills in a listing form and can
 * attach one photo. A photo comes from the camera or the gallery. It is shrunk, saved locally and
 * uploaded, and on success the server's image name is kept in mPath and the image is shown with
 * Picasso. The publish button validates the form, sends the fields, mPath and the shared
 * coordinates through publishMessage, and on success opens PublishThreeActivity and closes this
 * screen. mPath is only filled by a successful upload, so a listing published before any upload
 * sends an empty thumbnail name.
 */
package com.solrovo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.Constant;
import com.solrovo.contants.SPConstants;
import com.solrovo.contants.Url;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.BitmapUtil;
import com.solrovo.utils.FunctionUtils;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.StringUtils;
import com.solrovo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PublishTwoActivity extends BaseActivity{
    /**
     * Source image path, set in one of two places: by the camera launch (the file the camera is
     * asked to write) or by the gallery result. rotateAndSave reads it in both cases.
     */
    String imagePath = null;
    private String newPath = "";
    private static final int REQUEST_CODE_GALLERY = 17;
    private static final int REQUEST_CODE_CAMERA = 18;
    private ImageView mImageBack;
    private EditText edit_title;
    private EditText edit_sell_point;
    private EditText edit_content;
    private EditText edit_QQ;
    private EditText edit_phone_num;
    private EditText edit_address;
    private ImageView image_photo;
    private String uid;
    private String apiToken;
    /**
     * Server-side image name from the last successful upload, sent as msgThumb. A failed upload
     * leaves the previous value in place.
     */
    private String mPath = "";
    private RelativeLayout rlayout_now_publish;
    private String title;
    private String point;
    private String content;
    private String qq;
    private String phone;
    private String address;
    /**
     * Category id passed in through the launching intent's bundle and forwarded unchanged with the
     * listing.
     */
    private String catId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_two);
        catId = getTextFromBundle("catId");
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Token and uid come from shared preferences. Both go to publishMessage, and the token is
        // also put into the request map.
        apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
        uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");

        init();
    }

    private void init() {
        edit_title = (EditText) findViewById(R.id.edit_title);
        edit_sell_point = (EditText) findViewById(R.id.edit_sell_point);
        edit_content = (EditText) findViewById(R.id.edit_content);
        edit_QQ = (EditText) findViewById(R.id.edit_QQ);
        edit_phone_num = (EditText) findViewById(R.id.edit_phone_num);
        edit_address = (EditText) findViewById(R.id.edit_address);
        image_photo = (ImageView) findViewById(R.id.image_photo);
        rlayout_now_publish = (RelativeLayout) findViewById(R.id.rlayout_now_publish);
        rlayout_now_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkForm must run before the map is built, because it is what copies the
                // trimmed field texts into title, point, content, qq, phone and address.
                if(checkForm()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("apiToken", apiToken);
                    map.put("catId", catId);
                    map.put("title", title);
                    map.put("sellingPoint", point);
                    map.put("msgThumb", mPath);
                    map.put("description", content);
                    map.put("location", address);
                    map.put("msgPhone", phone);
                    map.put("msgQQ", qq);
                    // Coordinates are read from the shared Constant fields at click time, not
                    // captured when the screen opened.
                    map.put("longitude", Constant.longitude);
                    map.put("latitude", Constant.latitude);

                    RequestTask.getInstance().publishMessage(PublishTwoActivity.this, apiToken, uid, map, new OnRequestListener());
                }
            }
        });
        image_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported as a toast. For example,
     * with an empty address and a 16-character selling point, only the address message appears,
     * because the length check comes last.
     */
    private boolean checkForm() {
        title = edit_title.getText().toString().trim();
        point = edit_sell_point.getText().toString().trim();
        content = edit_content.getText().toString().trim();
        qq = edit_QQ.getText().toString().trim();
        phone = edit_phone_num.getText().toString().trim();
        address = edit_address.getText().toString().trim();

        if (StringUtils.isEmpty(title)) {
            ToastUtils.show(context, "请输入标题");
        } else if (StringUtils.isEmpty(point)) {
            ToastUtils.show(context, "请输入卖点");
        } else if (StringUtils.isEmpty(content)) {
            ToastUtils.show(context, "请输入内容");
        } else if (StringUtils.isEmpty(qq)) {
            ToastUtils.show(context, "请输入qq");
        } else if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(context, "请输入手机号码");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(context, "请输入正确的手机号");
        } else if (StringUtils.isEmpty(address)) {
            ToastUtils.show(context, "请输入地址");
        } else if (point.length() > 15) {
            ToastUtils.show(context, "卖点不超过15个字");
        } else {
            return true;
        }
        return false;
    }

    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        // The dialog inflates three buttons: camera, gallery and cancel. Each one dismisses the
        // dialog before acting.
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        Button mBtnCammer = (Button) view.findViewById(R.id.btn_cammer);
        Button mBtnGelley = (Button) view.findViewById(R.id.btn_gelley);
        Button mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtnCammer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera helper returns the target file path now, and onActivityResult relies
                // on it being stored here because the camera result carries no path.
                imagePath = FunctionUtils.chooseImageFromCamera(PublishTwoActivity.this, REQUEST_CODE_CAMERA, "cameraImage");
            }
        });
        mBtnGelley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike the camera, the gallery path is only known when its result arrives in
                // onActivityResult.
                FunctionUtils.chooseImageFromGallery(PublishTwoActivity.this, REQUEST_CODE_GALLERY);
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Sets the window's vertical offset to the display height and its width to match the
        // parent. The attributes are applied to the dialog below.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // The gallery helper is given the result code and data, and an empty path (for
                // example after a cancel) skips processing.
                imagePath = FunctionUtils.onActivityResultForChooseImageFromGallery(context, requestCode, resultCode, data);
                if (!StringUtils.isEmpty(imagePath)) {
                    rotateAndSave();
                }
                break;
            case REQUEST_CODE_CAMERA:
                // A cancelled camera wrote nothing: the file at imagePath may be an earlier photo.
                if (resultCode == RESULT_OK && !StringUtils.isEmpty(imagePath)) {
                    rotateAndSave();
                }
                break;
        }
    }

    /**
     * Shrinks the chosen image, writes it to a fixed file name and starts the upload. Each new
     * pick overwrites the same local file, "message.jpg".
     */
    private void rotateAndSave() {
        try {
            // Image is resized with 200 by 200 as the bounds passed to the helper before saving,
            // which keeps the upload small.
            Bitmap bitmap = BitmapUtil.resizeLocalImage(imagePath, 200, 200);
            newPath = BitmapUtil.SavePhoto(bitmap,"message.jpg");
            // The saved path is treated as missing when it is null, the literal text "null", or
            // empty, and in those cases no upload happens.
            if (newPath == null || newPath.equals("null") || newPath.length() <= 0) {
                ToastUtils.show(context, "请先选择图片");
            } else {
                changePhoto(newPath); // 上传图片
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload request carrying the local file and the "message" type; the result is handled by
     * OnChangePhotoRequestListener.
     */
    private void changePhoto(String url) {
        Map<String, Object> map = new HashMap<String, Object>();
        File file = new File(url);
        map.put("type", "message");
        map.put("image", file);
        RequestTask.getInstance().doChangePhoto(PublishTwoActivity.this, map, new OnChangePhotoRequestListener());
    }

    private class OnChangePhotoRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
        }
        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            if (error.equals("无网络")) {
            }
        }
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            // errCode is compared as the string "0"; any other value, including an absent one read
            // by optString, counts as failure and shows errMsg.
            if (jsonData.optString("errCode").equals("0")) {
                JsonData data = jsonData.optJson("datas");
                // The old bitmap is cleared first so the previous photo is not shown while Picasso
                // loads the new one.
                image_photo.setImageBitmap(null);
                Picasso.with(context).load(Url.IMAGE_ROOT + "upload/message/" + data.optString("imgName")).into(image_photo);
                // Image is loaded from IMAGE_ROOT + "upload/message/" + imgName, while only the
                // bare imgName is kept for the publish request.
                mPath = data.optString("imgName");
                ToastUtils.show(context, jsonData.optString("errMsg"));
            } else {
                ToastUtils.show(context, jsonData.optString("errMsg"));
            }
        }
    }

    /**
     * Handles the publish response: a failure only logs, while success moves on to the next step.
     */
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            Log.e("RegisterError",error);
        }

        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            String errorCode = jsonData.optString("errCode");
            if (!errorCode.equals("0")) {
                ToastUtils.show(PublishTwoActivity.this, jsonData.optString("errMsg"));
            } else if (errorCode.equals("0")) {
                // The next screen is opened before this one finishes, so pressing back from it
                // does not return to this form.
                openActivity(PublishThreeActivity.class);
                finish();
            }
        }
    }
}
