/*
 * A chat-screen status bar that shows who is in an intercom conference. setThread stores the
 * thread data and shows or hides the bar depending on its intercom count. refresh builds the text
 * from the first member's looked-up name, an optional "etc" suffix and the in-conference suffix.
 * setContactController and setThread must be called before refresh, because refresh reads both
 * fields.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.data.IMThreadData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import java.util.List;

/**
 * 聊天页面的对讲状态条
 *
 */
public class IMMessageIntercomStatusBar extends LinearLayout {
	/**
	 * Both suffixes are read once per instance from the application's resources and are reused on
	 * every refresh.
	 */
	private String etc = MyApplication.getInstance().getString(R.string.etc);
	private String inConf = MyApplication.getInstance().getString(R.string.im_intercom_in_conf);
	
	private TextView mIntercomStatusTV;
	private IMThreadData mData;
	private String mName;
	private ContactController mContactController;
	
	public IMMessageIntercomStatusBar(Context context) {
		super(context);
		init();
	}
	public IMMessageIntercomStatusBar(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	@SuppressLint("NewApi")
	public IMMessageIntercomStatusBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	private void init(){
		// Inflating with this view as the root attaches the layout's children to the bar, so the
		// findViewById that follows can locate the text view.
		LayoutInflater.from(getContext()).inflate(R.layout.app_im_message_intercomstatusbar, this);
		mIntercomStatusTV = (TextView)findViewById(R.id.im_message_intercomstatus_TV);
	}
	public void setContactController(ContactController contactController){
		this.mContactController = contactController;
	}
	public void setThread(IMThreadData data, String name ){
		this.mData = data;
		this.mName = name;
		if(mData.getIntercomCount() > 0){
			refresh();
		}else{
			hide();
		}
		setOnClickListener(mOnClickLisetener);
	}
	public void setName(String name){
		this.mName = name;
	}
	/**
	 * For example, three members whose first mobile resolves to "Li" produce "Li" + etc + inConf.
	 * With a count of zero, the text is only inConf.
	 */
	public void refresh(){
		
		setVisibility(View.VISIBLE);
		StringBuffer intercomStatus = new StringBuffer(); 
		if(mData.getIntercomCount()>=1){
			intercomStatus.append(mContactController.findNameByMobile(mData.getIntercomMembers().get(0)));
			
		}
		if(mData.getIntercomCount()>1){
			intercomStatus.append(etc);
		}
		intercomStatus.append(inConf);
		mIntercomStatusTV.setText(intercomStatus.toString());
	}
	public void hide(){
		setVisibility(View.GONE);
	}
	
	private OnClickListener mOnClickLisetener = new OnClickListener() {
		public void onClick(View arg0) {
			
		}
	};
	/**
	 * The list is searched in order and stops at the first matching username. A match calls
	 * refresh, which reads the mData set by setThread rather than the thread found here.
	 */
	public void init(List<SIXmppThreadInfo> threads,String onconId) {
		SIXmppThreadInfo threadInfo=null;
		for (SIXmppThreadInfo threadInfoTemp : threads) {
			if(threadInfoTemp.getUsername().equals(onconId)){
				threadInfo=threadInfoTemp;
				break;
			}
		}
		if(threadInfo==null){
			hide();
		}else{
			refresh();
		}
	
	}
}
