/*
 * One clickable entry of a multi-item news message, showing the brief and picture of the
 * child_position element of the bean's extra list. setMessage must run before anything else
 * because it inflates the layout and sets the fields that onClick and setOnLongClickListener use.
 * A click opens the news detail screen with that entry's URL and the bean's title.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.app.im.ui.news.ExtraNews;
import com.ralreno.oncon.app.im.ui.news.NewsBean;
import com.ralreno.oncon.app.im.util.IMConstants;
import com.ralreno.oncon.app.im.util.IMUtil;

public class MsgNewsMiddleView extends RelativeLayout implements View.OnClickListener{
	
	private Context mContext;
	RelativeLayout middleLayout;
	private NewsBean bean;
	int position;
	int child_position;
	
	public MsgNewsMiddleView(Context context){
		super(context);
		mContext = context;
	}
	
	/**
	 * Inflation happens here, not in the constructor, so the inner layout exists only after this
	 * call. The picture's local path is the news picture directory plus msgId plus the file name
	 * derived from the image URL, and loading is delegated to MsgNewsView.setNewsImage.
	 */
	public void setMessage(NewsBean newsBean,int position,int child_position,String msgId){
		bean = newsBean;
		this.position = position;
		this.child_position = child_position;
		LayoutInflater.from(mContext).inflate(R.layout.message_news_middle, this);  
		middleLayout = (RelativeLayout)findViewById(R.id.middleLayout);
		middleLayout.setOnClickListener(this);
		TextView brief = (TextView)middleLayout.findViewById(R.id.brief);
		ImageView pic = (ImageView)middleLayout.findViewById(R.id.pic);
		brief.setText(((ExtraNews) bean.getExtraList().get(child_position)).getExtraBrief());
		String url = ((ExtraNews) bean.getExtraList().get(child_position)).getExtraImageUrl();
		String name = IMUtil.getNewsPicName(((ExtraNews) bean.getExtraList().get(child_position)).getExtraImageUrl());
		// Prefixing msgId keeps pictures with the same file name from different messages apart.
		String path = IMConstants.PATH_NEWS_PICTURE + msgId+ name;
		MsgNewsView.setNewsImage(name, url, path, pic);
	}

	/**
	 * Reads the entry again at click time using the stored bean and child_position, so a bean
	 * changed after setMessage affects the opened URL.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext,IMNewsDetailActivity.class);
		intent.putExtra("key_news_url", ((ExtraNews) bean.getExtraList().get(child_position)).getExtraUrl());
		intent.putExtra("key_news_title", bean.getName());
		mContext.startActivity(intent);
	}
	
	/**
	 * Does not call super, so the listener goes to the inner layout instead of this view. It is
	 * dropped if setMessage has not run yet. The tag_position tag carries the list position so the
	 * shared listener can tell which row was long-pressed.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
	    if (middleLayout != null) {
            middleLayout.setTag(R.id.tag_position, position);
            middleLayout.setOnLongClickListener(onLongClickListener);
	    }
	}
	
}
