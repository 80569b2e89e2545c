/*
 * Builds the home screen: a location label, a search box, an image banner, a hot-goods grid, a
 * category grid and three fixed new-goods slots, all refreshed by pull-to-refresh. Baidu location
 * updates write rounded coordinates into Constant and show a shortened city name. A refresh runs
 * three requests in a chain: the home data fills the banner and hot grid, its success starts the
 * category request, and that success starts the new-goods request. The pull-to-refresh spinner
 * stops only when the last request succeeds or when any request in the chain fails. Taps on the
 * three slots open detail pages using ids saved by the last request.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.squareup.picasso.Picasso;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.solrovo.R;
import com.solrovo.adapter.ListViewDataAdapter;
import com.solrovo.adapter.MainSliderBanner;
import com.solrovo.banner.SliderBanner;
import com.solrovo.base.AppManager;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.Constant;
import com.solrovo.contants.SPConstants;
import com.solrovo.contants.Url;
import com.solrovo.eneity.ClassEneity;
import com.solrovo.eneity.GoodsEneity;
import com.solrovo.holder.ClassHolder;
import com.solrovo.holder.MainHolder;
import com.solrovo.json.JsonData;
import com.solrovo.request.RequestTask;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.ScreenUtils;
import com.solrovo.utils.ToastUtils;
import com.solrovo.weiget.MyGridView;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DecimalFormat;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private final static int UPDATE_TIME = 5000;
    /**
     * Created on the UI thread, so the delayed data fetch posted to it in initPtr runs there and
     * can touch views.
     */
    private Handler handler = new Handler();
    private MyGridView myGridView;
    private MyGridView myClassGridView;
    private PtrFrameLayout ptr_view;
    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    private TextView tv_memo01;
    private TextView tv_memo02;
    private TextView tv_memo03;
    private ImageView img_newgoods01;
    private ImageView img_newgoods02;
    private ImageView img_newgoods03;
    private TextView mTvLocation;
    private TextView mTvSearch;
    private EditText mEditSearch;
    private SliderBanner mSliderBanner;
    private MainSliderBanner mainSliderBanner;
    private RelativeLayout rlayout_newgoods_one;
    private RelativeLayout rlayout_newgoods_two;
    private RelativeLayout rlayout_newgoods_three;
    private String apiToken;
    private String uid;
    private ListViewDataAdapter<GoodsEneity> mAdapter;
    private ListViewDataAdapter<ClassEneity> mClassAdapter;
    /**
     * Set only when the new-goods response arrives; until then they are null, so a tap on a slot
     * before the first refresh finishes puts a null "id" in the bundle.
     */
    private String mid01;
    private String mid02;
    private String mid03;
    String city, area, province;
    /**
     * Public and created in onCreate; the listener registered on it keeps updating Constant and
     * mTvLocation after start().
     */
    public LocationClient mLocationClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the location listener is registered, because that listener writes to
        // mTvLocation, which init() looks up.
        init();
        mLocationClient = new LocationClient(getApplication());
        //声明LocationClient类
        //配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");//设置坐标类型      
        option.setScanSpan(UPDATE_TIME);//设置发起定位请求的间隔时间为5000ms
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setScanSpan(300);
        mLocationClient.setLocOption(option);
        //注册位置监听器
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    // The pattern keeps at most two decimals and drops trailing zeros, so 39.904
                    // becomes "39.9" and 116 stays "116".
                    DecimalFormat df = new DecimalFormat("##.##");//保留两位小数
                    Constant.latitude = df.format(location.getLatitude());//纬度
                    Constant.longitude = df.format(location.getLongitude());//经度

                    city = location.getCity();
                    // An empty or null city leaves the label unchanged from its last value.
                    if (city != null && city.length() > 0) {
                        // A name containing the city suffix has that suffix stripped everywhere in
                        // the string, e.g. a three-character name ending in it shows as its first
                        // two characters.
                        if (city.contains("市")) {
                            mTvLocation.setText(city.replace("市", ""));
                        } else {
                            // Without the suffix, names longer than three characters are cut to
                            // two plus an ellipsis, so a four-character name ABCD shows "AB...";
                            // names of up to three characters are shown whole.
                            if (city != null && city.length() > 3) {
                                mTvLocation.setText(city.substring(0, 2) + "...");
                            } else {
                                mTvLocation.setText(city);
                            }

                        }
                    }
                }
            }
        });
        mLocationClient.start();//开始定位
        // Token and uid are read only here, so every later refresh sends the values stored when
        // the activity was created.
        apiToken = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "token");
        uid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, "uid");
        // The banner helper and both adapters must exist before initPtr, because initPtr triggers
        // a refresh whose responses use them.
        initSliderBanner();
        initHotSaleGridView();
        initPtr();
        checkUpdate(this, false);   //检测版本更新
    }


    /**
     * Each adapter builds its grid cells through the given holder class; the responses later
     * replace their contents with removeAll and append.
     */
    private void initHotSaleGridView() {
        mAdapter = new ListViewDataAdapter<>();
        mAdapter.setViewHolderClass(this, MainHolder.class);
        myGridView.setAdapter(mAdapter);

        mClassAdapter = new ListViewDataAdapter<>();
        mClassAdapter.setViewHolderClass(this, ClassHolder.class);
        myClassGridView.setAdapter(mClassAdapter);

    }

    /**
     * Starts the three-request chain; OnRequestListener receives the first response.
     */
    private void getData() {
        RequestTask.getInstance().main(this, apiToken, uid, new OnRequestListener());
    }

    private void init() {
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mSliderBanner = (SliderBanner) findViewById(R.id.slider_banner);
        rlayout_newgoods_one = (RelativeLayout) findViewById(R.id.rlayout_newgoods_one);
        rlayout_newgoods_two = (RelativeLayout) findViewById(R.id.rlayout_newgoods_two);
        rlayout_newgoods_three = (RelativeLayout) findViewById(R.id.rlayout_newgoods_three);
        myClassGridView = (MyGridView) findViewById(R.id.list_class);
        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        tv_03 = (TextView) findViewById(R.id.tv_03);
        tv_memo01 = (TextView) findViewById(R.id.tv_memo01);
        tv_memo02 = (TextView) findViewById(R.id.tv_memo02);
        tv_memo03 = (TextView) findViewById(R.id.tv_memo03);
        img_newgoods01 = (ImageView) findViewById(R.id.img_newgoods01);
        img_newgoods02 = (ImageView) findViewById(R.id.img_newgoods02);
        img_newgoods03 = (ImageView) findViewById(R.id.img_newgoods03);
        myGridView = (MyGridView) findViewById(R.id.list_pin);
        ptr_view = (PtrFrameLayout) findViewById(R.id.ptr_view);
        mTvSearch.setOnClickListener(this);
        rlayout_newgoods_one.setOnClickListener(this);
        rlayout_newgoods_two.setOnClickListener(this);
        rlayout_newgoods_three.setOnClickListener(this);

    }

    private void initSliderBanner() {
        // Full screen width, with the height at 9.6/16 of it: a 1080-pixel-wide screen gives 1080
        // / 16 * 9.6 = 648 pixels.
        RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this), (int) (ScreenUtils.getScreenWidth(this) * 1.0f / 16 * 9.6f));
        mSliderBanner.setLayoutParams(lyp);
        // The helper wraps the sized banner view; the home response later hands it the banner data
        // through play().
        mainSliderBanner = new MainSliderBanner(mSliderBanner, this);
    }


    private void initPtr() {
        // header
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        // The classic header is both the drawn header view and a UI handler, so it follows the
        // pull and refresh states.
        ptr_view.setHeaderView(header);
        ptr_view.addPtrUIHandler(header);

        ptr_view.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The fetch starts one second after the refresh begins, on the activity's handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 1000);
            }
        });

        // The automatic refresh is posted 100 ms after onCreate, so the first load shows the
        // spinner and goes through the same onRefreshBegin path as a manual pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr_view.autoRefresh();
            }
        }, 100);

    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_search:
                // Any non-empty text, even spaces only, is sent; the box is cleared once the
                // result page is opened.
                if (mEditSearch.getText().toString().length() > 0) {
                    bundle.putString("title", "搜索结果");
                    bundle.putString("content", mEditSearch.getText().toString());
                    openActivity(SearchListActivity.class, bundle);
                    mEditSearch.setText("");
                } else {
                    ToastUtils.show(context, "请输入搜索内容");
                }
                break;
            case R.id.rlayout_newgoods_one:
                // Each slot passes the id saved for it by OnMessageRequestListener to the detail
                // page.
                bundle.putString("id", mid01);
                openActivity(GoodDetaiActivity.class, bundle);
                break;
            case R.id.rlayout_newgoods_two:
                bundle.putString("id", mid02);
                openActivity(GoodDetaiActivity.class, bundle);
                break;
            case R.id.rlayout_newgoods_three:
                bundle.putString("id", mid03);
                openActivity(GoodDetaiActivity.class, bundle);
                break;
            default:
                break;
        }

    }


    /**
     * Starts at 0, so the first back press always shows the toast instead of exiting.
     */
    long back_pressed;

    @Override
    public void onBackPressed() {
        // Exits only if the previous press was under 2000 ms ago: presses at t and t+1500 exit,
        // presses at t and t+2500 show the toast again.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            AppManager.getInstance().AppExit(getApplicationContext());
        } else {
            ToastUtils.show(this, "再按一次退出应用！");
        }
        // Updated on every press, so each toast restarts the two-second window.
        back_pressed = System.currentTimeMillis();
    }


    /**
     * First step of the refresh chain: parses the home response, fills the banner and hot-goods
     * grid, then requests the category list.
     */
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, final String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            // The hot-goods list is cleared before parsing, so each refresh replaces the items
            // rather than adding to them.
            mAdapter.removeAll();
            JsonData data = jsonData.optJson("datas");
            JsonData banner = data.optJson("banner");//banner
            // "datas" carries both "banner", handed to the slider as-is, and "message", the array
            // of hot goods.
            JsonData message = data.optJson("message");

            //顶部banner
            mainSliderBanner.play(banner, true);

            GoodsEneity goodsEneity;
            // A missing or empty "message" array leaves the hot grid empty but still moves on to
            // the category request.
            if (message != null && message.length() > 0) {
                for (int i = 0; i < message.length(); i++) {
                    JsonData itemdata = message.optJson(i);

                    String id = itemdata.optString("msgId");
                    String title = itemdata.optString("title");
                    String msgThumb = itemdata.optString("msgThumb");
                    String sellingPoint = itemdata.optString("sellingPoint");
                    String location = itemdata.optString("location");
                    // The entity takes id, title, selling point, thumbnail, location, and an empty
                    // string for its last field.
                    goodsEneity = new GoodsEneity(id, title, sellingPoint, msgThumb, location, "");
                    mAdapter.append(goodsEneity);
                }
            }
            // The next request is started only on success, so a failure here ends the chain
            // without loading categories or new goods.
            RequestTask.getInstance().getClass(MainActivity.this, apiToken, uid, new OnClassRequestListener());
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            // Each step ends the refresh on failure, because no later step will run to do it.
            ptr_view.refreshComplete();
        }
    }

    /**
     * Second step: refills the category grid from the "datas" array, then requests the three new
     * goods.
     */
    private class OnClassRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, final String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            JsonData data = jsonData.optJson("datas");
            mClassAdapter.removeAll();

            ClassEneity classEneity;
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JsonData itemdata = data.optJson(i);
                    String id = itemdata.optString("catId");
                    String title = itemdata.optString("catName");
                    String msgThumb = itemdata.optString("catThumb");
                    // The fourth value given to every category entity is the constant "0".
                    classEneity = new ClassEneity(id, msgThumb, title, "0");
                    mClassAdapter.append(classEneity);
                }
            }
            // Started only after the category grid is filled, making this the final request of the
            // refresh.
            RequestTask.getInstance().getMessage(MainActivity.this, apiToken, uid, new OnMessageRequestListener());
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            ptr_view.refreshComplete();
        }
    }

    private class OnMessageRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, final String response, DataType dataType) {
            super.onDone(request, response, dataType);
            JsonData jsonData = JsonData.create(response);
            // The spinner is stopped here, on the last step of a successful chain.
            ptr_view.refreshComplete();
            JsonData data = jsonData.optJson("datas");
            // The first three entries of "datas" fill slots one, two and three in order, each
            // giving an id, title, selling point and thumbnail.
            JsonData itemdata01 = data.optJson(0);
            mid01 = itemdata01.optString("msgId");
            String title = itemdata01.optString("title");
            String msgThumb = itemdata01.optString("msgThumb");
            String sellingPoint = itemdata01.optString("sellingPoint");
            tv_01.setText(title);
            tv_memo01.setText(sellingPoint);
            // The thumbnail URL is the image root plus "upload/message/" plus the name from the
            // response; if loading fails, the avatar drawable is shown.
            Picasso.with(context).load(Url.IMAGE_ROOT + "upload/message/" + msgThumb).error(R.mipmap.avatar).into(img_newgoods01);

            JsonData itemdata02 = data.optJson(1);
            mid02 = itemdata02.optString("msgId");
            String title2 = itemdata02.optString("title");
            String msgThumb2 = itemdata02.optString("msgThumb");
            String sellingPoint2 = itemdata02.optString("sellingPoint");
            tv_02.setText(title2);
            tv_memo02.setText(sellingPoint2);
            Picasso.with(context).load(Url.IMAGE_ROOT + "upload/message/" + msgThumb2).error(R.mipmap.avatar).into(img_newgoods02);

            JsonData itemdata03 = data.optJson(2);
            mid03 = itemdata03.optString("msgId");
            String title3 = itemdata03.optString("title");
            String msgThumb3 = itemdata03.optString("msgThumb");
            String sellingPoint3 = itemdata03.optString("sellingPoint");
            tv_03.setText(title3);
            tv_memo03.setText(sellingPoint3);
            Picasso.with(context).load(Url.IMAGE_ROOT + "upload/message/" + msgThumb3).error(R.mipmap.avatar).into(img_newgoods03);
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            ptr_view.refreshComplete();
        }
    }


}
