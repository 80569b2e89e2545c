package com.solrovo.activity;

import android.os.Bundle;

/**
 * 夺宝订单, 往期回顾 and 中奖名单, by the "title" extra. Nothing gives these lists a source, so they
 * show no records.
 */
public class OrderActivity extends TextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(getTextFromBundle("title"), "暂无记录");
    }
}
