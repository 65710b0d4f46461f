/*
 * Shows one member's profile, taken from the launching intent, on a header plus a three-page
 * ViewPager: contact numbers, department chain and tags. onCreate builds the views, then setValues
 * fills them and starts the asynchronous work: a head-picture load, an IM registration check and a
 * background label query. The label query, head-picture callback, registration callback and
 * invitation reply each post a Message code to UIHandler, which updates the views on the main
 * thread. Click handlers dial, text, mail, open a chat or send an invitation; the chat/invite
 * choice follows the registration state that UIHandler last wrote onto the button.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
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
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.SmsUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.adapter.MyPagerAdapter;
import com.ralreno.oncon.app.im.data.IMMessageWriteData;
import com.ralreno.oncon.app.im.data.ImRosterInfo;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.DepartmentHelper;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own page-change listener for the pager indicator and as the listener for
 * asynchronous single-number registration results from ImRosterInfo.
 */
public class ContactDetailActivity extends BaseActivity implements

ViewPager.OnPageChangeListener,ImRosterInfo.ImRegStatusCheckListener
{
	private NetworkStatusCheck nsc = new NetworkStatusCheck(this);

	/**
	 * Message codes that UIHandler switches on in handleMessage; each value must stay distinct, or
	 * two cases would collide.
	 */
	private final static int ONCON = 1;
	private final static int NOT_ONCON = 2;
	private final static int UNKNOWN_ONCON = 3;
	private final static int SIP_NOT_ONLINE = 4;
	private final static int DATA_TRANSFOR_WRONG = 5;
	private final static int LABELS_DOWNLOAD_SECCESS = 6;
	private final static int RECEIVE_MESSAGE_OR_REFRESH_IV = 7;
    private final static int ADD_SUCCESS = 8;
    private final static int ADD_FAIL = 9;
    private final static int CANCEL_SUCCESS = 10;
    private final static int CANCEL_FAIL = 11;
    private final static int DEPARTMENT_DETAIL=12;
    private final static int INVITATION_RES=13;
    
	/**
	 * Created with only a title in initViews; the SIP_NOT_ONLINE handler case adds the menu items
	 * and shows it.
	 */
	AlertDialog.Builder sipNotOnlineBuilder;
	private DepartmentHelper depHelp;

	/**
	 * Built during field initialisation, so the no-argument Handler binds to the looper of the
	 * thread that creates the activity, and every handler case runs there.
	 */
	private UIHandler mHandler = new UIHandler(this);

	private ViewPager vPager;

	/**
	 * Filled in setValues from the intent extra and read afterwards by the click handlers,
	 * UIHandler and the label thread; it is null until setValues runs.
	 */
	private MemberData mem;
	private TextView contactName, contactSex, contactEmpid, contactPosition,
	contactMobile, contactOffice, contactHome, contactFax, contactEmail;
	private TextView dptmtFirst, dptmtSecond, dptmtThird, dptmtFourth, tagsTv;
	private ImageView pointer, headPic, sendMessage;
	private TextView tvChatOrInvite, inviteText;
	private LinearLayout ll_mobile;

	private LinearLayout ll_office;

	private LinearLayout ll_home;
	private LinearLayout ll_email;
	private LinearLayout ll_fax;
	private LinearLayout ll_second_dptmt;
	private LinearLayout ll_third_dptmt;
	private LinearLayout ll_fourth_dptmt;
	private TextView slip_mobile, slip_office, slip_home, slip_email,
	slip_fax, slip_second, slip_third, slip_fourth;

	PersonalMoreMenu popupMenu;

	InfoProgressDialog dialog;
	String regStatus;//ImRegStatusCheckListener回调带回的该号码的注册状态值
	String account;
	NetInterface net ;
	MemberHelper mhelper;

    String addAttentionResult;
    String cancelResult;
	
    boolean isFocus;
    
    /**
     * The order matters: the content view must be set before initViews looks up views, and
     * initViews must finish before setValues writes into those views.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mhelper = new MemberHelper(AccountData.getInstance().getUsername());
		net = new NetInterface(this);
		initContentView();
		
		initViews();
		setValues();
		setListeners();
	}

	
	public void initContentView() {
		setContentView(R.layout.activity_per_detail);
	}

	/**
	 * The three pages are inflated with no parent, so their child views must be found through v1,
	 * v2 and v3 rather than through the activity; the order they are added to the list fixes them
	 * at pager positions 0, 1 and 2.
	 */
	public void initViews() {

		headPic = (ImageView) findViewById(R.id.detail_headpic);
		contactName = (TextView) findViewById(R.id.detail_name);
		contactSex = (TextView) findViewById(R.id.detail_sex);
		contactEmpid = (TextView) findViewById(R.id.detail_empid);
		contactPosition = (TextView) findViewById(R.id.detail_position);
		pointer = (ImageView) findViewById(R.id.per_detail_pointer);

		vPager = (ViewPager) findViewById(R.id.vPager);
		ArrayList<View> list = new ArrayList<View>();

		LayoutInflater mInflater = getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.activity_per_detail_contact, null);
		View v2 = mInflater.inflate(R.layout.activity_per_detail_deptmt, null);
		View v3 = mInflater.inflate(R.layout.activity_per_detail_tag, null);

		contactMobile = (TextView) v1.findViewById(R.id.detail_mobile_tv);
		contactOffice = (TextView) v1.findViewById(R.id.detail_office_tv);
		contactHome = (TextView) v1.findViewById(R.id.detail_home_tv);
		contactEmail = (TextView) v1.findViewById(R.id.detail_email_tv);
		contactFax = (TextView) v1.findViewById(R.id.detail_fax_tv);

		sendMessage = (ImageView) v1.findViewById(R.id.detail_sendmsg_mobile);
		tvChatOrInvite = (TextView) v1
				.findViewById(R.id.per_detail_TV_ChatOrInvite);
		inviteText = (TextView) v1.findViewById(R.id.InviteText_TV);
		
		dptmtFirst = (TextView) v2.findViewById(R.id.detail_first_tv);
		dptmtSecond = (TextView) v2.findViewById(R.id.detail_second_tv);
		dptmtThird = (TextView) v2.findViewById(R.id.detail_third_tv);
		dptmtFourth = (TextView) v2.findViewById(R.id.detail_fourth_tv);

		tagsTv = (TextView) v3.findViewById(R.id.detail_tags_tv);

		ll_mobile = (LinearLayout) v1.findViewById(R.id.ll_mobile);
		ll_email = (LinearLayout) v1.findViewById(R.id.ll_email);
		ll_office = (LinearLayout) v1.findViewById(R.id.ll_office);
		ll_home = (LinearLayout) v1.findViewById(R.id.ll_home);
		ll_fax = (LinearLayout) v1.findViewById(R.id.ll_fax);
		ll_second_dptmt = (LinearLayout) v2.findViewById(R.id.ll_second_dptmt);
		ll_third_dptmt = (LinearLayout) v2.findViewById(R.id.ll_third_dptmt);
		ll_fourth_dptmt = (LinearLayout) v2.findViewById(R.id.ll_fourth_dptmt);

		slip_mobile = (TextView) v1.findViewById(R.id.slip_mobile);
		slip_email = (TextView) v1.findViewById(R.id.slip_email);
		slip_office = (TextView) v1.findViewById(R.id.slip_office);
		slip_home = (TextView) v1.findViewById(R.id.slip_home);
		slip_fax = (TextView) v1.findViewById(R.id.slip_fax);
		slip_second = (TextView) v2.findViewById(R.id.slip_second_dptmt);
		slip_third = (TextView) v2.findViewById(R.id.slip_third_dptmt);
		slip_fourth = (TextView) v2.findViewById(R.id.slip_fourth_dptmt);

		list.add(v1);
		list.add(v2);
		list.add(v3);

		MyPagerAdapter pagerAdapter = new MyPagerAdapter(list);
		vPager.setAdapter(pagerAdapter);

		// Starts on the contact page, which is the position-0 indicator image handled in
		// onPageSelected.
		vPager.setCurrentItem(0);
		vPager.setOnPageChangeListener(this);

		sipNotOnlineBuilder = new AlertDialog.Builder(this);
		sipNotOnlineBuilder.setTitle(R.string.sip_status_invalid);
		
		// Kept as a field so the attention result cases in UIHandler can dismiss it.
		dialog = new InfoProgressDialog(this,R.style.NormalProgressDialog);
	}

	/**
	 * Precondition: the intent must carry a MemberData under "memberToDetail"; if it is missing,
	 * mem is null and the first getName call throws.
	 */
	public void setValues() {

		mem = (MemberData) getIntent().getSerializableExtra("memberToDetail");

		contactName.setText(mem.getName());
		// The sex code "0" shows the woman string and "1" shows the man string; any other value,
		// null included, leaves the field blank.
		if ("0".equals(mem.getSex())) {
			contactSex.setText(R.string.detail_woman);
		} else if ("1".equals(mem.getSex())) {
			contactSex.setText(R.string.detail_man);
		} else {
			contactSex.setText("");
		}
		contactEmpid.setText(mem.getEnterid());
		contactPosition.setText(mem.getPosition());
		// Each optional number or address follows the same rule: when StringUtils.isNull reports
		// it, both its row and its separator view are hidden, otherwise the value is shown.
		if (StringUtils.isNull(mem.getMobile())) {
			ll_mobile.setVisibility(View.GONE);
			slip_mobile.setVisibility(View.GONE);
		} else {
			contactMobile.setText(mem.getMobile());
		}
		if (StringUtils.isNull(mem.getOffice())) {
			ll_office.setVisibility(View.GONE);
			slip_office.setVisibility(View.GONE);
		} else {
			contactOffice.setText(mem.getOffice());
		}
		if (StringUtils.isNull(mem.getHome())) {
			ll_home.setVisibility(View.GONE);
			slip_home.setVisibility(View.GONE);
		} else {
			contactHome.setText(mem.getHome());
		}
		if (StringUtils.isNull(mem.getEmail())) {
			ll_email.setVisibility(View.GONE);
			slip_email.setVisibility(View.GONE);
		} else {
			contactEmail.setText(mem.getEmail());
		}
		if (StringUtils.isNull(mem.getFax())) {
			ll_fax.setVisibility(View.GONE);
			slip_fax.setVisibility(View.GONE);
		} else {
			contactFax.setText(mem.getFax());
		}

		/* 部门数据库 */
		mHandler.obtainMessage(DEPARTMENT_DETAIL).sendToTarget();

		// The head picture is only looked up by mobile number: a cached bitmap, or the default
		// drawable, is shown at once, then loadHeadBitmap delivers a result that is routed through
		// mHandler so the ImageView is touched on the handler's thread.
		if(!StringUtils.isNull(mem.getMobile()))
		{
			Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(mem.getMobile());
			if(headBitmap == null)
				headPic.setImageResource(R.drawable.qmen);
			else
				headPic.setImageBitmap(headBitmap);
			
			HeadBitmapData.getInstance().loadHeadBitmap(mem.getMobile(), true,
					new HeadBitmapData.LoadHeadBitmapCallback() {			
						@Override
						public void headBitmapLoaded(String mobile, Bitmap headBitmap) {
							Message m=new Message();
							m.what=RECEIVE_MESSAGE_OR_REFRESH_IV;
							m.obj=headBitmap;
							mHandler.sendMessage(m);				
						}
			});
		}

		// The listener is registered before the synchronous check, so a later afterCheck call can
		// replace the state posted here. Unknown status is stored in regStatus as not registered,
		// but it is posted as UNKNOWN_ONCON; UIHandler renders that state the same as NOT_ONCON.
		ImRosterInfo imRosterInfo = new ImRosterInfo(this,
				AccountData.getInstance().getUsername());
		imRosterInfo.setImRegStatusCheckListener(this);
		String imRegStatus = imRosterInfo.checkIfImRosterOrNot(mem.getMobile());
		if(ImRosterInfo.IMREGSTATUS_REGED.equals(imRegStatus)){
			Message m = new Message();
			m.what = ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_REGED;
		}
		else if(ImRosterInfo.IMREGSTATUS_NOTREGED.equals(imRegStatus)){
			Message m = new Message();
			m.what = NOT_ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_NOTREGED;
		}
		else{
			Message m = new Message();
			m.what = UNKNOWN_ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_NOTREGED;
		}
		//获取当前登录的手机号码
		account = AccountData.getInstance().getBindphonenumber();
		// Runs after mem is set, because the thread reads mem's mobile number.
		createTagThread1();
	}
	
	/**
	 * Each call starts a new thread, so the network query stays off the UI thread; its only output
	 * is a handler message. Example: a reply {"status":"0","labels":"a,b"} posts
	 * LABELS_DOWNLOAD_SECCESS with "a,b", and UIHandler writes "a,b" into the tags view.
	 */
	public void createTagThread1() {

		new Thread(new Runnable() {

			@Override
			public void run() {

					NetInterface ni = new NetInterface(ContactDetailActivity.this);
					JSONObject json = ni.queryLabel("1", mem.getMobile(),
							AccountData.getInstance().getSessionId());
					if (json != null) {
						try {
							// A reply without "status" makes getString throw JSONException; it is
							// caught and logged, and no message is sent.
							String status = json.getString("status");
							// optString gives an empty string when "labels" is absent. Status "2"
							// is ignored, and a null reply sends nothing.
							String labels = json.optString("labels");
							if ("0".equals(status)) {
								mHandler.obtainMessage(LABELS_DOWNLOAD_SECCESS,
										labels).sendToTarget();
							} else if ("1".equals(status)) {
								mHandler.obtainMessage(DATA_TRANSFOR_WRONG)
										.sendToTarget();
							} else if ("2".equals(status)) {

							}
						} catch (JSONException e) {
							Log.e("com.ralreno.chewutong",e.getMessage(), e);
						}
					}
			}
		}).start();

	}

	public void setListeners() {
	}


	/**
	 * Inserts an empty raw contact, then attaches three data rows to its id: the name as
	 * StructuredName DATA2 (the given-name column), the mobile as a Phone row of type 2
	 * (TYPE_MOBILE), and the email as an Email row of type 1 (TYPE_HOME).
	 */
	public void insert2Contact(MemberData mem) {
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentValues values = new ContentValues();
		// If this insert returns null, parseId throws and no data rows are written.
		Uri rawContactUri = resolver.insert(uri, values);
		long rawContactId = ContentUris.parseId(rawContactUri);
		uri = Uri.parse("content://com.android.contacts/data");

		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.DATA2, mem.getName());
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		resolver.insert(uri, values);
		// values is reused for each row, so it is cleared between inserts; otherwise the previous
		// row's DATA1 and DATA2 would carry into the next one.
		values.clear();

		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.DATA1, mem.getMobile());
		values.put(Data.DATA2, "2");
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		resolver.insert(uri, values);
		values.clear();

		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.DATA1, mem.getEmail());
		values.put(Data.DATA2, "1");
		values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		resolver.insert(uri, values);
	}


	/**
	 * The base class handles the click first; the switch then dispatches on the view id.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.detail_headpic://查看大图

			Intent intent = new Intent(ContactDetailActivity.this,HeadBigActivity.class);
			intent.putExtra("data", this.mem.getMobile());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left_top,R.anim.slide_out_left);

			break;

		case R.id.per_detail_TV_ChatOrInvite:
			// The action is chosen by the button's current text, which UIHandler sets to the chat
			// or invite string from the registration state.
			if (((TextView) v).getText().equals(
					ContactDetailActivity.this.getString(R.string.chat))) {
					Intent intent1 = new Intent(ContactDetailActivity.this,
							IMMessageListActivity.class);
					intent1.putExtra("data", mem.getMobile());
					startActivity(intent1);
			} else if (((TextView) v).getText().equals(
					ContactDetailActivity.this.getString(R.string.invite))) {
				// The invitation result arrives in a callback and is handed to UIHandler as
				// INVITATION_RES, where status "0" counts as success.
				new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

					@Override
					public void finish(NetInterfaceStatusDataStruct niStatusData) {
						mHandler.obtainMessage(INVITATION_RES,niStatusData)
						.sendToTarget();
					}

				}).put_send_invitation(
						AccountData.getInstance().getBindphonenumber(),
						mem.getMobile(), "1");
			}
			break;

		case R.id.detail_dial_mobile:
			if (StringUtils.isNull(mem.getMobile()))
				toastToMessage(R.string.detail_no_phone_number);
			else {
				// 已注册的号码不拨打电话
				if(!ImRosterInfo.IMREGSTATUS_REGED.equals(new ImRosterInfo(this,AccountData.getInstance().getUsername()).checkIfImRosterOrNot(mem.getMobile())))
				{
					// ACTION_DIAL only opens the dialer with the number filled in; if no activity
					// can take the intent, the exception shows the no_right_tel toast instead.
					try {
						Intent mobileInt = new Intent();
						mobileInt.setAction(Intent.ACTION_DIAL);
						mobileInt.setData(Uri.parse("tel:" + mem.getMobile()));
						startActivity(mobileInt);
					} catch (Exception e) {
						toastToMessage(R.string.no_right_tel);
					}
				}
			}
			break;

		case R.id.detail_sendmsg_mobile:
			if (StringUtils.isNull(mem.getMobile()))
				toastToMessage(R.string.detail_no_phone_number);
			else 
				SmsUtil.sendSMS(this,mem.getMobile(),"");
			break;

		case R.id.detail_dial_office:
			if (StringUtils.isNull(mem.getOffice()))
				toastToMessage(R.string.detail_no_office_number);
			else {
				try {
					Intent intent1 = new Intent();
					intent1.setAction(Intent.ACTION_DIAL);
					// Anything from "ext" onward is dropped before dialing. Example:
					// "010-12345678ext123" becomes "tel:010-12345678"; a number without "ext" is
					// used as it is.
					intent1.setData(Uri.parse("tel:"
							+ (mem.getOffice().indexOf("ext") >= 0 ? mem
									.getOffice().substring(0,
											mem.getOffice().indexOf("ext"))
									: mem.getOffice())));
					startActivity(intent1);
				} catch (Exception e) {
					toastToMessage(R.string.no_right_tel);
				}
			}
			break;

		case R.id.detail_dial_home:
			if (StringUtils.isNull(mem.getHome()))
				toastToMessage(R.string.detail_no_home_number);
			else {
				try {
					Intent intent1 = new Intent();
					intent1.setAction(Intent.ACTION_DIAL);
					// Same "ext" truncation as for the office number.
					intent1.setData(Uri.parse("tel:"
							+ (mem.getHome().indexOf("ext") >= 0 ? mem
									.getHome().substring(0,
											mem.getHome().indexOf("ext"))
									: mem.getHome())));
					startActivity(intent1);
				} catch (Exception e) {
					toastToMessage(R.string.no_right_tel);
				}
			}
			break;
		case R.id.detail_send_email:
			try{
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
		                Uri.parse("mailto:" + mem.getEmail()));
				startActivity(mailIntent);
			}catch(Exception e){
				toastToMessage(R.string.send_mail_fail);
			}
			break;
		}
	}

	/**
	 * Static and holding the activity only weakly, so queued messages do not keep a finished
	 * activity alive; if the activity has been collected, a message is dropped.
	 */
	static class UIHandler extends Handler {

		WeakReference<ContactDetailActivity> mActivity;

		UIHandler(ContactDetailActivity activity) {
			mActivity = new WeakReference<ContactDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ContactDetailActivity theActivity = mActivity.get();
			if (theActivity == null)
				return;
			switch (msg.what) {
			case ONCON:
				theActivity.tvChatOrInvite
						.setText(R.string.chat);
				theActivity.tvChatOrInvite
						.setBackgroundResource(R.drawable.btn_chat_or_invite);
				theActivity.tvChatOrInvite.setClickable(true);
				theActivity.sendMessage.setVisibility(View.GONE);
				theActivity.inviteText.setVisibility(View.GONE);
				break;
			case NOT_ONCON:
				theActivity.tvChatOrInvite
						.setText(R.string.invite);
				theActivity.tvChatOrInvite
						.setBackgroundResource(R.drawable.btn_chat_or_invite);
				theActivity.tvChatOrInvite.setClickable(true);
				theActivity.sendMessage.setVisibility(View.VISIBLE);
				theActivity.inviteText.setVisibility(View.VISIBLE);
				break;
			case UNKNOWN_ONCON:
				theActivity.tvChatOrInvite
						.setText(R.string.invite);
				theActivity.tvChatOrInvite
						.setBackgroundResource(R.drawable.btn_chat_or_invite);
				theActivity.tvChatOrInvite.setClickable(true);
				theActivity.sendMessage.setVisibility(View.VISIBLE);
				theActivity.inviteText.setVisibility(View.VISIBLE);
				break;
			case SIP_NOT_ONLINE:
				// msg.obj must be a string with at least two "|"-separated parts; the second part
				// is used as the number. Example: "x|13800000000" gives objs[1] = "13800000000".
				final String[] objs=((String)msg.obj).split("\\|");
				theActivity.sipNotOnlineBuilder.setItems(
						R.array.sip_not_online_menu,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Menu positions follow R.array.sip_not_online_menu: 0 queues a
								// message and opens the chat, 2 places a call, and 1 and 3 only
								// dismiss.
								switch (which) {
								case 0:
									dialog.dismiss();

									   IMMessageWriteData.getInstance().putMessage(objs[1], theActivity.getString(R.string.sip_status_invalid_msg));
									   Intent intent1 = new Intent(
													theActivity,
													IMMessageListActivity.class);
											intent1.putExtra("data", objs[1]);
											theActivity.startActivity(intent1)										;
									break;
								case 1:
									dialog.dismiss();

									break;
								case 2:
									dialog.dismiss();

									// ACTION_CALL dials at once and needs the call permission; a
									// SecurityException shows a toast, and any other failure is
									// logged.
									try {
										Intent intent = new Intent(
												Intent.ACTION_CALL,
												Uri.parse("tel:" + objs[1]));
										theActivity.startActivity(intent);
									} catch (SecurityException s) {
										theActivity.toastToMessage( R.string.no_right_tel);
									} catch (Exception e) {
										Log.e("com.ralreno.chewutong",e.getMessage(), e);
									}

									break;
								case 3:
									dialog.dismiss();

									break;
								}
							}
						});
				theActivity.sipNotOnlineBuilder.show();
				break;
			case DATA_TRANSFOR_WRONG:
				theActivity.toastToMessage(R.string.detail_transfer_wrong);	
				break;
			case LABELS_DOWNLOAD_SECCESS:
				String labels = (String) msg.obj;
				// Blank labels leave whatever the tags view already shows.
				if (!StringUtils.isNull(labels)) {
					theActivity.tagsTv.setText(labels);
					theActivity.mem.getMobile();
				}
				break;
			case RECEIVE_MESSAGE_OR_REFRESH_IV:
				// A null bitmap from the loader falls back to the cached bitmap, then to the
				// default drawable.
				if(msg.obj==null)
				{
					Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(theActivity.mem.getMobile());
					if(headBitmap == null)
						theActivity.headPic.setImageResource(R.drawable.qmen);
					else
						theActivity.headPic.setImageBitmap(headBitmap);
				}
				else 
					theActivity.headPic.setImageBitmap((Bitmap)msg.obj);
				break;

			// The four attention results share one pattern: dismiss the progress dialog if it
			// exists, then toast the matching string.
			case ADD_SUCCESS:
				if(theActivity.dialog != null)
					theActivity.dialog.dismiss();
				theActivity.toastToMessage(R.string.attention_add_suc);
				break;
			case ADD_FAIL:
				if(theActivity.dialog != null)
					theActivity.dialog.dismiss();
				theActivity.toastToMessage(R.string.attention_add_fail);
				break;
			case CANCEL_SUCCESS:
				if(theActivity.dialog != null)
					theActivity.dialog.dismiss();
				theActivity.toastToMessage(R.string.attention_cancel_suc);
				break;
			case CANCEL_FAIL:
				if(theActivity.dialog != null)
					theActivity.dialog.dismiss();
				theActivity.toastToMessage(R.string.attention_cancel_fail);
				break;
			case DEPARTMENT_DETAIL:{
				/** 部门信息处理 */
				String enter_code = theActivity.mem.getEnter_code();
				if(enter_code==null)
					break;
				String deptid = theActivity.mem.getDeptid();//部门Id
				if(deptid==null)
					break;
				String parentDeptid = theActivity.mem.getParentid();//部门父id
				
				ArrayList<String> depList = new ArrayList<String>();
				DepartmentData dd = new DepartmentData();
				boolean flag = true;
				boolean flaggg = true;
				// For a non-root member, the loop walks up from the member's department, adding
				// each name, until the parent id is "0" or blank. Example: D3 named Team with
				// parent D2, D2 named Dept with parent D1, D1 named Company with parent "0" gives
				// depList = [Team, Dept, Company].
				if(!"0".equals(parentDeptid))
				{
					//直接上级部门ID不为0
					while(flag)
					{
						theActivity.depHelp = new DepartmentHelper(AccountData.getInstance().getUsername());
						dd = theActivity.depHelp.findDetail(enter_code, deptid);
						
						// A department missing from the database stops the walk and sets flaggg to
						// false, so none of the collected names are shown.
						if(dd==null)
						{
							flaggg = false;
							break;
						}
						
						depList.add(dd.getDeptname());
						
						deptid = dd.getParentid();
						
						if("0".equals(deptid)|| StringUtils.isNull(deptid))
						{
							flag = false;
						}
					}				
					
				}else{
					// A parent id of "0" means the member sits directly under the root, so only
					// the first row is shown, with the fixed string; depList stays empty and no
					// branch below matches.
					theActivity.dptmtFirst.setText(R.string.detail_directly_department);
					theActivity.ll_second_dptmt.setVisibility(View.GONE);
					theActivity.ll_third_dptmt.setVisibility(View.GONE);
					theActivity.ll_fourth_dptmt.setVisibility(View.GONE);
					theActivity.slip_second.setVisibility(View.GONE);
					theActivity.slip_third.setVisibility(View.GONE);
					theActivity.slip_fourth.setVisibility(View.GONE);
				}
				
				// The list is filled from the member upward, so it is shown in reverse, top level
				// first. For the three-entry example, first shows Company, second Dept and third
				// Team, and the fourth row is hidden. A chain longer than four matches no branch
				// and sets no text.
				if(flaggg)	
				{
					int num = depList.size();
					if(num ==1)
					{
						theActivity.dptmtFirst.setText(depList.get(0));
						theActivity.ll_second_dptmt.setVisibility(View.GONE);
						theActivity.ll_third_dptmt.setVisibility(View.GONE);
						theActivity.ll_fourth_dptmt.setVisibility(View.GONE);
						
						theActivity.slip_second.setVisibility(View.GONE);
						theActivity.slip_third.setVisibility(View.GONE);
						theActivity.slip_fourth.setVisibility(View.GONE);
						
					}else if(num==2)
					{
						theActivity.dptmtFirst.setText(depList.get(1));
						theActivity.dptmtSecond.setText(depList.get(0));
						theActivity.ll_third_dptmt.setVisibility(View.GONE);
						theActivity.ll_fourth_dptmt.setVisibility(View.GONE);
						
						theActivity.slip_third.setVisibility(View.GONE);
						theActivity.slip_fourth.setVisibility(View.GONE);
						
					}else if(num==3)
					{
						theActivity.dptmtFirst.setText(depList.get(2));
						theActivity.dptmtSecond.setText(depList.get(1));
						theActivity.dptmtThird.setText(depList.get(0));
						theActivity.ll_fourth_dptmt.setVisibility(View.GONE);
						
						theActivity.slip_fourth.setVisibility(View.GONE);
					}else if(num==4)
					{
						theActivity.dptmtFirst.setText(depList.get(3));
						theActivity.dptmtSecond.setText(depList.get(2));
						theActivity.dptmtThird.setText(depList.get(1));
						theActivity.dptmtFourth.setText(depList.get(0));
					}
				}
				break;
			}
			case INVITATION_RES:
				// The toast text joins the invite string with the success or fail string, and any
				// status other than "0" counts as failure.
				NetInterfaceStatusDataStruct status=(NetInterfaceStatusDataStruct)msg.obj;
				if("0".equals(status.getStatus()))
				{
					theActivity.toastToMessage(theActivity
							.getString(R.string.invite)
							+ theActivity.getString(R.string.success));
				}else{
					theActivity.toastToMessage(theActivity
							.getString(R.string.invite)
							+ theActivity.getString(R.string.fail));
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Positions 0 to 2 match the order of the pages added in initViews; each picks its indicator
	 * image.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			pointer.setImageDrawable(getResources().getDrawable(R.drawable.slip_1));
		}
		if (position == 1) {
			pointer.setImageDrawable(getResources().getDrawable(R.drawable.slip_2));
		}
		if (position == 2) {
			pointer.setImageDrawable(getResources().getDrawable(R.drawable.slip_3));
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Listener for the popup menu; the menu is dismissed before acting on the chosen item.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {

			popupMenu.dismiss();
			switch (v.getId()) {

			case R.id.saveToLoacalContact:
				// Opens the system insert-contact screen, prefilled with only the non-null phone
				// and name; failures are swallowed without feedback.
				try{
					Intent intent = new Intent(Intent.ACTION_INSERT,
							ContactsContract.Contacts.CONTENT_URI);
					if(mem.getMobile() != null)
						intent.putExtra(ContactsContract.Intents.Insert.PHONE, mem.getMobile());
					if(mem.getName() != null)
						intent.putExtra(ContactsContract.Intents.Insert.NAME, mem.getName());
					startActivityForResult(intent, 1234);
				}
				catch(Exception e) {}

				break;
			case R.id.sendBusinessCard:

				try{
					// Builds the card text as the name label, name, two tabs, position, then the
					// phone label and mobile on the next line and the email label and email on the
					// third.
					String msg = new StringBuilder().append(
							getString(R.string.detail_name)).append(
									mem.getName()).append("\t\t")
									.append(mem.getPosition()).append("\n").append(
											getString(R.string.detail_phone_number))
											.append(mem.getMobile()).append("\n").append(
													getString(R.string.detail_email)).append(
															mem.getEmail()).toString();

					Intent intent1 = new Intent();    
					intent1.setAction(Intent.ACTION_SENDTO);
					// The smsto URI has no recipient, so the user picks one in the messaging app,
					// with the card text prefilled as the body.
					intent1.setData(Uri.parse("smsto:" ));
					intent1.putExtra("sms_body", msg);
					startActivity(intent1);

				}catch(Exception e){
					toastToMessage(R.string.no_right_sendsms);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 通讯录检查联系人手机号码是否注册，异步，多个手机号码注册状态
	 */
	@Override
	public void afterCheck(List<String[]> numberIMRegStatus) {
		
	}

	/**
	 * 通讯录检查联系人手机号码是否注册，异步，单个手机号码注册状态
	 */
	@Override
	public void afterCheck(String number, String imRegStatus) {
		// Delivers the same mapping as setValues, asynchronously: registered posts ONCON, and both
		// not-registered and unknown set regStatus to not registered, so this result replaces the
		// button state set earlier.
		if(ImRosterInfo.IMREGSTATUS_REGED.equals(imRegStatus)){
			Message m = new Message();
			m.what = ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_REGED;
		}
		else if(ImRosterInfo.IMREGSTATUS_NOTREGED.equals(imRegStatus)){
			Message m = new Message();
			m.what = NOT_ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_NOTREGED;
		}
		else{
			Message m = new Message();
			m.what = UNKNOWN_ONCON;
			mHandler.sendMessage(m);
			regStatus = ImRosterInfo.IMREGSTATUS_NOTREGED;
		}
	}
}
