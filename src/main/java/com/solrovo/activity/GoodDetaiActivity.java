/*
 * Shows one message's details, fetched by the id in the launching bundle, and offers collect,
 * complaint, dial and QQ chat actions. onCreate reads the token and uid from preferences, binds
 * views in init, and then getdata starts the MessageDetail request. OnRequestListener fills the
 * views and stores phone, qq and isCollect. A tap on collect sends doCollect, and
 * OnCollectRequestListener sets the button's look from errCode. Until the details reply arrives,
 * phone and qq are null.
 */
package com.solrovo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.ToastUtils;

public class GoodDetaiActivity extends BaseActivity {
	private ImageView img_goods_pic;
	private ImageView img_shop_pic;
	private ImageView img_collection;
	private RelativeLayout rl_phone;
	private RelativeLayout rlayout_phone;
	private RelativeLayout rlayout_qq;
	private RelativeLayout rl_collect;
	private TextView tv_shop_name;
	private TextView tv_address;
	private TextView tv_introduce;
	private TextView tv_details;
	private TextView tv_time;
	private TextView tv_complaint;
	private TextView tv_collect;
	/**
	 * Holds the "isCollect" string from the details reply; only "true" counts as collected.
	 */
	private String isCollect;
	private String apiToken;
	private String uid;
	private String msgId;
	/**
	 * phone and qq are set only by the details reply.
	 */
	private String phone;
	private String qq;
	private ImageView mImageBack;
	private TextView mTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cater);
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		apiToken = PreferenceHelper.readString(context,
				SPConstants.SHARED_PREFERENCE_NAME, "token");
		uid = PreferenceHelper.readString(context,
				SPConstants.SHARED_PREFERENCE_NAME, "uid");
		msgId = getTextFromBundle("id");
		// init must run before getdata and before the listeners below, since they and the reply
		// callback use the views it binds.
		init();
		getdata();
		// The collected look changes only when the reply arrives, not on the tap itself.
		rl_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestTask.getInstance().doCollect(GoodDetaiActivity.this,
						apiToken, uid, msgId, new OnCollectRequestListener());

			}
		});
		tv_complaint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CompaintActivity.class);
				Bundle bundle = new Bundle();
				// Passes msgId under "id", the key CompaintActivity reads.
				bundle.putString("id", msgId);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// rl_phone and rlayout_phone do the same thing: they open the dialer prefilled with phone
		// without placing the call. Before the details reply the URI is "tel:null".
		rl_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_phone_two = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone));
				// FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
				intent_phone_two.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent_phone_two);
			}
		});
		rlayout_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_phone_two = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone));
				intent_phone_two.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent_phone_two);
			}
		});
		rlayout_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// qq comes from the details reply. Before it arrives, or when it is a "null" string
				// or empty, a toast shows instead of opening the chat.
				if (qq != null && !qq.equals("null") && qq.length() > 0) {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;// uin是发送过去的qq号码
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} else {
					Toast.makeText(GoodDetaiActivity.this, "qq号码为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The reply is handled by OnRequestListener, which fills the views bound in init.
	 */
	private void getdata() {
		RequestTask.getInstance().MessageDetail(GoodDetaiActivity.this,
				apiToken, uid, msgId, new OnRequestListener());
	}

	private void init() {
		img_goods_pic = (ImageView) findViewById(R.id.img_goods_pic);
		img_shop_pic = (ImageView) findViewById(R.id.img_shop_pic);
		img_collection = (ImageView) findViewById(R.id.img_collection);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		rlayout_phone = (RelativeLayout) findViewById(R.id.rlayout_phone);
		rlayout_qq = (RelativeLayout) findViewById(R.id.rlayout_qq);
		rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		tv_details = (TextView) findViewById(R.id.tv_details);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_complaint = (TextView) findViewById(R.id.tv_complaint);
		tv_collect = (TextView) findViewById(R.id.tv_collect);

	}

	private class OnRequestListener extends OnRequestListenerAdapter<Object> {

		public OnRequestListener() {

		}

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			JsonData datas = jsonData.optJson("datas");
			tv_shop_name.setText(datas.optString("title"));
			tv_address.setText(datas.optString("location"));
			tv_introduce.setText("卖点:" + datas.optString("sellingPoint"));
			tv_details.setText(datas.optString("description"));
			tv_time.setText("发布时间:" + datas.optString("publishedAt"));
			isCollect = datas.optString("isCollect");
			phone = datas.optString("msgPhone");
			qq = datas.optString("msgQQ");
			// Both images load the same msgThumb file. For example, msgThumb "a.jpg" loads
			// IMAGE_ROOT followed by "upload/message/a.jpg".
			Picasso.with(context)
					.load(Url.IMAGE_ROOT + "upload/message/"
							+ datas.optString("msgThumb")).into(img_goods_pic);
			Picasso.with(context)
					.load(Url.IMAGE_ROOT + "upload/message/"
							+ datas.optString("msgThumb")).into(img_shop_pic);
			// Only the literal "true" gets the collected look; any other value gets the plain one.
			if (isCollect.equals("true")) {
				rl_collect
						.setBackgroundResource(R.drawable.button_collection_selector);
				tv_collect.setText("已收藏");
			} else {
				rl_collect
						.setBackgroundResource(R.drawable.button_collect_selector);
				tv_collect.setText("收藏");
			}
		}

		@Override
		public void onRequestFailed(String error) {
			// On failure the views keep their layout defaults, and phone and qq stay null.
			super.onRequestFailed(error);
		}

	}

	private class OnCollectRequestListener extends
			OnRequestListenerAdapter<Object> {

		public OnCollectRequestListener() {

		}

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			String errorCode = jsonData.optString("errCode");
			// errCode "1" gives the uncollected look and label, "0" gives the collected one, and
			// any other code changes nothing but still shows errMsg.
			if (errorCode.equals("1")) {
				rl_collect
						.setBackgroundResource(R.drawable.button_collect_selector);
				tv_collect.setText("收藏");
				ToastUtils.show(GoodDetaiActivity.this,
						jsonData.optString("errMsg"));
			} else if (errorCode.equals("0")) {
				rl_collect
						.setBackgroundResource(R.drawable.button_collection_selector);
				tv_collect.setText("已收藏");
				ToastUtils.show(GoodDetaiActivity.this,
						jsonData.optString("errMsg"));
			} else {
				ToastUtils.show(GoodDetaiActivity.this,
						jsonData.optString("errMsg"));
			}
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			// Failures are logged under the tag RegisterError, and the collect button keeps its
			// current look.
			Log.e("RegisterError", error);
		}

	}
}
