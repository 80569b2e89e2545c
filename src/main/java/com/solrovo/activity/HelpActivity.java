/*
 * Shows fixed help text about each tab and the actions on a message's detail, using TextActivity's
 * title-and-text screen and its back button.
 */
package com.solrovo.activity;

import android.os.Bundle;

/**
 * 帮助
 */
public class HelpActivity extends TextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText("帮助", "首页：浏览和搜索信息，下拉刷新。\n附近：查看附近的信息。\n分类：按分类查看信息。\n"
                + "发布：选择分类，填写标题、卖点、内容和联系方式，可上传一张图片。\n"
                + "我的：查看我的发布和收藏，点击头像右侧修改资料。\n"
                + "在信息详情中可以收藏、投诉、拨打电话或QQ联系。");
    }
}
