/*
 * Lays out a number-to-name map as rows of name bubbles, wrapping to a new row when the next
 * bubble would not fit the row width. setData clears the view and calls addItem per entry, which
 * tracks the open row in mCurrentLayout and its used width in mCurrentWidth. A long press opens a
 * dialog whose choices go only to the OnDeleteItemListener; the view itself removes nothing.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.ImageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactBubbleView extends LinearLayout implements View.OnLongClickListener{
	private Context mContext;
	/**
	 * The map given to setData, kept by reference; getCount reports its size.
	 */
	private HashMap<String , String> mNames;
	/**
	 * Row width; if zero or negative when a bubble is added, addItem takes it from the parent's
	 * current width.
	 */
	private int mParentWidth;
	private int mCurrentWidth;
	private LinearLayout mCurrentLayout;
	private OnDeleteItemListener mOnDeleteItemListener;
	
	public ContactBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		mContext = context;
		init();
	}
	
	public ContactBubbleView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		setOrientation(VERTICAL);
		mNames = new HashMap<String, String>();
	}
	
	public int getCount(){
		return mNames == null ? 0 : mNames.size(); 
	}
	
	public void setParentWidth(int width){
		mParentWidth = width;
	}
	
	/**
	 * Rebuilds every bubble; clearing mCurrentLayout makes the first entry open a new row. Bubble
	 * order follows the HashMap's iteration order, and a null map leaves the view empty.
	 */
	public void setData(HashMap<String , String> names){
		mNames = names;
		removeAllViews();
		mCurrentLayout = null;
		if(names != null){
			Iterator<Map.Entry<String, String>> it = names.entrySet().iterator();   
			while (it.hasNext()) {   
					Map.Entry<String, String> entry = it.next();   
					String key = entry.getKey();   
					String val = entry.getValue();   
					addItem(key, val);
			}
		}
	}
	
	private void addItem(String number , String name){
		TextView item = new TextView(mContext);
		item.setBackgroundResource(R.drawable.contact_bubble_l);
		item.setTextColor(Color.WHITE);
		item.setText(name);
		item.setTextSize(20f);
		item.setOnLongClickListener(this);
		item.setId(mNames.size() - 1);
		item.setGravity(Gravity.CENTER);
		// The number rides on the tag so onLongClick can report which entry was pressed.
		item.setTag(number);
		int tw = (int)item.getPaint().measureText(name);
		// Bubble width is the measured text width plus 24 of padding.
		int w = tw + 24;
		
		// Needs the view to have a parent already when no width was set; a parent not yet laid out
		// reports width 0.
		if(mParentWidth <= 0){
			mParentWidth = ((ViewGroup)this.getParent()).getWidth();
		}
		
		// start a new row when the current one has no room left
		if(mCurrentLayout == null || (mParentWidth - mCurrentWidth - 3 < w)){
			LinearLayout ll = new LinearLayout(mContext);
			LayoutParams llParams = new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
			llParams.bottomMargin = 3;
			addView(ll , llParams);
			mCurrentLayout = ll;
			mCurrentWidth = 0;
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 3;
		mCurrentLayout.addView(item,params);
		mCurrentWidth += w;
	}

	@Override
	public boolean onLongClick(final View v) {
		String[] items = {"删除","全部删除"};
		new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0 ){
					if(mOnDeleteItemListener != null){
						mOnDeleteItemListener.onDeleteItem((String) v.getTag());
					}
				}else if(which == 1 ){
					if(mOnDeleteItemListener != null){
						mOnDeleteItemListener.onDeleteAllItem();
					}
				}
			}
		}).setCancelable(true).show();
		return true;
	}
	
	public void setOnDeleteItemListener(OnDeleteItemListener listener){
		mOnDeleteItemListener = listener;
	}
	
	public interface OnDeleteItemListener{
		public void onDeleteItem(String number);
		public void onDeleteAllItem();
	}
}
