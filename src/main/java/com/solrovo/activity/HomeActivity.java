/*
 * Hosts five child activities in a TabHost and uses a RadioGroup as the visible tab bar, switching
 * tabs whenever the checked radio button changes. Each tab is keyed by a tag string that serves as
 * its spec id, its indicator text and its lookup key. On creation it applies tinted translucent
 * system bars, registers itself with AppManager, inflates the layout, and only then builds the
 * tabs. The tabs are built after setContentView because both the radio group lookup and getTabHost
 * depend on the inflated layout.
 */
package com.solrovo.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.solrovo.R;
import com.solrovo.base.AppManager;
import com.solrovo.base.SystemStatusManager;

public class HomeActivity extends TabActivity {
    private RadioGroup mRadioGroup;
    /**
     * These tags are both the TabHost spec ids and the values passed to setCurrentTabByTag, so
     * renaming one changes both together.
     */
    public static final String TAB_MAIN = "MAIN_ACTIVITY";
    public static final String TAB_NEAR = "NEAR_ACTIVITY";
    public static final String TAB_GOODS = "GOODS_ACTIVITY";
    public static final String TAB_PUBLISH = "PUBLISH_ACTIVITY";
    public static final String TAB_MY = "MY_ACTIVITY";
    private TabHost mTabHost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        AppManager.getInstance().addActivity(this);
        // Must come before findViewById and initView, since the radio group and the TabHost are
        // both taken from this layout.
        setContentView(R.layout.activity_home);
        mRadioGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
        initView();

    }

    protected void setTranslucentStatus() {
        // Runs only on API 19 and above; older devices keep their default system bars and nothing
        // is tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemStatusManager tintManager = new SystemStatusManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.theme_color);
            // Fitting system windows on the decor view pads the content below the now-translucent
            // bars instead of letting it draw underneath them.
            getWindow().getDecorView().setFitsSystemWindows(true);
        }
    }

    /**
     * Same steps as setTranslucentStatus; the only difference is the tint colour resource,
     * signbottom instead of theme_color.
     */
    protected void setTranslucentStatusSign() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemStatusManager tintManager = new SystemStatusManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.signbottom);
            getWindow().getDecorView().setFitsSystemWindows(true);
        }
    }

    private void initView() {
        mTabHost = getTabHost();
        final Intent intent_main = new Intent(this, MainActivity.class);
        final Intent intent_near = new Intent(this, NearActivity.class);
        final Intent intent_good = new Intent(this, GoodsActivity.class);
        final Intent intent_publish = new Intent(this, PublishActivity.class);
        final Intent intent_my = new Intent(this, MyActivity.class);

        // Tabs are indexed in the order they are added, here main, near, goods, publish, my;
        // switching is by tag, so the radio button order in the layout need not match.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN).setIndicator(TAB_MAIN).setContent(intent_main));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_NEAR).setIndicator(TAB_NEAR).setContent(intent_near));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_GOODS).setIndicator(TAB_GOODS).setContent(intent_good));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_PUBLISH).setIndicator(TAB_PUBLISH).setContent(intent_publish));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MY).setIndicator(TAB_MY).setContent(intent_my));

        // Shows the main tab first, which should match the radio button checked in the layout;
        // otherwise the two disagree until the first click.
        mTabHost.setCurrentTabByTag(TAB_MAIN);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to one tag; a checked id not listed here leaves the current
                // tab unchanged.
                switch (checkedId) {
                    case R.id.home_tab_main:
                        mTabHost.setCurrentTabByTag(TAB_MAIN);
                        break;
                    case R.id.home_tab_goods:
                        mTabHost.setCurrentTabByTag(TAB_GOODS);
                        break;
                    case R.id.home_tab_near:
                        mTabHost.setCurrentTabByTag(TAB_NEAR);
                        break;
                    case R.id.home_tab_publish:
                        mTabHost.setCurrentTabByTag(TAB_PUBLISH);
                        break;
                    case R.id.home_tab_my:
                        mTabHost.setCurrentTabByTag(TAB_MY);
                        break;
                }
            }

        });
    }
}
