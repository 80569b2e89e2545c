/*
 * Binds a SliderBanner to a JSON list through an inner adapter that reports a practically endless
 * page count and maps each page back to a data index by modulo, so the banner can keep scrolling
 * forward through repeated items. Subclasses supply each page's view through createView. play
 * swaps in the data, refreshes the adapter, sets the dot count and the current dot, and starts
 * auto-play when asked.
 */
package com.solrovo.banner;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import com.solrovo.R;
import com.solrovo.json.JsonData;
import com.solrovo.weiget.DotView;

public abstract class SliderBannerController {
	private InnerAdapter mBannerAdapter = new InnerAdapter();
	private DotView mDotView;
	private SliderBanner mSliderBanner;

	public SliderBannerController(SliderBanner sliderBanner) {
		mDotView = (DotView)sliderBanner.findViewById(R.id.slider_banner_indicator);
		mSliderBanner = sliderBanner;
		sliderBanner.setAdapter(mBannerAdapter);
	}

	public void play(JsonData dataList, Boolean autoPlay) {
		mBannerAdapter.setData(dataList);
		mBannerAdapter.notifyDataSetChanged();
		// The current dot is the wrapped index, e.g. 5 items with the pager on page 12 selects dot
		// 12 % 5 = 2.
		mSliderBanner.setDotNum(dataList.length(), mBannerAdapter.getPositionForIndicator(mSliderBanner.getCurrentItem()));
		if (autoPlay) {
			mSliderBanner.beginPlay();
		}
	}

	public abstract View createView(LayoutInflater inflater, int position, JsonData item);

	private class InnerAdapter extends BannerAdapter {
		private JsonData mDataList;

		public void setData(JsonData dataList) {
			mDataList = dataList;
		}

		public JsonData getItem(int position) {
			return (mDataList == null)
				? null
				: mDataList.optJson(getPositionForIndicator(position));
		}

		@Override
		public int getPositionForIndicator(int position) {
			// Zero length is checked first to avoid a modulo by zero; e.g. 3 items and position 7
			// give index 1.
			return (mDataList == null || mDataList.length() == 0) ? 0 : (position % mDataList.length());
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(LayoutInflater inflater, int position) {
			JsonData item = getItem(position);
			int reallyPosition = ((mDataList == null || mDataList.length() <= 0) ? 0 : (position % mDataList.length()));
			return createView(inflater, reallyPosition, item);
		}

		@Override
		public int getCount() {
			// Any non-null list, even an empty one, reports Integer.MAX_VALUE pages so paging
			// never runs out; no list means no pages.
			return (mDataList == null) ? 0 : Integer.MAX_VALUE;
		}
	}
}
