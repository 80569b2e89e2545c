/*
 * Shows the full-screen guide layout and waits for its enter button, which opens the home screen
 * for a logged-in user or the login screen otherwise.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.view.View;

import com.solrovo.R;
import com.solrovo.base.BaseActivity;

/**
 * Shown on the first launch; its button goes on as the splash does.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersion();
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(checkLogged() ? HomeActivity.class : LoginActivity.class);
                // Finishing removes the guide, so pressing back on the next screen does not return
                // to it.
                finish();
            }
        });
    }
}
