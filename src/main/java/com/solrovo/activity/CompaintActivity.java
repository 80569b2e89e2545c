/*
 * Lets the user send a complaint text about one message, whose id arrives in the launching bundle
 * under "id". The token and uid are read from shared preferences when the activity is created.
 * Tapping commit trims the text and, if it is non-empty, sends it as "content" through
 * RequestTask.doCompaint. The reply's errMsg is then shown as a toast.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.StringUtils;
import com.solrovo.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class CompaintActivity extends BaseActivity {
	private EditText et_write_evaluation;
	private Button btn_commit;
	private String apiToken;
	private String uid;
	/**
	 * Filled from the "id" bundle key, which GoodDetaiActivity sets when it starts this screen.
	 */
	private String msgId;
	private ImageView mImageBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compaint);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		et_write_evaluation = (EditText) findViewById(R.id.et_write_evaluation);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
		uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
		msgId = getTextFromBundle("id");
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = et_write_evaluation.getText().toString()
						.trim();
				// Whitespace-only input trims to empty and gets the prompt toast instead of a
				// request.
				if (!StringUtils.isEmpty(content)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("content", content);
					// Each tap sends a new request; the button stays enabled while one is in
					// flight.
					RequestTask.getInstance().doCompaint(CompaintActivity.this,
							apiToken, uid, msgId, map,
							new OnRequestListener());
				} else {
					ToastUtils.show(context, "请输入投诉内容");
				}
			}
		});
	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// Both branches show errMsg, so the user sees the server's message whatever errCode
			// is.
			if (jsonData.optString("errCode").equals("0")) {
				ToastUtils.show(CompaintActivity.this,
						jsonData.optString("errMsg"));

			} else {
				ToastUtils.show(CompaintActivity.this,
						jsonData.optString("errMsg"));
			}

		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// Failures are logged under the tag RegisterError.
			Log.e("RegisterError", error);
		}

	}
}
