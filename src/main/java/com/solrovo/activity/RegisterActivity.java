/*
 * Registers a new account by phone number, verification code and password. The code button checks
 * the number and requests a code; on success it disables itself and starts a 60-second countdown.
 * A Timer thread decrements mSecondsLeft each second and posts the value to a main-thread Handler,
 * which updates the button text. When the count reaches zero, the Handler calls closeTimer, which
 * cancels the timer, resets the count and posts a reset message that re-enables the button. The
 * register button validates all three fields, and on success opens LoginActivity and finishes.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.Constant;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.StringUtils;
import com.solrovo.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册Activity
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private TextView mBtnObtainCode;
    private Button mBtnCommit;
    private EditText mEditRegisterPhone, mEditRegisterCode, mEditPassword;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Countdown value shared between the timer thread, which decrements it, and closeTimer, which
     * resets it to 60 for the next request.
     */
    private int mSecondsLeft = 60;
    private String phone;
    private String code;
    private String password;
    /**
     * Created during construction on the main thread, so it handles messages there. This lets the
     * timer thread's ticks change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // countdown tick
                case Constant.EXECUTE_LOADING:
                    mBtnObtainCode.setText(msg.arg1 + "秒后重新获取");
                    // At zero, closeTimer sends EXECUTE_FINISH. Its handling replaces the
                    // zero-second text just set above with the retry label.
                    if (msg.arg1 == 0) {
                        closeTimer();
                        mBtnObtainCode.setTextColor(getResources().getColor(R.color.white));
                        mBtnObtainCode.setClickable(true);
                    }
                    break;
                // countdown reset
                case Constant.EXECUTE_FINISH:
                    mBtnObtainCode.setText("重新获得验证码");
                    mBtnObtainCode.setTextColor(getResources().getColor(R.color.white));
                    mBtnObtainCode.setClickable(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();//状态栏
        setContentView(R.layout.activity_register);
        init();
        click();
    }

    private void click() {
        mBtnObtainCode.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
    }

    private void init() {
        ImageView image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnObtainCode = (TextView) findViewById(R.id.tv_get_code);
        mBtnCommit = (Button) findViewById(R.id.btn_register);
        mEditRegisterPhone = (EditText) findViewById(R.id.et_phone);
        mEditRegisterCode = (EditText) findViewById(R.id.et_code);
        mEditPassword = (EditText) findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                phone = mEditRegisterPhone.getText().toString().trim();
                // checkForm1 reads and trims the number again, so the phone field holds the same
                // validated value that the code request uses.
                if (checkForm1()) {
                    getCode(phone);
                }
                break;
            case R.id.btn_register:
                if (checkForm2()) {
                    register();
                }
                break;
        }
    }

    //请求验证码
    private void getCode(String tel) {
        // The request sends the phone field with the purpose "register", and the answer goes to
        // OnRequestListener, which starts the countdown.
        RequestTask.getInstance().getCode(RegisterActivity.this, phone, "register", new OnRequestListener());
    }

    //注册
    private void register() {
        // Field texts are read and trimmed again here rather than taken from the values checkForm2
        // stored, so both hold the same input at click time.
        RequestTask.getInstance().register(RegisterActivity.this, mEditRegisterPhone.getText().toString().trim(), mEditPassword.getText().toString().trim(), mEditRegisterCode.getText().toString().trim(), new OnRequestListener_register());
    }

    private Boolean checkForm1() {
        phone = mEditRegisterPhone.getText().toString().trim();

        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(context, "手机号不能为空");
            return false;
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(context, "请输入合法的手机号");
            return false;
        }
        return true;
    }

    private Boolean checkForm2() {
        phone = mEditRegisterPhone.getText().toString().trim();
        code = mEditRegisterCode.getText().toString().trim();
        password = mEditPassword.getText().toString().trim();

        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(context, "手机号不能为空");
            return false;
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(context, "请输入合法的手机号");
            return false;
        } else if (StringUtils.isEmpty(code)) {
            ToastUtils.show(context, "验证码不能为空");
            return false;
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.show(context, "密码不能为空");
            return false;
        } else if (password.length() > 16 || password.length() < 6) {
            ToastUtils.show(context, "密码长度在6-16之间");
            return false;
        }
        return true;
    }

    /**
     * Starting is a no-op while a task exists, so a second success response during a countdown
     * does not add a second timer. closeTimer clears the task to allow a new one.
     */
    private void startTimer() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = Constant.EXECUTE_LOADING;
                    // Pre-decrement makes the first tick show 59, and the sixtieth tick sends 0,
                    // which ends the countdown.
                    msg.arg1 = --mSecondsLeft;
                    handler.sendMessage(msg);
                }
            };
            timer = new Timer();
            // First tick fires after 100 ms and then every 1000 ms, so zero arrives about 59.1
            // seconds after the start.
            timer.schedule(timerTask, 100, 1000);
        }
    }

    /**
     * Resets the countdown: it stops the timer thread, clears both references so startTimer can
     * create fresh ones, restores 60 seconds and posts EXECUTE_FINISH.
     */
    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        mSecondsLeft = 60;
        handler.sendEmptyMessage(Constant.EXECUTE_FINISH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so its timer thread does not outlive it.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Handles the verification-code response. It locks the button and starts the countdown only
     * when errCode is "0", and otherwise shows the server message.
     */
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            Log.e("getCodeError",error);
        }

        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            String errorCode = jsonData.optString("errCode");
            if (!errorCode.equals("0")) {
                ToastUtils.show(RegisterActivity.this, jsonData.optString("errMsg"));
            } else if (errorCode.equals("0")) {
                // The button is only made clickable again by the Handler when the countdown ends.
                mBtnObtainCode.setClickable(false);
                ToastUtils.show(RegisterActivity.this, "获取验证码成功！");
                startTimer();

            }
        }
    }

    /**
     * Handles the registration response: errCode "0" sends the user to login, and any other value
     * shows errMsg.
     */
    private class OnRequestListener_register extends OnRequestListenerAdapter<Object> {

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
                ToastUtils.show(RegisterActivity.this, jsonData.optString("errMsg"));
            } else if (errorCode.equals("0")) {
                ToastUtils.show(RegisterActivity.this,"注册成功！");
                openActivity(LoginActivity.class);
                finish();
            }
        }
    }
}
