package com.solrovo.activity;

import android.view.View;
import android.widget.TextView;

import com.solrovo.R;
import com.solrovo.base.BaseActivity;

/**
 * A screen of one text under a title bar whose back button closes it.
 */
public class TextActivity extends BaseActivity {

    protected void showText(String title, String content) {
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
