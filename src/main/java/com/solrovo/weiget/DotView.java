/*
 * Draws a page indicator as a centred horizontal row of square 8dp views. setNum rebuilds the row
 * with one view per page, and setSelected colours the view at the given index white and the others
 * grey. The getters return the stored total and current index.
 */
package com.solrovo.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.solrovo.banner.PagerIndicator;

/**
 * A row of dots, the current one white and the others grey.
 */
public class DotView extends LinearLayout implements PagerIndicator {
    private int mTotal;
    private int mCurrent;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public int getTotal() {
        return mTotal;
    }

    @Override
    public int getCurrentIndex() {
        return mCurrent;
    }

    @Override
    public void setSelected(int currentIndex) {
        // An index outside 0 to count-1 is still stored, but it leaves every dot grey.
        mCurrent = currentIndex;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == currentIndex ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public void setNum(int totalNum, int currentNum) {
        mTotal = totalNum;
        removeAllViews();
        // This is 8dp in pixels: at a density of 2.0 each dot is 16 pixels square, with 8 pixels
        // of margin on each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < totalNum; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        setSelected(currentNum);
    }
}
