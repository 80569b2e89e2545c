/*
 * Shows search results in a pull-to-refresh list. onCreate takes the title and search text from
 * the launching bundle, and the token and uid from shared preferences. It then builds the adapter
 * before wiring the refresh frame. An automatic refresh 100 ms after setup triggers
 * onRefreshBegin, which waits one more second and sends the search. The response listener replaces
 * the list contents with one goods entry per item in "datas". Both success and failure end the
 * refresh animation.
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

import java.net.URLEncoder;

public class SearchListActivity extends BaseActivity {
    private ListView mLvNear;
    private PtrFrameLayout ptr_view;

    private ListViewDataAdapter<GoodsEneity> mGoodsAdapter;
    /**
     * content is the raw search text from the bundle; it is URL-encoded only when the request is
     * built.
     */
    private String apiToken,uid,content;
    private TextView mTvTitle;
    private ImageView mImageBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near);
        mLvNear = (ListView) findViewById(R.id.lv_near);
        ptr_view = (PtrFrameLayout) findViewById(R.id.ptr_view);
        mImageBack=(ImageView) findViewById(R.id.image_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(getTextFromBundle("title"));
        content=getTextFromBundle("content");
        apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
        uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
        mImageBack.setVisibility(View.VISIBLE);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initPtr();
    }

    private void initPtr(){
        // The same header serves as the visible view and as a UI handler, so it follows the pull,
        // refresh and complete states.
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        ptr_view.setHeaderView(header);
        ptr_view.addPtrUIHandler(header);
        ptr_view.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each refresh, manual or automatic, waits 1000 ms before fetching.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        getData();
                    }
                }, 1000);
            }
        });
        // Posting the refresh instead of calling it directly lets it run after onCreate has
        // returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr_view.autoRefresh();
            }
        }, 100);
    }

    /**
     * Initialised when the activity is constructed, before initPtr uses it; its delayed fetch runs
     * on the main thread.
     */
    private Handler handler=new Handler();

    private void initView() {
        mGoodsAdapter=new ListViewDataAdapter<GoodsEneity>();
        mGoodsAdapter.setViewHolderClass(this, NearHolder.class);
        mLvNear.setAdapter(mGoodsAdapter);
    }

    private void getData() {
        // The one-argument URLEncoder.encode uses the platform default charset.
        RequestTask.getInstance().search(this, apiToken, uid,URLEncoder.encode(content), new OnRequestListener());
    }

    private class OnRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData=JsonData.create(response);
            // Ends the refresh animation before parsing, so the header closes even when the body
            // holds no data.
            ptr_view.refreshComplete();
            // Clearing first makes each refresh replace the list rather than add to it. A missing
            // or empty "datas" leaves the list empty.
            mGoodsAdapter.removeAll();
            JsonData data=jsonData.optJson("datas");
            if(data!=null&&data.length()>0){
                for (int i=0;i<data.length();i++){
                    JsonData itemdata=data.optJson(i);
                    String id=itemdata.optString("msgId");
                    String title=itemdata.optString("title");
                    String msgThumb=itemdata.optString("msgThumb");
                    String sellingPoint=itemdata.optString("sellingPoint");
                    String location=itemdata.optString("location");
                    // The constructor takes sellingPoint before msgThumb, which is not the order
                    // the values are read above.
                    GoodsEneity goodsEneity=new GoodsEneity(id,title,sellingPoint,msgThumb,location,"");
                    mGoodsAdapter.append(goodsEneity);
                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            ptr_view.refreshComplete();
        }
    }

}
