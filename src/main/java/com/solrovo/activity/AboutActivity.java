/*
 * Fills TextActivity's title-and-text screen with the app name followed by the installed version
 * name, which is empty when the package lookup fails.
 */
package com.solrovo.activity;

import android.os.Bundle;

import com.solrovo.R;
import com.solrovo.utils.SystemUtils;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends TextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText("关于我们", getString(R.string.app_name) + " 版本 " + SystemUtils.getAppVersionName(this));
    }
}
