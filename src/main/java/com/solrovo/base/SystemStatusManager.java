/*
 * The constructor creates a hidden view as tall as the system status bar and adds it at the top of
 * the activity's decor view. The setters then show or hide that view and set its background. The
 * height comes from the platform's status_bar_height dimension, or is 0 when that resource is not
 * found.
 */
package com.solrovo.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the translucent status bar: a view of the given colour laid in the decor view behind it.
 */
public class SystemStatusManager {
    private final View mStatusBarTintView;

    public SystemStatusManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        Resources resources = activity.getResources();
        int heightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the resource is absent, which leaves the view with zero height.
        int height = heightId > 0 ? resources.getDimensionPixelSize(heightId) : 0;
        mStatusBarTintView = new View(activity);
        mStatusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int colorRes) {
        mStatusBarTintView.setBackgroundResource(colorRes);
    }
}
