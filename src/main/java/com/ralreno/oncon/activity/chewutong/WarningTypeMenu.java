/*
 * Shows the given type strings as a tappable list in a popup window that spans the screen width
 * and wraps its content height. The caller supplies the item click listener, so acting on a choice
 * is left to it. The popup dismisses itself only when a touch is released above the menu body.
 * TypeAdapter reads typeArray from the enclosing instance, so the array passed to the constructor
 * is exactly what the list shows.
 */
package com.ralreno.oncon.activity.chewutong;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.chewutong.R;

public class WarningTypeMenu extends PopupWindow{

	private View mMenuView;
	private Context mContext;
	
	String[] typeArray;
	
	public WarningTypeMenu(Activity context, AdapterView.OnItemClickListener itemsOnClick,
			String[] typeArray) {
		super(context);
		this.mContext = context;
		this.typeArray = typeArray;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.car_warning_type_pop, null);
		ListView typeListView = (ListView) mMenuView.findViewById(R.id.listView);
		typeListView.setOnItemClickListener(itemsOnClick);
		
		typeListView.setAdapter(new TypeAdapter());
		
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take input focus, so touches and key events go to it rather
		// than to the window beneath.
		this.setFocusable(true);
		// 0x000000 has an alpha of zero, so the background drawable is fully transparent.
		ColorDrawable dw = new ColorDrawable(0x000000);
		this.setBackgroundDrawable(dw);
		// a touch released above the menu body closes the popup
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// Compares the release point with the top of the menu body inside the content
				// view; for example, with the body's top at 300 px, a release at y=120 dismisses
				// the popup and one at y=450 does not.
				int height = mMenuView.findViewById(R.id.popmenu).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Returning true consumes every touch on the content view, including the ones that
				// do not dismiss.
				return true;
			}
		});
		
	}
	
	
	class TypeAdapter extends BaseAdapter {
		
		
		@Override
		public Object getItem(int position) {
			return typeArray[position];
		}

		@Override
		public long getItemId(int position) {
			// The id equals the index, so the id passed to the click listener is also the position
			// in typeArray.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a new row on each call instead of reusing convertView.
			View view = LayoutInflater.from(mContext).inflate(R.layout.car_warning_type_popitem, null);
			TextView typeView = (TextView) view.findViewById(R.id.type);
			typeView.setText(typeArray[position]);
			
			return view;
		}

		@Override
		public int getCount() {
			// The row count comes straight from the array, so typeArray must be non-null.
			return typeArray.length;
		}

	}

}
