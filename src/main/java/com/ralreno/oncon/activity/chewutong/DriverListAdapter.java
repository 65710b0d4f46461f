package com.ralreno.oncon.activity.chewutong;

import android.content.Context;

import com.ralreno.oncon.data.DriverInfo;

import java.util.List;

/** The driver list's rows: the same driver rows as a car's detail shows (CarDriverListAdapter). */
public class DriverListAdapter extends CarDriverListAdapter {

	public DriverListAdapter(Context c, List<DriverInfo> l) {
		super(c, l);
	}
}
