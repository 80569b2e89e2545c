/*
 * Edits the signed-in user's name and avatar. onCreate fetches the current profile to fill the
 * name field and avatar. Tapping the avatar opens a bottom dialog with camera and gallery options.
 * The chosen image is resized, saved locally as avatar.jpg and uploaded at once. A successful
 * upload stores the server's image name in path, and the save button later sends that name
 * together with the typed username. path is the only state linking the upload to the save.
 */
package com.solrovo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.base.BaseActivity;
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

public class UserInfoActivity extends BaseActivity {
    private ImageView mImageBack,image_avatar;
    private EditText editText;
    /**
     * path holds the image name returned by the last successful avatar upload; it stays null until
     * one succeeds in this screen.
     */
    private String apiToken,uid,path;
    private Button mButton;
    /**
     * Request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_GALLERY = 17;
    private static final int REQUEST_CODE_CAMERA = 18;
    /**
     * For the camera, this is set to the capture destination before the camera opens. For the
     * gallery, it is filled from the returned result.
     */
    String imagePath = null;
    private String newPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);
        mImageBack=(ImageView) findViewById(R.id.image_back);
        image_avatar=(ImageView) findViewById(R.id.image_avatar);
        editText=(EditText) findViewById(R.id.edit_name);
        mButton=(Button) findViewById(R.id.btn_login);
        apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
        uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
        RequestTask.getInstance().My(this, apiToken, uid, new OnInfoRequestListener());
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content=editText.getText().toString().trim();
                // A name that is empty after trimming is rejected with a toast and nothing is
                // sent.
                if(!StringUtils.isEmpty(content)){
                    Map<String,Object> map=new HashMap<String,Object>();
                    // If no avatar was uploaded in this screen, path is still null at this point.
                    map.put("avatar",path);
                    map.put("username",content);
                    RequestTask.getInstance().updateInfo(UserInfoActivity.this,apiToken,uid,map,new OnChangeRequestListener());
                }else{
                    ToastUtils.show(context,"请输入用户名");
                }

            }
        });
    }

    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button mBtnCammer = (Button) view.findViewById(R.id.btn_cammer);
        Button mBtnGelley = (Button) view.findViewById(R.id.btn_gelley);
        Button mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtnCammer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera helper returns the file path the photo will be written to. It is kept
                // now, because the camera result only reports success or failure.
                imagePath = FunctionUtils.chooseImageFromCamera(UserInfoActivity.this, REQUEST_CODE_CAMERA,
                        "cameraImage");
            }
        });
        mBtnGelley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FunctionUtils.chooseImageFromGallery(UserInfoActivity.this, REQUEST_CODE_GALLERY);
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
        // The dialog spans the full width, wraps its height, and gets a y offset equal to the
        // display height.
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GALLERY: // 从图库中选择图片
                // The helper turns the gallery result into a local path; an empty path means
                // nothing usable came back, so nothing is uploaded.
                imagePath = FunctionUtils.onActivityResultForChooseImageFromGallery(context, requestCode, resultCode,
                        data);
                if (!StringUtils.isEmpty(imagePath)) {
                    rotateAndSave();
                }
                break;

            case REQUEST_CODE_CAMERA: // 相机拍照
                // RESULT_OK is required because imagePath is already set before the capture, even
                // when the user cancels.
                if (resultCode == RESULT_OK && !StringUtils.isEmpty(imagePath)) {
                    rotateAndSave();
                }
                break;
            default:
                break;
            }
    }

    private void rotateAndSave(){
        try {
            // Scales the picked image with a 200 by 200 argument before saving it as avatar.jpg.
            newPath = BitmapUtil.SavePhoto(BitmapUtil.resizeLocalImage(imagePath, 200, 200), "avatar.jpg");
            // A null, literal "null" or empty saved path is treated as no image and produces a
            // toast instead of an upload.
            if (newPath==null||newPath.equals("null")||newPath.length()<=0) {
                ToastUtils.show(context,"请先选择图片");
            } else {
                changePhoto(newPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void changePhoto(String url){
        // Uploads the saved file under "image" with type "avatar"; the reply carries the stored
        // name in datas.imgName.
        Map<String,Object> map=new HashMap<String,Object>();
        File file = new File(url);
        map.put("type","avatar");
        map.put("image",file);
        RequestTask.getInstance().doChangePhoto(UserInfoActivity.this,map,new OnChangePhotoRequestListener());
    }

    /**
     * Fills the form from the profile response. The avatar URL is IMAGE_ROOT + "upload/avatar/" +
     * the avatar name, and a load failure shows the bundled placeholder avatar.
     */
    private class OnInfoRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData=JsonData.create(response);
            JsonData data=jsonData.optJson("datas");
            editText.setText(data.optString("username"));
            Picasso.with(context).load(Url.IMAGE_ROOT+"upload/avatar/"+data.optString("avatar")).error(R.mipmap.avatar).into(image_avatar);
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            Log.e("LoginError", error);
        }

    }

    /**
     * Both result codes show the server's errMsg; transport failures are only logged.
     */
    private class OnChangeRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData=JsonData.create(response);
            if(jsonData.optString("errCode").equals("0")){
                ToastUtils.show(UserInfoActivity.this,jsonData.optString("errMsg"));
            }else{
                ToastUtils.show(UserInfoActivity.this,jsonData.optString("errMsg"));
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            Log.e("RegisterError", error);
        }

    }

    private class OnChangePhotoRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData=JsonData.create(response);
            if(jsonData.optString("errCode").equals("0")){
                JsonData data=jsonData.optJson("datas");
                // Clears the old image before the new one loads; the stored imgName then becomes
                // path, so the next save sends the new avatar.
                image_avatar.setImageBitmap(null);
                path=data.optString("imgName");
                Picasso.with(context).load(Url.IMAGE_ROOT+"upload/avatar/"+data.optString("imgName")).into(image_avatar);
                ToastUtils.show(context,jsonData.optString("errMsg"));
            }else{
                ToastUtils.show(context,jsonData.optString("errMsg"));
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            if(error.equals("无网络")){

            }
        }

    }
}
