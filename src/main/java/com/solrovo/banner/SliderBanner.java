/*
 * Finds its pager and dot indicator after inflation, so both child ids must be in its layout.
 * setAdapter keeps the adapter so that each page change can be mapped to its dot through
 * getPositionForIndicator, and setDotNum builds the dots. beginPlay starts a runnable that reposts
 * itself, advancing one page with animation every PLAY_INTERVAL milliseconds.
 */
package com.solrovo.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solrovo.R;

/**
 * The banner: its pager (slider_banner_pager) and dots (slider_banner_indicator). Playing turns
 * the page every few seconds, and the dots follow the page.
 */
public class SliderBanner extends RelativeLayout {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final int PLAY_INTERVAL = 3000;
    private ViewPager mViewPager;
    private PagerIndicator mPagerIndicator;
    private BannerAdapter mBannerAdapter;
    private final Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            postDelayed(this, PLAY_INTERVAL);
        }
    };

    public SliderBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.slider_banner_pager);
        mPagerIndicator = (PagerIndicator) findViewById(R.id.slider_banner_indicator);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page index goes through the adapter before it reaches the indicator, so
                // pages and dots need not match one to one; this requires setAdapter to have been
                // called first.
                mPagerIndicator.setSelected(mBannerAdapter.getPositionForIndicator(position));
            }
        });
    }

    public void setAdapter(BannerAdapter adapter) {
        mBannerAdapter = adapter;
        mViewPager.setAdapter(adapter);
    }

    public void setDotNum(int totalNum, int currentNum) {
        mPagerIndicator.setNum(totalNum, currentNum);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void beginPlay() {
        // Removing the runnable first keeps repeated calls from stacking several runnables, which
        // would turn the pages faster.
        removeCallbacks(mPlayRunnable);
        postDelayed(mPlayRunnable, PLAY_INTERVAL);
    }
}
