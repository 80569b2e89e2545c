/*
 * Shows a pull-to-refresh list of items for one category, reusing the near-list layout with a back
 * button and a title. The category id and title come from the launching bundle under "id" and
 * "title", while token and uid are read from shared preferences. initPtr installs a classic header
 * and starts a refresh 100 ms after creation. Each refresh waits one second, then getData sends
 * the Message request. The listener rebuilds the adapter from the response's "datas" array and
 * ends the refresh indicator on both success and failure.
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

public class ListActivity extends BaseActivity {

    private String catId;
    private String apiToken;
    private String uid;
    private ListViewDataAdapter<GoodsEneity> mGoodsAdapter;
    private ListView mLvNear;
    /**
     * Created when the activity is constructed, so its delayed runnables run on the main thread,
     * where views and the adapter may be touched.
     */
    private Handler handler = new Handler();
    private PtrFrameLayout ptr_view;
    private ImageView mImageBack;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near);
        mLvNear = (ListView) findViewById(R.id.lv_near);
        ptr_view = (PtrFrameLayout) findViewById(R.id.ptr_view);
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(getTextFromBundle("title"));
        mImageBack.setVisibility(View.VISIBLE);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Token and uid are the values LoginActivity stores under these same keys after a
        // successful login.
        apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
        uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
        catId = getTextFromBundle("id");
        // initView must run before initPtr, so the adapter exists before the automatic refresh can
        // deliver a response.
        initView();
        initPtr();
    }

    private void initPtr() {
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        ptr_view.setHeaderView(header);
        ptr_view.addPtrUIHandler(header);
        ptr_view.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request is only sent one second after the pull starts, and the header keeps
                // showing its refreshing state until refreshComplete is called.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getData();
                    }
                }, 1000);
            }
        });
        // Posting the refresh, rather than calling it directly, makes it run after onCreate has
        // returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //触发下拉刷新
                ptr_view.autoRefresh();
            }
        }, 100);
    }

    private void initView() {
        mGoodsAdapter = new ListViewDataAdapter<>();
        // Each row of the list is rendered by NearHolder from one GoodsEneity.
        mGoodsAdapter.setViewHolderClass(this, NearHolder.class);
        mLvNear.setAdapter(mGoodsAdapter);
    }

    private void getData() {
        RequestTask.getInstance().Message(this, apiToken, uid, catId, new OnRequestListener());
    }

    private class OnRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            final JsonData jsonData = JsonData.create(response);
            // Ending the refresh before parsing collapses the header even if the item loop below
            // does not finish.
            ptr_view.refreshComplete();
            // Each refresh replaces the list instead of appending to it; if "datas" is missing or
            // empty, the list is left empty.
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
                    // Constructor order is id, title, sellingPoint, msgThumb, location, and an
                    // empty last field; for example, a three-element "datas" array yields three
                    // rows in response order.
                    GoodsEneity goodsEneity = new GoodsEneity(id, title, sellingPoint, msgThumb, location, "");
                    mGoodsAdapter.append(goodsEneity);
                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            // On failure only the header is stopped; rows from the previous refresh stay visible.
            ptr_view.refreshComplete();
        }
    }
}
