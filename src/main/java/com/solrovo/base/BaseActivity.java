/*
 * Base activity that registers each instance with AppManager, wraps the layout a subclass sets
 * inside a white RelativeLayout container, and offers helpers shared by screens. The helpers read
 * intent extras with fallbacks when there are none, normalise "null" strings, check network and
 * stored login state, fade overlay views, and run a version check that can start a download.
 * Because the one-argument setContentView adds into contentLayout, onCreate must run before it;
 * setContentViewSupper bypasses the wrapper. Back presses and finishThisActivity also call
 * AppManager's killTopActivity.
 */
package com.solrovo.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.cache.CacheData;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.interfaces.OnRequestListener;
import com.solrovo.R;
import com.solrovo.contants.Response;
import com.solrovo.contants.SPConstants;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.SystemUtils;
import com.solrovo.utils.ToastUtils;
import com.solrovo.utils.UpdateController;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends XDroidBaseActivity {
	/**
	 * Root view of the window; contentLayout is its child and receives every layout set through
	 * setContentView(int).
	 */
	public RelativeLayout rl_base = null;
	protected RelativeLayout contentLayout = null;
	public Context context;
	/**
	 * Cached result of the last checkLogged call.
	 */
	private Boolean mHasLogged = false;
	public LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		context = this;
		mInflater = LayoutInflater.from(this);
		rl_base = new RelativeLayout(this);
		rl_base.setBackgroundColor(Color.rgb(255,255,255));
		contentLayout = new RelativeLayout(this);
		contentLayout.setPadding(0,0,0,0);
		RelativeLayout.LayoutParams layoutParamsContent = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_base.addView(contentLayout, layoutParamsContent);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The two-argument overload is not overridden here, so rl_base really becomes the window
		// content.
		this.setContentView(rl_base, layoutParams);
	}

	/**
	 * 设置状态栏透明--4.4版本以上
	 */
	protected void setTranslucentStatus() {
		// The translucent flags need API 19 (KitKat) or later; older devices keep the default
		// bars. The status bar is then tinted with the theme color, and fitsSystemWindows keeps
		// content from sliding under the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemStatusManager tintManager = new SystemStatusManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.theme_color);
			getWindow().getDecorView().setFitsSystemWindows(true);
		}
	}

	protected void setImmersion(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	public void setContentView(int layoutResId) {
		// Inflated without a parent, so fill-parent params are set by hand; each call adds another
		// child and does not remove earlier ones.
		View contentView = LayoutInflater.from(this).inflate(layoutResId,null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentLayout.addView(contentView);
	}

	/**
	 * Replaces the whole window content, dropping the rl_base wrapper.
	 */
	public void setContentViewSupper(int layoutResId){
		super.setContentView(layoutResId);
	}

	public String getTextFromBundle(String key){
		Bundle bundle = getIntent().getExtras();
		// Without extras this returns ""; with extras but no such key, Bundle.getString returns
		// null.
		return (bundle != null)?bundle.getString(key) : "";
	}

	public List<Object> getSerializableDataFromBundle(String key){
		Bundle bundle = getIntent().getExtras();
		return (bundle != null)?(List<Object>) bundle.getSerializable(key) : new ArrayList<Object>();
	}

	public Object getParcelableDataFromBundle(String key){
		Bundle bundle = getIntent().getExtras();
		// Without extras the fallback is a bare Object, not null.
		return (bundle != null)?bundle.getParcelable(key) : new Object();
	}

	public byte[] getByteArrayDataFromBundle(String key){
		Bundle bundle = getIntent().getExtras();
		return (bundle != null) ? bundle.getByteArray(key) : new byte[0];
	}

	public Boolean checkNet(){
		return (SystemUtils.checkNet(context))?true:false;
	}

	public String checkNull(String str){
		// null, empty and the literal text "null" all become ""; any other string is returned
		// unchanged.
		return (str == null || str.equals("null") || str.length() <= 0)?"":str;
	}

	public String checkNullPath(String str){
		// The reverse mapping: the same three cases become the literal "null".
		return (str == null || str.equals("null") || str.length() <= 0)?"null":str;
	}

	/**
	 * Fades view over 500 ms. Showing makes it visible before the fade-in so the animation can be
	 * seen; hiding sets it GONE only when the fade-out ends.
	 */
	protected void performDialogAnimation(final RelativeLayout view, final LinearLayout centerView,Boolean isShow){
		float[] alpha;
		if(isShow){
			view.setVisibility(View.VISIBLE);
			alpha = new float[]{0f, 1f};
		}else{
			alpha = new float[]{1f, 0f};
		}
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", alpha[0], alpha[1]);
		alphaAnim.setDuration(500);
		alphaAnim.start();

		alphaAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if(isShow){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
			}
		});

		if(isShow){
		}
	}

	public void showProgressDialog(){

	}

	public Boolean checkLogged(){
		// Re-read on every call; false when the flag was never stored.
		mHasLogged = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
		return mHasLogged;
	}

	protected void finishThisActivity(){
		this.finish();
		AppManager.getInstance().killTopActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs the AppManager stack on every resume.
		Log.i("当前栈：", AppManager.getmActivityStack().toString());
	}

	/**
	 * 升级
	 */
	protected void checkUpdate(final BaseActivity activity, Boolean isShowTip) {
		// The installed version code is sent to the server as a string.
		int version = SystemUtils.getAppVersionCode(activity);
		RequestTask.getInstance().doUpdate(activity, "" + version, new OnRequestListener<Object>() {
			@Override
			public void onRequestPrepare() {

			}

			@Override
			public void onRequestFinish(String s) {

			}

			@Override
			public void onRequestFailed(String s) {

			}

			@Override
			public void onCacheDataLoadFinish(CacheData cacheData) {

			}

			@Override
			public void onDone(XDroidRequest xDroidRequest, String s, DataType dataType) {
				final JsonData jsonData = JsonData.create(s);
				// An errCode of "0" means an update is available; any other code, or a body
				// JsonData cannot parse, ends in the else branch.
				if (jsonData != null && jsonData.optString(Response.ERRORCODE).equals("0")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("更新");
					builder.setMessage("检测到有更新,是否立刻更新？");
					builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Sets the notification layout and view ids, initialises with the
							// launcher icon, then downloads from the response's "download" field.
							UpdateController controller = UpdateController.getInstance();
							controller.setNotificationView(R.layout.view_update_notify, R.id.update_notification_layout,
									R.id.update_notification_icon, R.id.update_notification_text, R.id.update_notification_progress);
							controller.init(activity, R.mipmap.ic_launcher);
							controller.beginDownLoad(jsonData.optString("download"));
						}
					});
					builder.create().show();
				} else {
					// The "already up to date" toast appears only when the caller asked for tips,
					// so silent checks stay quiet.
					if (isShowTip) {
						ToastUtils.show(activity, "当前已是最新版本");
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// AppManager is told before the default handling finishes the activity.
		AppManager.getInstance().killTopActivity();
		super.onBackPressed();
	}
}
