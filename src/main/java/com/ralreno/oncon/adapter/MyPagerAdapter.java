/*
 * The views themselves are the page keys. instantiateItem inserts the view at index 0 of the
 * container and returns it. destroyItem removes the view found by its position in the list, not
 * the object passed in, so the list must keep its order while the pager shows it.
 */
package com.ralreno.oncon.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made of views that the caller inflated beforehand.
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public MyPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position), 0);
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}
}
