/*
 * Publish entry screen that shows the available categories in a grid. onCreate reads the token and
 * uid, attaches a ClassHolder-backed adapter, and sends a single category request. The listener
 * appends one ClassEneity per entry in "datas". Every entry carries the value from getClassFlag,
 * which a subclass can override. Back works as a double-press exit from the app.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.adapter.ListViewDataAdapter;
import com.solrovo.base.AppManager;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.eneity.ClassEneity;
import com.solrovo.holder.ClassHolder;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.ToastUtils;

/**
 * 发布界面
 */
public class PublishActivity extends BaseActivity {
    private String apiToken, uid;
    private GridView myClassGridView;
    private ListViewDataAdapter<ClassEneity> mClassAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
        uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
        myClassGridView = (GridView) findViewById(R.id.list_class);

        mClassAdapter = new ListViewDataAdapter<>();
        mClassAdapter.setViewHolderClass(this, ClassHolder.class);
        myClassGridView.setAdapter(mClassAdapter);

        // The categories are requested only once, in onCreate. There is no refresh, which is why
        // the listener never clears the adapter before appending.
        RequestTask.getInstance().getClass(this, apiToken, uid, new OnClassRequestListener());
    }

    private class OnClassRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData data = JsonData.create(response);

            // If "datas" is missing or empty, nothing is appended and the grid stays empty.
            JsonData datas = data.optJson("datas");
            if (datas != null && datas.length() > 0) {
                for (int i = 0; i < datas.length(); i++) {
                    JsonData itemdata = datas.optJson(i);
                    String id = itemdata.optString("catId");
                    String title = itemdata.optString("catName");
                    String msgThumb = itemdata.optString("catThumb");
                    // The argument order is id, thumbnail, name, then the flag, which differs from
                    // the read order above.
                    ClassEneity classEneity = new ClassEneity(id, msgThumb,title, getClassFlag());
                    // Items are appended in the order the server returns them.
                    mClassAdapter.append(classEneity);
                }
            }
        }

        @Override
        public void onRequestFailed(String error) {
            // A failure is only passed to the base adapter: the grid stays empty and nothing is
            // shown to the user here.
            super.onRequestFailed(error);
        }
    }

    /**
     * "1": a category opens the publish form.
     */
    protected String getClassFlag() {
        // Called once for each category. A subclass that overrides this changes the flag on every
        // item in the grid.
        return "1";
    }

    long back_pressed;

    /**
     * 监听返回键，2秒内点击2次返回键退出APP
     */
    @Override
    public void onBackPressed() {
        // Exits only if the previous press was under 2000 ms ago. For example, presses at t=5,000
        // and t=6,200 exit because 7,000 > 6,200.
        if (back_pressed + 2000L > System.currentTimeMillis()) {
            AppManager.getInstance().AppExit(getApplicationContext());
        } else {
            ToastUtils.show(this, "再按一次退出应用！");
        }
        // Each press, including one that only shows the toast, restarts the two-second window.
        back_pressed = System.currentTimeMillis();
    }

}
