/*
 * Renders a news message as a card. setMessage parses the message text into a NewsBean and builds
 * either a single-article layout or a multi-article list of top, middle and bottom rows. Each
 * picture is loaded through setNewsImage, which reads a cached file for that message or downloads
 * the picture and then caches it. Every clickable row is collected in layouts so that
 * setOnLongClickListener can tag and wire them, which means it must be called after setMessage.
 * onClick opens IMNewsDetailActivity with the tapped article's URL and the bean's name.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.ImageThumbUtil;
import com.ralreno.core.util.ReadStorageUtil;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.app.im.ui.news.AsyncImageLoader;
import com.ralreno.oncon.app.im.ui.news.ExtraNews;
import com.ralreno.oncon.app.im.ui.news.NewsBean;
import com.ralreno.oncon.app.im.util.IMConstants;
import com.ralreno.oncon.app.im.util.IMUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MsgNewsView extends LinearLayout implements View.OnClickListener {
	private NewsBean bean;
	private Context mContext;
	/**
	 * Rows that respond to clicks, cleared at the start of each setMessage and filled in build
	 * order, then walked by setOnLongClickListener.
	 */
	private List<ViewGroup> layouts=new ArrayList<ViewGroup>();
	/**
	 * List position passed to setMessage, stored as a tag on each row so a long-click handler can
	 * tell which item was pressed.
	 */
	private int position;
    public MsgNewsView(Context context) {
        super(context);
        mContext=context;
    }
    public void setMessage(SIXmppMessage message,int position) {
    	this.position=position;
    	layouts.clear();
    	bean = IMUtil.toNews( message.getTextContent());
    	bean.setMsgId(message.getId());
    	// The count arrives as a string, and a non-numeric value makes parseInt throw
    	// NumberFormatException. Zero selects the single layout, and any other value selects the
    	// multi layout.
    	int extraCount=Integer.parseInt( bean.getExtraCount());
    	
    	String bigUrl=bean.getImageUrlBig();
    	String picBigName=IMUtil.getNewsPicName(bigUrl);
    	// The cache path is the picture directory plus the message id plus the file name taken
    	// from the URL, so each message keeps its own copy of a picture.
    	String pathBig=IMConstants.PATH_NEWS_PICTURE+message.getId()+picBigName;
    	if(extraCount==0){
    		 LayoutInflater.from( mContext).inflate(R.layout.message_news_single, this);
    		 LinearLayout singleLayout=(LinearLayout) findViewById( R.id.singleLayout);
    		 singleLayout.setOnClickListener( this);
    		 layouts.add( singleLayout);
    		 TextView singleTitle = (TextView) findViewById(R.id.singleTitle);
    		 TextView singleWhen = (TextView) findViewById(R.id.singleWhen);
    		 ImageView singlePic = (ImageView) findViewById(R.id.singlePic);
    		 TextView singleBrief = (TextView) findViewById(R.id.singleBrief);
    		 singleTitle.setText(StringUtils.repNull(bean.title));
    		 singleWhen.setText(IMUtil.getStringByTime(message.getTime()));
    		 setNewsImage(picBigName,bigUrl,pathBig,singlePic);
    		 singleBrief.setText( bean.getBriefBig());
    	}else{
    		LayoutInflater.from( mContext).inflate(
					R.layout.message_news_multi, this);
    		final LinearLayout multiLayout=(LinearLayout) findViewById( R.id.multiLayout);
    		LayoutInflater.from( mContext).inflate(
    				R.layout.message_news_top, multiLayout);
    		LinearLayout topLayout=(LinearLayout) multiLayout.findViewById( R.id.topLayout);
    		topLayout.setOnClickListener( this);
    		layouts.add( topLayout);
    		TextView topTV=(TextView) topLayout.findViewById( R.id.bigTv);
    		final RelativeLayout topRL = (RelativeLayout) topLayout.findViewById( R.id.bigLayout);
    		topTV.setText( bean.getBriefBig());
    		setNewsImage(picBigName,bigUrl,pathBig,topRL);
    		// With extraCount n, n-1 middle rows get indices 0 to n-2 and the bottom row shows
    		// extra n-1. For example, n=3 gives two middle rows (0 and 1) and a bottom row reading
    		// extra 2, while n=1 gives only the top and bottom rows.
    		if(extraCount>1){
    			for (int i = 0; i < extraCount-1; i++) {
    				MsgNewsMiddleView mnmv=new MsgNewsMiddleView(mContext);
    				mnmv.setMessage(bean,position,i,message.getId());
    				multiLayout.addView(mnmv);
    				layouts.add( mnmv);
    			}
    		}
			
			LayoutInflater.from( mContext).inflate(
					R.layout.message_news_bottom, multiLayout);
			RelativeLayout bottomLayout=(RelativeLayout) multiLayout.findViewById( R.id.bottomLayout);
			bottomLayout.setOnClickListener( this);
			layouts.add( bottomLayout);
			TextView brief=(TextView) bottomLayout.findViewById( R.id.brief);
			ImageView pic=(ImageView) bottomLayout.findViewById( R.id.pic);
			brief.setText(((ExtraNews) bean.getExtraList().get(extraCount-1)).getExtraBrief());
			
			String url=((ExtraNews) bean.getExtraList().get(extraCount-1)).getExtraImageUrl();
			String name=IMUtil.getNewsPicName(((ExtraNews) bean.getExtraList().get(extraCount-1)).getExtraImageUrl());
			String path=IMConstants.PATH_NEWS_PICTURE+message.getId()+name;
			setNewsImage(name,url,path,pic);
    	}
    	
    }
    /**
     * Only rows already in layouts are affected, so calling this before setMessage does nothing.
     * Each row also gets the current position under tag_position.
     */
    public void setOnLongClickListener(OnLongClickListener onLongClickListener){
    	for(ViewGroup vg:layouts){
    		vg.setTag(R.id.tag_position,position);
    		vg.setOnLongClickListener( onLongClickListener);
    	}
    }
    /**
     * The result is set as the view's background, not its image source, so this works for the
     * RelativeLayout top row as well as for ImageViews. An empty picName skips loading and leaves
     * the existing background. When the cache file exists it is loaded from disk; otherwise the
     * remote URL is loaded and the drawable is then written to picLocalPath, so the next call
     * finds it.
     */
    public static void setNewsImage(final String picName, String picRemoteUrl, final String picLocalPath, final View imageView) {
		if (!TextUtils.isEmpty(picName)) {
			File file = new File(picLocalPath);
			AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
			if (file.exists()) {
				asyncImageLoader.loadDrawable(picLocalPath,new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						imageView.setBackgroundDrawable(imageDrawable);
					}
				}, 3015);
			} else {
				asyncImageLoader.loadDrawable(picRemoteUrl,new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						imageView.setBackgroundDrawable(imageDrawable);
						savePicToLocal(picLocalPath, imageDrawable);
					}
				},3014);
			}
		}
	}
    /**
     * Writes only when free space reaches the 10485760 threshold, checking the SD card if it is
     * writable and the internal file system otherwise. It creates missing parent directories,
     * never overwrites an existing file, and logs an IOException instead of rethrowing it.
     */
    private static void savePicToLocal(String path, Drawable draw) {
		if (DeviceUtils.isExternalStorageWriteable() ? ReadStorageUtil
				.readSDcard() >= 10485760L : ReadStorageUtil
				.readFileSystem() >= 10485760L) {
			File f = new File(path);
			File t = f.getParentFile();
			if (!t.exists()) {
				t.mkdirs();
			}
			if (!f.exists()) {
				try {
					ImageThumbUtil.getInstance().writeImageToLocal(path,
							ImageThumbUtil.getInstance().drawableToBitmap(draw));
				} catch (IOException e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
			}
		}
	}
    @Override
	public void onClick(View v) {
		// Only these three row ids are handled, and other views routed here are ignored. Every
		// branch titles the detail page with bean.getName().
		switch (v.getId()) {
		case R.id.topLayout:
			Intent intent = new Intent(mContext,IMNewsDetailActivity.class);
			intent.putExtra("key_news_url", bean.getWholeUrlBig());
			intent.putExtra("key_news_title", bean.getName());
			mContext.startActivity(intent);
			break;
			
		case R.id.bottomLayout:
			Intent extraIntent = new Intent(mContext, IMNewsDetailActivity.class);
			// Uses the last entry of the extra list, which is the entry shown in the bottom row
			// when the list holds exactly extraCount entries.
			extraIntent.putExtra("key_news_url", ((ExtraNews) bean.getExtraList().get(bean.getExtraList().size()-1)).getExtraUrl());
			extraIntent.putExtra("key_news_title", bean.getName());
			mContext.startActivity(extraIntent);
			break;
			
		case R.id.singleLayout:
			Intent singleIntent = new Intent(mContext,IMNewsDetailActivity.class);
			singleIntent.putExtra("key_news_url", bean.getWholeUrlBig());
			singleIntent.putExtra("key_news_title", bean.getName());
			mContext.startActivity(singleIntent);
			break;
		}
	}
    

}
