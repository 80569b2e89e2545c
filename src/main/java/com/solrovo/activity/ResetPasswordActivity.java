/*
 * Runs the password-reset screen. The user types a phone number and asks for a verification code,
 * then submits the phone, code and new password. A code request whose response has errCode "0"
 * starts a 60-second countdown: a Timer thread ticks once a second and posts each value to a
 * main-thread Handler. The Handler relabels the code button and makes it clickable again when the
 * count reaches zero. A successful reset closes this screen and opens the login screen.
 */
package com.solrovo.activity;

import android.annotation.SuppressLint;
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
 * 修改密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEditRegisterPhone;
	private EditText mEditRegisterCode;
	private EditText mEditPassword;
	private Button mBtnCommit;
	private TextView mBtnObtainCode;

	private String phone;
	private String code;
	private String password; 
	/**
	 * Seconds left in the code-resend countdown. It is decremented on the Timer thread and put
	 * back to 60 by closeTimer, so each new countdown starts from 60 again.
	 */
	private int mSecondsLeft=60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_forget_password);
		init();
	}

	private void init(){
		ImageView image_back=(ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnObtainCode = (TextView) findViewById(R.id.tv_get_code);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		mEditRegisterPhone = (EditText) findViewById(R.id.et_phone);
		mEditRegisterCode = (EditText) findViewById(R.id.et_code);
		mEditPassword = (EditText) findViewById(R.id.et_password);
		mBtnObtainCode.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// Nothing is sent unless every field passes validation; a failed check has already
			// shown its own toast.
			if(checkForm2()){
				getPass();
			}
			break;
		case R.id.tv_get_code:
			if(checkForm1()){
				phone = mEditRegisterPhone.getText().toString().trim();
				getCode(phone);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns true only when the trimmed phone is non-empty and passes StringUtils.isPhone;
	 * otherwise it toasts the first rule that failed. It also leaves the trimmed text in the phone
	 * field as a side effect.
	 */
	private Boolean checkForm1(){
		Boolean isOk=false;
		phone = mEditRegisterPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.show(context, "手机号不能为空");
			isOk=false;
		} else if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(context, "请输入合法的手机号");
			isOk=false;
		} else {
			isOk=true;
		}
		return isOk;
	}

    /**
     * Checks the rules in order (phone present, phone valid, code present, password present,
     * length) and stops at the first failure with one toast. For example, a 5-character password
     * fails the 6-16 range and a 16-character one passes.
     */
    private Boolean checkForm2() {
        Boolean isOk=false;
        phone = mEditRegisterPhone.getText().toString().trim();
        code = mEditRegisterCode.getText().toString().trim();
        password = mEditPassword.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(context, "手机号不能为空");
            isOk=false;
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(context, "请输入合法的手机号");
            isOk=false;
        } else if (StringUtils.isEmpty(code)) {
            ToastUtils.show(context, "验证码不能为空");
            isOk=false;
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.show(context, "密码不能为空");
            isOk=false;
        } else if (password.length()>16||password.length()<6) {
            ToastUtils.show(context, "密码长度在6-16之间");
            isOk=false;
        } else {
            isOk=true;
        }
        return isOk;
    }

	
	private void startTimer() {
		// Because of the null check, a second call while a countdown is running does not schedule
		// a second task.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					// countdown tick
					msg.what = Constant.EXECUTE_LOADING;
					// The first tick fires after 100 ms and then every 1000 ms, so the label reads
					// 59 at about 0.1 s and reaches 0 on the 60th tick, at about 59.1 s. The value
					// travels in arg1 because views may only be changed on the main thread.
					msg.arg1 = --mSecondsLeft;
					handler.sendMessage(msg);
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 100, 1000);
		}
	}

	/**
	 * Cancels the timer and nulls both the timer and its task so that startTimer can build a fresh
	 * pair. It resets the counter and posts EXECUTE_FINISH so the button label is restored on the
	 * main thread.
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
		// countdown stopped
		handler.sendEmptyMessage(Constant.EXECUTE_FINISH);
		mBtnObtainCode.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, so its timer thread does not outlive it.
		if (timer != null) {
			timer.cancel();
		}
	}

	private Timer timer;
	private TimerTask timerTask;

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.EXECUTE_LOADING:
				mBtnObtainCode.setText(msg.arg1 + "秒后重新获取");
				// On the last tick, closeTimer queues EXECUTE_FINISH, so the seconds label is soon
				// replaced by the resend text.
				if (msg.arg1 == 0) {
					closeTimer();
					mBtnObtainCode.setTextColor(getResources().getColor(R.color.white));
					mBtnObtainCode.setClickable(true);
				}
				break;

			case Constant.EXECUTE_FINISH:
				mBtnObtainCode.setText("重新获得验证码");
				mBtnObtainCode.setTextColor(getResources().getColor(R.color.white));
				mBtnObtainCode.setClickable(true);
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void getCode(String tel){
		// Asks the server for a code for the "forgetPassword" purpose. The request uses the phone
		// field that checkForm1 just filled.
		RequestTask.getInstance().getCode(this,phone,"forgetPassword",new OnRequestListener());
	}

	private void getPass(){
		// Re-reads all three inputs from the views rather than using the fields filled by
		// checkForm2.
		RequestTask.getInstance().GetPassword(this,mEditRegisterPhone.getText().toString().trim(),mEditPassword.getText().toString().trim(),mEditRegisterCode.getText().toString().trim(),new OnRequestListener_getpass());
	}

	/**
	 * Handles the reset response. errCode "0" shows the server message, finishes this screen and
	 * opens login. Any other code shows the server message and keeps the form open. A transport
	 * failure is only logged.
	 */
	private class OnRequestListener_getpass extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData=JsonData.create(response);
			if(jsonData.optString("errCode").equals("0")){
				ToastUtils.show(ResetPasswordActivity.this, jsonData.optString("errMsg"));
				finish();
				openActivity(LoginActivity.class);
			}else{
				ToastUtils.show(ResetPasswordActivity.this, jsonData.optString("errMsg"));
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			Log.e("getpassError", error);
		}

	}

	/**
	 * Handles the code response. On errCode "0" it starts the countdown and disables the button
	 * until closeTimer re-enables it. Any other code toasts the server message and leaves the
	 * button usable.
	 */
	private class OnRequestListener extends OnRequestListenerAdapter<Object> {
		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData=JsonData.create(response);
			if(jsonData.optString("errCode").equals("0")){
				ToastUtils.show(ResetPasswordActivity.this,"获取验证码成功！");
				startTimer();
				mBtnObtainCode.setClickable(false);
			}else{
				ToastUtils.show(ResetPasswordActivity.this, jsonData.optString("errMsg"));
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			Log.e("getCodeError", error);
		}

	}
}
