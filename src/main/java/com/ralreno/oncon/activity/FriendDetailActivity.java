/*
 * Shows one contact's detail page, built from the "mobile" and "name" intent extras: name, label,
 * head picture, the number list, and a button reading either chat or invite. The label comes from
 * AsyncLabelLoader when the network is available, and otherwise from the signature cached in
 * preferences. The head picture and IM registration status may arrive later through callbacks.
 * Those callbacks and the invitation result never touch views directly; they post Messages to
 * UIHandler, which updates the views on the thread that owns it. The button's current text decides
 * what a click does, so UIHandler's text updates act as the screen's chat/invite state.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.adapter.FriendMobileAdapter;
import com.ralreno.oncon.app.im.data.ImRosterInfo;
import com.ralreno.oncon.app.im.data.IMMessageWriteData;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.news.AsyncLabelLoader;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;
import com.ralreno.oncon.net.NetworkStatusCheck;
import com.ralreno.oncon.widget.InfoProgressDialog;
import com.ralreno.oncon.widget.PersonalMoreMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FriendDetailActivity extends BaseActivity implements
		HeadBitmapData.LoadHeadBitmapCallback, ImRosterInfo.ImRegStatusCheckListener
{
	/**
	 * These are the "what" codes that UIHandler.handleMessage switches on. Each message's obj,
	 * when used, is a Bitmap, a "|"-separated String or a NetInterfaceStatusDataStruct, depending
	 * on the code.
	 */
	private static final int RECEIVE_MESSAGE_OR_REFRESH_IV = 0;
	private static final int ONCON = 1;
	private static final int NOT_ONCON = 2;
	private static final int UNKNOWN_ONCON = 3;
	private static final int SIP_NOT_ONLINE = 4;
	private static final int INVITATION_RES = 5;
	private static final int ADD_SUCCESS = 6;
	private static final int ADD_FAIL = 7;
	private static final int CANCEL_SUCCESS = 8;
	private static final int CANCEL_FAIL = 9;
	
	private ImageView headPic;
	private TextView contactName;
	private TextView btnChatOrInvite;
	private ListView lvMobile;
	/**
	 * It is created as a field while the activity is constructed, so it binds to that thread's
	 * looper.
	 */
	private UIHandler mHandler = new UIHandler(this);
	private TextView labelDetail;
	LinearLayout labelLayout;
	FriendMobileAdapter mobileAdapter;
	String name;
	String mobile;
	/**
	 * The form produced by timePhoneNumWithNN is the key used for labels, signatures, head
	 * bitmaps, the roster check and the invitation. The raw mobile is used for the chat, the
	 * member lookup and the adapter.
	 */
	String mobileNN;
	String account;
	boolean isFocus;
	String enterid,deptid,empid;
	AsyncLabelLoader loader;
	PersonalMoreMenu popupMenu;
	NetworkStatusCheck netcheck;
	MemberHelper mhelper;
	String email;
	AlertDialog.Builder sipNotOnLineBuilder;
	private TextView inviteText;
	ProgressDialog dialog;
	InfoProgressDialog ndialog;
	PopupWindow window;

	NetInterface net;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initController();
		initContentView();
		initViews();
		// setValues writes into views, so it must follow initViews. It also needs initController's
		// loader, netcheck and mhelper.
		setValues();
		setListeners();
	}

	// 用于存储结果的对象
	String regStatus;

	String addAttentionResult;
	String cancelResult;
	
	public void initController()
	{
		loader=new AsyncLabelLoader(this);
		
		netcheck=new NetworkStatusCheck(this);
		mhelper=new MemberHelper(AccountData.getInstance().getUsername());
		net=new NetInterface(this);
	}

	public void initContentView()
	{
		setContentView(R.layout.friend_detail);
	}

	public void initViews()
	{
		headPic = (ImageView) findViewById(R.id.detail_headpic);
		contactName = (TextView) this.findViewById(R.id.detail_name);
		labelDetail=(TextView) this.findViewById(R.id.labelDetail);
		btnChatOrInvite = (TextView) this.findViewById(R.id.friend_detail_TV_ChatOrInvite);
		labelLayout=(LinearLayout) this.findViewById(R.id.labelLayout);
		inviteText=(TextView) this.findViewById(R.id.InviteText_TV);
		lvMobile = (ListView) this.findViewById(R.id.friend_detail_LV_mobile);

		sipNotOnLineBuilder = new AlertDialog.Builder(this);
		sipNotOnLineBuilder.setTitle(R.string.sip_status_invalid);
		sipNotOnLineBuilder.setCancelable(true);
	}

	public void setValues()
	{
		account=AccountData.getInstance().getBindphonenumber();
		mobile = getIntent().getStringExtra("mobile");
		mobileNN= StringUtils.timePhoneNumWithNN(mobile);
		name = getIntent().getStringExtra("name");
		contactName.setText(name);
		if(netcheck.checkNetWorkAvliable()){
			loader.loadLabels(mobileNN, new AsyncLabelLoader.ImageCallback() {

				@Override
				public void labelLoaded(String label, String mobile) {
					
					//将标签保存为该手机号码的签名
					MyApplication.getInstance().mPreferencesMan.setSignature(mobile, label);
					
					if (!label.equals("")) {
						labelLayout.setVisibility(View.VISIBLE);
						labelDetail.setText(label);					
					} else {
						labelLayout.setVisibility(View.INVISIBLE);
					}
				}
			});
		}else{
			String signatureStr=MyApplication.getInstance().mPreferencesMan.getSignature(mobileNN);
			if("".equals(signatureStr)){
				labelLayout.setVisibility(View.INVISIBLE);
			}else{
				labelDetail.setText(signatureStr);
				labelLayout.setVisibility(View.VISIBLE);
			}
		}
		
		if( !StringUtils.isNull(mobileNN) ){
			List<String> mobiles = new ArrayList<String>();
			mobiles.add(mobile);
			// A cached picture, or the qmen placeholder, is shown at once. loadHeadBitmap then
			// reports any newer picture through headBitmapLoaded.
			Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(mobileNN);
			
			if(headBitmap != null){
				headPic.setImageBitmap(headBitmap);
			}else{
				headPic.setImageResource(R.drawable.qmen);
			}
			HeadBitmapData.getInstance().loadHeadBitmap(mobileNN, true, this);
			
			mobileAdapter = new FriendMobileAdapter(this, mobiles, name);
			lvMobile.setAdapter(mobileAdapter);			
		}
		ImRosterInfo imRosterInfo = new ImRosterInfo(
				this, AccountData.getInstance().getUsername());
		// The listener is set before the check, so an answer that arrives later goes through
		// afterCheck, which maps statuses the same way as the branch below.
		imRosterInfo.setImRegStatusCheckListener(this);
		String imRegStatus;
		imRegStatus = imRosterInfo.checkIfImRosterOrNot( mobileNN );
		if ( ImRosterInfo.IMREGSTATUS_REGED.equals( imRegStatus ) )
		{
			Message m = new Message();
			m.what = ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_REGED;
		} 
		else if ( ImRosterInfo.IMREGSTATUS_NOTREGED.equals( imRegStatus ) ) 
		{
			Message m = new Message();
			m.what = NOT_ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_NOTREGED;
		}
		else 
		{
			Message m = new Message();
			m.what = UNKNOWN_ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_NOTREGED;
		}
		
		// A matching member record replaces name after the header was already set from the intent.
		// The chat intent therefore uses the member's name while the header still shows the
		// original one.
		MemberData md = mhelper.getMemberByMobile(mobile);
		if (md != null) {
			
			enterid = md.getEnter_code();
			
			deptid = md.getDeptid();
			
			empid = md.getEmpid();
			
			name = md.getName();
		}
	}

	public void setListeners()
	{
	}

	
	
	public void insert2Contact(String name, String mobile, String email) {
		ContentResolver resolver = getContentResolver();
		 // A raw contact is first inserted with no values, only to obtain its ID. Three data rows
		 // (name, phone, email) are then linked to it through raw_contact_id.
		 Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		 ContentValues values = new ContentValues();
		 Uri rawContactUri = resolver.insert(uri, values);
		 long rawContactId = ContentUris.parseId(rawContactUri);
		
		 uri = Uri.parse("content://com.android.contacts/data");
		 //add name
		 values.put("raw_contact_id", rawContactId);
		 values.put("data2", name);
		 values.put("mimetype", "vnd.android.cursor.item/name");
		 resolver.insert(uri, values);
		 // Clearing between rows stops one row's columns from leaking into the next insert.
		 values.clear();
		 //add phone
		 values.put("raw_contact_id", rawContactId);
		 values.put("data1", mobile);
		 // In the Contacts provider's data columns, type 2 for phone_v2 is mobile and type 1 for
		 // email_v2 is home.
		 values.put("data2", "2");
		 values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		 resolver.insert(uri, values);
		 values.clear();
		 
		 //add email
				 values.put("raw_contact_id", rawContactId);
				 values.put("data1", email);
				 values.put("data2", "1");
				 values.put("mimetype", "vnd.android.cursor.item/email_v2");
				 resolver.insert(uri, values);
		 
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.detail_headpic:
			Intent intent = new Intent(this,HeadBigActivity.class);
			intent.putExtra("data", mobileNN);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left_top, R.anim.slide_out_left);
			break;
		case R.id.common_title_TV_right:
			popupMenu.showAtLocation((View) findViewById(R.id.common_title_TV_right),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
            break;
		case R.id.friend_detail_TV_ChatOrInvite:
			// The action is chosen by comparing the button text with the string resources
			// UIHandler sets: chat opens IMMessageListActivity, and invite sends an invitation.
			if( ((TextView)v).getText().equals(getString(R.string.chat)) )
			{
				Intent i = new Intent( this , IMMessageListActivity.class );
				i.putExtra("data", mobile);
				i.putExtra("key_contactinfo_name", name);
				startActivity(i);
			}
			else if( ((TextView)v).getText().equals(getString(R.string.invite)) )
			{
				
				NetInterfaceWithUI nInterface = new NetInterfaceWithUI(FriendDetailActivity.this, new NetInterfaceWithUI.NetInterfaceListener()
				{
					@Override
					public void finish( NetInterfaceStatusDataStruct niStatusData )
					{
						// The network callback only forwards its result, and INVITATION_RES shows
						// the success or failure toast.
						mHandler.obtainMessage(INVITATION_RES, niStatusData).sendToTarget();
					}
				});
				nInterface.put_send_invitation( AccountData.getInstance().getBindphonenumber() , mobileNN , "1");
			}
			break;
		case R.id.common_title_TV_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void headBitmapLoaded(String mobile, Bitmap headBitmap)
	{
		// 交给UIHandler在主线程中刷新头像
		Message m = new Message();
		m.what = RECEIVE_MESSAGE_OR_REFRESH_IV;
		m.obj = headBitmap;
		mHandler.sendMessage(m);
	}
	@Override
	public void afterCheck( String number, String imRegStatus )
	{
		
		if ( ImRosterInfo.IMREGSTATUS_REGED.equals( imRegStatus ) )
		{
			Message m = new Message();
			m.what = ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_REGED;
		} 
		else if ( ImRosterInfo.IMREGSTATUS_NOTREGED.equals( imRegStatus ) ) 
		{
			Message m = new Message();
			m.what = NOT_ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_NOTREGED;
		}
		else 
		{
			Message m = new Message();
			m.what = UNKNOWN_ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_NOTREGED;
		}
	}
	@Override
	public void afterCheck( List<String[]> numberIMRegStatus )
	{

	}

	/**
	 * It is static and holds the activity through a WeakReference, so queued messages do not keep
	 * a finished activity alive. A message that arrives after the activity is collected is
	 * dropped.
	 */
	static class UIHandler extends Handler
	{
		WeakReference<FriendDetailActivity> mActivity ;
		
		UIHandler( FriendDetailActivity activity )
		{
			mActivity = new WeakReference<FriendDetailActivity>(activity);
		}
		
		
		@Override
		public void handleMessage(Message msg)
		{
			FriendDetailActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch( msg.what )
			{
			case RECEIVE_MESSAGE_OR_REFRESH_IV:
				// If no bitmap was posted, the handler falls back to the cache and then the
				// placeholder, matching the first display in setValues.
				if(msg.obj == null){
					Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(theActivity.mobileNN);
					if(headBitmap != null){
						theActivity.headPic.setImageBitmap(headBitmap);
					}else{
						theActivity.headPic.setImageResource(R.drawable.qmen);
					}
				}else{
					theActivity.headPic.setImageBitmap((Bitmap)msg.obj);
				}
				break;
			case ONCON:
				theActivity.btnChatOrInvite.setText(R.string.chat);
				theActivity.btnChatOrInvite.setBackgroundResource(R.drawable.btn_chat_or_invite);
				theActivity.btnChatOrInvite.setClickable(true);
				theActivity.inviteText.setVisibility(View.GONE);
				break;
			case NOT_ONCON:
				theActivity.btnChatOrInvite.setText(R.string.invite);
				theActivity.btnChatOrInvite.setBackgroundResource(R.drawable.btn_chat_or_invite);
				theActivity.btnChatOrInvite.setClickable(true);
				theActivity.inviteText.setVisibility(View.VISIBLE);
				break;
			// An unknown status is treated exactly like not registered, so the invite option stays
			// available.
			case UNKNOWN_ONCON:
				theActivity.btnChatOrInvite.setText(R.string.invite);
				theActivity.btnChatOrInvite.setBackgroundResource(R.drawable.btn_chat_or_invite);
				theActivity.btnChatOrInvite.setClickable(true);
				theActivity.inviteText.setVisibility(View.VISIBLE);
				break;
			case SIP_NOT_ONLINE:
				// obj is split on "|", and index 1 is used as the number. For example, "a|b" gives
				// objs[1] = "b".
				final String[] objs = ((String)msg.obj).split("\\|");
				final BaseActivity activity = theActivity;
				theActivity.sipNotOnLineBuilder.setItems(R.array.sip_not_online_menu
						, 
                        new android.content.DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int which) 
                            {
                            	// Menu index 0 writes a status message and opens the chat, and
                            	// index 2 places a call. Indices 1 and 3 only dismiss.
                            	switch(which)
                            	{
                            	case 0:
                            		dialog.dismiss();
                            		IMMessageWriteData.getInstance().putMessage(objs[1], activity.getString( R.string.sip_status_invalid_msg ) );
									Intent i = new Intent( activity , IMMessageListActivity.class );
									i.putExtra("data", objs[1]);
									activity.startActivity(i);
									break;
                            	case 1:
                            		dialog.dismiss();
                            		break;
                            	case 2:
                            		dialog.dismiss();
                            		try {
                            			Uri uri = Uri.parse("tel:"+objs[1]);				
        								Intent intent = new Intent(Intent.ACTION_CALL, uri);
        								activity.startActivity(intent);
									}
                            		catch (SecurityException e)
									{
                            			// Placing a call can be refused for lack of permission,
                            			// which is reported to the user instead of being thrown.
                            			activity.toastToMessage(R.string.no_right_tel);
									}
                            		catch (Exception e) {
                            			Log.e("com.ralreno.chewutong", e.getMessage(), e);
									}
        							break;
                            	case 3:
                            		dialog.dismiss();
        							break;
                            	}
                            }
                        });
				theActivity.sipNotOnLineBuilder.show();
				break;
			case INVITATION_RES:
				NetInterfaceStatusDataStruct niStatusData = (NetInterfaceStatusDataStruct)msg.obj;
				// Only the status "0" counts as success. Any other value, including null, shows
				// the failure toast.
				if ( "0".equals( niStatusData.getStatus() ) ) 
				{
					theActivity.toastToMessage(theActivity.getString(R.string.invite)+theActivity.getString(R.string.success));
				}
				else
				{
					theActivity.toastToMessage(theActivity.getString(R.string.invite)+theActivity.getString(R.string.fail));
				}
				break;
			case ADD_SUCCESS:
				// The progress dialog may never have been created, so it is dismissed only when
				// present.
				if(theActivity.ndialog!=null){
					
					theActivity.ndialog.dismiss();
				}
				theActivity.toastToMessage(R.string.attention_add_suc);
				break;
			case ADD_FAIL:
				if(theActivity.ndialog!=null){
					
					theActivity.ndialog.dismiss();
				}
				theActivity.toastToMessage(R.string.attention_add_fail);
				break;
			case CANCEL_SUCCESS:
				if(theActivity.ndialog!=null){
					theActivity.ndialog.dismiss();
				}
				theActivity.toastToMessage(R.string.attention_cancel_suc);
				break;
			case CANCEL_FAIL:
				if(theActivity.ndialog!=null){
					
					theActivity.ndialog.dismiss();
				}
				theActivity.toastToMessage(R.string.attention_cancel_fail);
				break;
			}
		}
	}

	
	private View.OnClickListener itemsOnClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	
}
