/*
 * Shows a tap-to-dismiss text bubble for map markers that carry a BaiduMapMarkerExtra. The caller
 * supplies the overlay options through setOverlayOptions, and the OverlayManager base reads them
 * back through getOverlayOptions. On a marker click, the title and content from the marker's extra
 * bundle are put in a TextView, turned into a bitmap and shown as an info window at the marker.
 */
package com.ralreno.oncon.activity.chewutong.bmap;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.ralreno.chewutong.R;

import java.util.List;

public class LocationOverlayManager extends OverlayManager
{
	/**
	 * Returned as is to the base class; it stays null until setOverlayOptions is called.
	 */
	private List<OverlayOptions> overlayOptions;
	/**
	 * Only the two-argument constructor sets this. It is the context the bubble's TextView is
	 * built with.
	 */
	private Context context;
	private BaiduMap baiduMap;
	/**
	 * 通过一个BaiduMap 对象构造
	 * @param baiduMap
	 */
	public LocationOverlayManager(BaiduMap baiduMap)
	{
		super(baiduMap);
		this.baiduMap=baiduMap;
	}

	public LocationOverlayManager(BaiduMap baiduMap,Context context)
	{
		super(baiduMap);
		this.context = context;
		this.baiduMap=baiduMap;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Stays false for markers without an extra bundle, which reports the click as not handled.
		boolean ret=false;
		if (marker != null && marker.getExtraInfo() != null)
		{
			// The bundle must hold the serialized extra under the key "BaiduMapMarkerExtra".
			BaiduMapMarkerExtra extra=(BaiduMapMarkerExtra) marker.getExtraInfo().getSerializable("BaiduMapMarkerExtra");
			
			String title=extra.getTitle();
			String content=extra.getContent();
			
			//填充气泡界面内容
			StringBuilder ret_content=new StringBuilder("");//根据自己显示需求调整
			// Title "A" and content "B" give "A\n\r\tB": title, line break, then tab-indented
			// content.
			ret_content.append(title).append("\n\r").append("\t").append(content);
			
			TextView textView=new TextView(context);
			textView.setBackgroundResource(R.drawable.pop_overlay_tips);
			textView.setTextColor(Color.WHITE);
			textView.setText(ret_content.toString());
			
			//显示气泡
			final LatLng ll = marker.getPosition();
			// The y offset of -50 lifts the bubble above the marker's point. Tapping the bubble
			// hides it again.
			InfoWindow infoWindow=new InfoWindow(BitmapDescriptorFactory.fromView(textView), ll, -50,new OnInfoWindowClickListener()
			{
				@Override
				public void onInfoWindowClick()
				{
					baiduMap.hideInfoWindow();
				}
			});
			baiduMap.showInfoWindow(infoWindow);
			// Returning true reports the click as handled.
			ret = true;
		}
		return ret;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions()
	{
		return overlayOptions;
	}
	
	public void setOverlayOptions(List<OverlayOptions> overlayOptions)
	{
		this.overlayOptions=overlayOptions;
	}

}
