/*
 * Shows the user's account page: a login button or the user's name and avatar, plus entries that
 * open publish, collection, order, help and about pages, and a logout entry. Login state is
 * checked on every onResume, so coming back from the login page swaps the button for the profile
 * and requests the name and avatar. Logout clears the stored token, uid and logged-in flag, then
 * replaces this page with the login page. A second back press within two seconds exits the app.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.base.AppManager;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.contants.Url;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.ToastUtils;

public class MyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llayout_01;
    private LinearLayout llayout_02;
    private LinearLayout llayout_03;
    private LinearLayout llayout_04;
    private LinearLayout llayout_05;
    private LinearLayout llayout_06;
    private LinearLayout llayout_07;
    private LinearLayout llayout_08;
    private Button mBtnLogin;
    private TextView tv_name;
    private ImageView image_avatar;
    private ImageView image_go;
    /**
     * Re-read from preferences on each onResume while logged in, so they match the account that is
     * logged in at that moment.
     */
    private String apiToken;
    private String uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        init();
    }

    private void init() {
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        llayout_01 = (LinearLayout) findViewById(R.id.llayout_01);
        llayout_02 = (LinearLayout) findViewById(R.id.llayout_02);
        llayout_03 = (LinearLayout) findViewById(R.id.llayout_03);
        llayout_04 = (LinearLayout) findViewById(R.id.llayout_04);
        llayout_05 = (LinearLayout) findViewById(R.id.llayout_05);
        llayout_06 = (LinearLayout) findViewById(R.id.llayout_06);
        llayout_07 = (LinearLayout) findViewById(R.id.llayout_07);
        llayout_08 = (LinearLayout) findViewById(R.id.llayout_08);
        tv_name = (TextView) findViewById(R.id.tv_login);
        image_avatar = (ImageView) findViewById(R.id.image_avatar);
        image_go = (ImageView) findViewById(R.id.image_go);
        mBtnLogin.setOnClickListener(this);
        llayout_01.setOnClickListener(this);
        llayout_02.setOnClickListener(this);
        llayout_03.setOnClickListener(this);
        llayout_04.setOnClickListener(this);
        llayout_05.setOnClickListener(this);
        llayout_06.setOnClickListener(this);
        llayout_07.setOnClickListener(this);
        llayout_08.setOnClickListener(this);
        image_go.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the three order entries put anything in the bundle; the other targets are opened
        // without extras.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_login:
                openActivity(LoginActivity.class);
                break;
            case R.id.image_go:
                openActivity(UserInfoActivity.class);
                break;
            case R.id.llayout_01://我的发布
                openActivity(MyPublishActivity.class);
                break;
            case R.id.llayout_02://我的收藏
                openActivity(MyCollectActivity.class);
                break;
            // These three entries open the same OrderActivity and differ only by the "title"
            // string placed in the bundle.
            case R.id.llayout_03://夺宝订单
                bundle.putString("title", "夺宝订单");
                openActivity(OrderActivity.class, bundle);
                break;
            case R.id.llayout_04://往期回顾
                bundle.putString("title", "往期回顾");
                openActivity(OrderActivity.class, bundle);
                break;
            case R.id.llayout_05://中奖名单
                bundle.putString("title", "中奖名单");
                openActivity(OrderActivity.class, bundle);
                break;
            case R.id.llayout_06://帮助
                openActivity(HelpActivity.class);
                break;
            case R.id.llayout_07://关于我们
                openActivity(AboutActivity.class);
                break;
            case R.id.llayout_08://退出登录
                // Logging out while logged in writes empty strings for token and uid, sets the
                // logged-in flag to false, opens the login page and finishes this one; when not
                // logged in it only shows a toast.
                if (checkLogged()) {
                    PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, "token", "");
                    PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, "uid", "");
                    PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
                    openActivity(LoginActivity.class);
                    finish();
                } else {
                    ToastUtils.show(context, "你还未登录");
                }
                break;
            default:
                break;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkLogged()) {
            tv_name.setVisibility(View.VISIBLE);
            image_avatar.setVisibility(View.VISIBLE);
            mBtnLogin.setVisibility(View.GONE);
            apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
            uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
            // The profile request is sent only in the logged-in branch; logged-out users see just
            // the login button.
            RequestTask.getInstance().My(this, apiToken, uid, new OnRequestListener());
        } else {
            tv_name.setVisibility(View.GONE);
            image_avatar.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zero at first, so the first back press always shows the toast.
     */
    long back_pressed;

    @Override
    public void onBackPressed() {
        // Exits only when the previous press was less than 2000 ms ago; every press resets the
        // time.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            AppManager.getInstance().AppExit(getApplicationContext());
        } else {
            ToastUtils.show(this, "再按一次退出应用！");
        }
        back_pressed = System.currentTimeMillis();
    }

    /**
     * Handles the profile response, reading "username" and "avatar" from the "datas" object.
     */
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, final String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            JsonData data = jsonData.optJson("datas");

            tv_name.setText(data.optString("username"));
            // The avatar URL is the image root plus "upload/avatar/" plus the returned file name;
            // if loading fails, the default avatar drawable is shown.
            Picasso.with(context).load(Url.IMAGE_ROOT + "upload/avatar/" + data.optString("avatar")).error(R.mipmap.avatar).into(image_avatar);
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            // On failure the error is only logged, so the name and avatar views keep whatever they
            // showed before.
            Log.e("LoginError", error);
        }
    }
}
