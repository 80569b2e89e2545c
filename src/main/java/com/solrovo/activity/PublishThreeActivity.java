/*
 * Shows a fixed confirmation title and text on TextActivity's screen, pointing the user to their
 * published list.
 */
package com.solrovo.activity;

import android.os.Bundle;

/**
 * The step after a successful publish.
 */
public class PublishThreeActivity extends TextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText("发布成功", "你的信息已发布，可在“我的发布”中查看。");
    }
}
