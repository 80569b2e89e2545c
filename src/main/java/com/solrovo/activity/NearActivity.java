/*
 * Main list of nearby messages, with no title or back button of its own, and pull-to-refresh over
 * a NearHolder-backed adapter. onCreate reads the token and uid, attaches the adapter and sets up
 * the refresh frame. The frame refreshes once automatically and then again on each pull, each time
 * calling getData, whose listener rebuilds the rows from the "datas" array. Pressing back twice
 * within two seconds exits the whole app instead of only closing this screen.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.adapter.ListViewDataAdapter;
import com.solrovo.base.AppManager;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.eneity.GoodsEneity;
import com.solrovo.holder.NearHolder;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 附近的消息列表
 */
public class NearActivity extends BaseActivity {
    private ListView mLvNear;
    private ListViewDataAdapter<GoodsEneity> mGoodsAdapter;
    private String apiToken, uid;
    private PtrFrameLayout ptr_view;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near);
        mLvNear = (ListView) findViewById(R.id.lv_near);
        ptr_view = (PtrFrameLayout) findViewById(R.id.ptr_view);
        // The token and uid are read once here and reused unchanged for every refresh.
        apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
        uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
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
                // A pull waits 1000 ms before getData runs; the header keeps showing its
                // refreshing state until the listener completes it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 1000);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This triggers the first load as if the user had pulled, so the initial request
                // goes out about 1.1 s after initPtr runs.
                ptr_view.autoRefresh();
            }
        }, 100);
    }

    private void initView() {
        mGoodsAdapter = new ListViewDataAdapter<>();
        mGoodsAdapter.setViewHolderClass(this, NearHolder.class);
        mLvNear.setAdapter(mGoodsAdapter);
    }

    private void getData() {
        // The fourth argument to Message is always an empty string here.
        RequestTask.getInstance().Message(this, apiToken, uid, "", new OnRequestListener());
    }

    private class OnRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            // Here the rows are cleared before the refresh completes. Either way each success
            // replaces the whole list, and an empty or missing "datas" array leaves it empty.
            mGoodsAdapter.removeAll();
            ptr_view.refreshComplete();
            JsonData data = jsonData.optJson("datas");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JsonData itemdata = data.optJson(i);
                    String id = itemdata.optString("msgId");
                    String title = itemdata.optString("title");
                    String msgThumb = itemdata.optString("msgThumb");
                    String sellingPoint = itemdata.optString("sellingPoint");
                    String location = itemdata.optString("location");
                    // Fields go to the constructor as id, title, sellingPoint, msgThumb, location,
                    // with an empty string as the sixth argument.
                    GoodsEneity goodsEneity = new GoodsEneity(id, title, sellingPoint, msgThumb, location, "");
                    mGoodsAdapter.append(goodsEneity);
                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            // After a failure the previous rows remain and only the header closes.
            ptr_view.refreshComplete();
        }

    }

    /**
     * The time of the last back press in milliseconds. It starts at 0, so the first press always
     * only shows the toast.
     */
    long back_pressed;

    /**
     * 监听返回键，2秒内点击2次返回键退出APP
     */
    @Override
    public void onBackPressed() {
        // For example, a press at t=10,000 followed by one at t=11,500 exits because 12,000 >
        // 11,500. A second press at t=12,500 shows the toast again, and that press becomes the new
        // reference time.
        if (back_pressed + 2000L > System.currentTimeMillis()) {
            AppManager.getInstance().AppExit(getApplicationContext());
        } else {
            ToastUtils.show(this, "再按一次退出应用！");
        }
        back_pressed = System.currentTimeMillis();
    }

}
