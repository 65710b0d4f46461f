package com.ralreno.oncon.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * One list of categories: each category is a title row followed by the rows of its own adapter.
 * Subclasses draw the title rows.
 */
public abstract class CategoryAdapter extends BaseAdapter {
	private ArrayList<String> mTitles = new ArrayList<String>();
	private ArrayList<Adapter> mAdapters = new ArrayList<Adapter>();

	protected abstract View getTitleView(String title, int index, View convertView, ViewGroup parent);

	public void addCategory(String title, Adapter adapter) {
		mTitles.add(title);
		mAdapters.add(adapter);
	}

	public void remove() {
		mTitles.clear();
		mAdapters.clear();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : mAdapters) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	/**
	 * A title row gives its title; any other row gives its adapter's item.
	 */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < mAdapters.size(); i++) {
			Adapter adapter = mAdapters.get(i);
			if (position == 0) {
				return mTitles.get(i);
			}
			if (position <= adapter.getCount()) {
				return adapter.getItem(position - 1);
			}
			position -= adapter.getCount() + 1;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type 0 is the title; each category's own types follow those of the categories before it,
	 * so recycled rows only go back to the adapter that made them.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter adapter : mAdapters) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : mAdapters) {
			if (position == 0) {
				return 0;
			}
			if (position <= adapter.getCount()) {
				return type + adapter.getItemViewType(position - 1);
			}
			position -= adapter.getCount() + 1;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < mAdapters.size(); i++) {
			Adapter adapter = mAdapters.get(i);
			if (position == 0) {
				return getTitleView(mTitles.get(i), i, convertView, parent);
			}
			if (position <= adapter.getCount()) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= adapter.getCount() + 1;
		}
		return null;
	}
}
