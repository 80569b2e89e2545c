/*
 * Lists the items the signed-in user has published, reusing the near-list layout and its row
 * holder under a different title. onCreate loads the token and uid, builds the adapter, and arms a
 * refresh frame that refreshes itself once soon after start. The frame's refresh handler calls
 * getData after a delay, and getData sends the MyPublish request. The request's listener then
 * replaces the adapter's rows with the parsed results, or on failure only ends the refresh.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.adapter.ListViewDataAdapter;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.eneity.GoodsEneity;
import com.solrovo.holder.NearHolder;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.PreferenceHelper;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 我发布的信息
 */
public class MyPublishActivity extends BaseActivity {
    private ListView mLvNear;
    private ListViewDataAdapter<GoodsEneity> mGoodsAdapter;
    private ImageView mImageBack;
    private TextView mTvTitle;
    private String apiToken, uid;
    private PtrFrameLayout ptr_view;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near);
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLvNear = (ListView) findViewById(R.id.lv_near);
        ptr_view = (PtrFrameLayout) findViewById(R.id.ptr_view);
        mTvTitle.setText("我发布的信息");
        mImageBack.setVisibility(View.VISIBLE);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These credentials are captured once and are not reread when the user pulls to refresh
        // later.
        apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
        uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
        // The order matters: the adapter must be attached before initPtr triggers a load that
        // writes into it.
        initView();
        initPtr();
    }

    private void initPtr() {
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        ptr_view.setHeaderView(header);
        ptr_view.addPtrUIHandler(header);
        ptr_view.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The 1000 ms wait sits between the pull and the request. The refresh header keeps
                // spinning until onDone or onRequestFailed closes it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 1000);
            }
        });
        // A separate Handler starts the first refresh 100 ms after setup, through onRefreshBegin,
        // so the first request fires roughly 1.1 s after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr_view.autoRefresh();
            }
        }, 100);
    }

    private void getData() {
        RequestTask.getInstance().MyPublish(this, apiToken, uid, new OnRequestListener());
    }

    private void initView() {
        // Each row of the adapter is rendered by NearHolder, as in the near and collect lists.
        mGoodsAdapter = new ListViewDataAdapter<>();
        mGoodsAdapter.setViewHolderClass(this, NearHolder.class);
        mLvNear.setAdapter(mGoodsAdapter);
    }

    private class OnRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            // Completing the refresh before parsing guarantees the header closes for any response
            // that reaches onDone.
            ptr_view.refreshComplete();
            // removeAll makes the response authoritative: after each success the list shows
            // exactly the items in "datas", and none at all if that array is absent or empty.
            mGoodsAdapter.removeAll();
            JsonData data = jsonData.optJson("datas");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JsonData itemdata = data.optJson(i);
                    String id = itemdata.optString("msgId");
                    String title = itemdata.optString("title");
                    String msgThumb = itemdata.optString("msgThumb");
                    String sellingPoint = itemdata.optString("sellingPoint");
                    String location = itemdata.optString("location");
                    // The arguments go in the order id, title, sellingPoint, msgThumb, location,
                    // then an empty string, which differs from the read order above.
                    GoodsEneity goodsEneity = new GoodsEneity(id, title, sellingPoint, msgThumb, location, "");
                    mGoodsAdapter.append(goodsEneity);
                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            // A failed request leaves the existing rows untouched.
            ptr_view.refreshComplete();
        }
    }

}
