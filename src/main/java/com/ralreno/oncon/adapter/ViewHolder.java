package com.ralreno.oncon.adapter;

import android.widget.TextView;

import com.ralreno.oncon.widget.MsgRoundAngleImageView;

/**
 * The views of one group row.
 */
public class ViewHolder {
	public MsgRoundAngleImageView mIcon;
	public TextView mDesc;
	public TextView mName;
	public TextView mCount;
}
