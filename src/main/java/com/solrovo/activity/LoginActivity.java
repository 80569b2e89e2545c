/*
 * Login screen that collects a phone number and password, checks them locally, and sends a login
 * request through RequestTask. When the response carries errCode "0", it stores token and uid in
 * shared preferences under the keys that ListActivity reads back. It also saves cookies from the
 * response's connection, sets the logged-in flag, opens HomeActivity and closes itself. Any other
 * errCode shows the server's errMsg as a toast, while a failed request is only logged. Other links
 * on the screen close the activity or open registration or password reset.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xdroid.request.extension.IRequest;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.json.JsonData;
import com.solrovo.request.CookieManager;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.StringUtils;
import com.solrovo.utils.ToastUtils;

import java.net.HttpURLConnection;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditNumber;
    private EditText mEditPassword;
    private TextView mTvForgetPassword;
    private TextView mTvCancle;
    private TextView mTvRegister;
    private Button mBtnLogin;
    private String mNumber;
    private String mPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_login);
        init();

    }

    private void init() {
        mEditNumber = (EditText) findViewById(R.id.et_user);
        mEditPassword = (EditText) findViewById(R.id.et_password);
        mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        mTvCancle = (TextView) findViewById(R.id.tv_cancle);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mTvCancle.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
    }


    /**
     * Checks in a fixed order: empty number, empty password, then phone format. Only the first
     * failure is toasted, so with both fields blank the user sees just the phone-number prompt. As
     * a side effect it stores the trimmed inputs in mNumber and mPassword.
     */
    private boolean checkForm() {
        boolean validate = false;
        mNumber = mEditNumber.getText().toString().trim();
        mPassword = mEditPassword.getText().toString().trim();
        if (StringUtils.isEmpty(mNumber)) {
            ToastUtils.show(context, "请输入手机号");
        } else if (StringUtils.isEmpty(mPassword)) {
            ToastUtils.show(context, "请输入密码");
        } else if (!StringUtils.isPhone(mNumber)) {
            ToastUtils.show(context, "请输入合法的手机号");
        } else {
            validate = true;
        }
        return validate;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_register:
                openActivity(RegisterActivity.class);
                break;
            case R.id.btn_login:
                // The request is sent only when every check in checkForm passes.
                if (checkForm()) {
                    login();
                }
                break;
            case R.id.tv_forget_password:
                openActivity(ResetPasswordActivity.class);
                break;
        }
    }

    private void login() {
        // Rereads and trims both fields, which gives the same values checkForm has just validated.
        RequestTask.getInstance().login(this, mEditNumber.getText().toString().trim(), mEditPassword.getText().toString().trim(), new OnRequestListener_login());
    }

    private class OnRequestListener_login extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            // Only the exact string "0" counts as success; any other code, such as "1", falls
            // through to the errMsg toast.
            if (jsonData.optString("errCode").equals("0")) {
                ToastUtils.show(LoginActivity.this, "登录成功!");
                JsonData data = jsonData.optJson("datas");
                PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, "token", data.optString("apiToken"));
                PreferenceHelper.write(context, SPConstants.SHARED_PREFERENCE_NAME, "uid", data.optString("uid"));
                // The cast assumes the delivered request implements IRequest, which is needed to
                // reach the underlying HttpURLConnection and its response cookies.
                IRequest iRequest = (IRequest) request;
                HttpURLConnection connection = iRequest.getHttpURLConnection();
                CookieManager.getInstance().saveCookies(context, connection);
                // The login flag is written only after token, uid and cookies have all been saved.
                PreferenceHelper.write(LoginActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true);
                openActivity(HomeActivity.class);
                // Finishing removes the login screen from the back stack, so pressing back from
                // HomeActivity does not return here.
                finish();
            } else {
                ToastUtils.show(LoginActivity.this, jsonData.optString("errMsg"));
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            // A failed request is only logged; no toast is shown and the form stays as it was.
            Log.e("LoginError", error);
        }
    }
}
