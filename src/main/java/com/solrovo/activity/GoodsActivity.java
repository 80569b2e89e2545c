package com.solrovo.activity;

/**
 * The goods tab: the category grid of the publish tab, whose categories open their lists.
 */
public class GoodsActivity extends PublishActivity {

    @Override
    protected String getClassFlag() {
        return "0";
    }
}
