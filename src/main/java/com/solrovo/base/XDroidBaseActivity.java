package com.solrovo.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Parent of every screen: opens another screen, with a bundle as its extras.
 */
public class XDroidBaseActivity extends Activity {

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
