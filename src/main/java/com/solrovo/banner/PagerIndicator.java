/*
 * Contract for a page indicator holding a total count and selected index.
 */
package com.solrovo.banner;

public interface PagerIndicator {
	int getTotal();
	int getCurrentIndex();

	void setSelected(int currentIndex);

	void setNum(int totalNum, int currentNum);
}
