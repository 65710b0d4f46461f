/*
 * Manages the signed-in account of an Android client: login, the local tables of recent logins and
 * accounts, tag edits, head-photo upload and download, background-image refresh, the daily
 * app-list refresh and contact synchronisation. Network callbacks update the shared AccountData
 * singleton and the AccountHelper tables, then either call the SyncListener or post a message code
 * to mUIHandler, which shows toasts, starts activities or finishes the host Activity. dbHelper is
 * only assigned in initDatabase, so that must run before any instance method that touches it. The
 * static synchronized methods share the class lock and the static lasttime field, which
 * checkContactsUpdate fills and syncContacts later stores, so a check has to precede each sync.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import com.ralreno.chewutong.R;
import com.ralreno.core.network.HttpDownload;
import com.ralreno.core.util.AsyncImageLoader;
import com.ralreno.core.util.Base64;
import com.ralreno.core.util.DateUtil;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.ImageThumbUtil;
import com.ralreno.core.util.MD5;
import com.ralreno.core.util.ReadStorageUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.json.ResJSONUtils;
import com.ralreno.oncon.activity.AlertActivity;
import com.ralreno.oncon.activity.BindMobile2Activity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AccountDataStruct;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.AccountHelper;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.DepartmentHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.MyAppHelper;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.listener.AccHeadPicUploadListener;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;
import com.ralreno.oncon.service.SynService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountController extends BaseController implements DialogInterface.OnCancelListener{
	boolean bindWeiboResult = false;
	/**
	 * Set by the screen that drives login; while it is null, login's callback does nothing with
	 * the server result.
	 */
	private SyncListener syncListener;
	private AccountHelper dbHelper;
	private int count = 3;
	/**
	 * Codes for mUIHandler's switch; each SUCCESS/FAIL pair below has its own case, and a code
	 * with no case only reaches super.handleMessage.
	 */
	private static final int MESSAGE_REG_SUCCESS = 1;
	private static final int MESSAGE_REG_FAIL = 2;
	private static final int MESSAGE_BINDING_SUCCESS = 3;
	private static final int MESSAGE_BINDING_FAIL = 4;
	private static final int MESSAGE_BINDINGANDUPDATE_SUCCESS = 5;
	private static final int MESSAGE_BINDINGANDUPDATE_FAIL = 6;
	private static final int MESSAGE_FINDPWD_SUCCESS = 7;
	private static final int MESSAGE_FINDPWD_FAIL = 8;
	private static final int MESSAGE_UPDPWD_SUCCESS = 9;
	private static final int MESSAGE_UPDPWD_FAIL = 10;
	private static final int MESSAGE_ADDLABEL_SUCCESS = 11;
	private static final int MESSAGE_ADDLABEL_FAIL = 12;
	private static final int MESSAGE_UPLOADPHOTO_SUCCESS = 13;
	private static final int MESSAGE_UPLOADPHOTO_FAIL = 14;
	private static final int MESSAGE_DELLABEL_SUCCESS = 15;
	private static final int MESSAGE_DELLABEL_FAIL = 16;
	private static final int MESSAGE_DOINTEREST_SUCCESS = 17;
	private static final int MESSAGE_DOINTEREST_FAIL = 18;
	private static final int MESSAGE_DOINTEREST_NO = 19;
	private static final int MEAASGE_UPDATE_PROGRESS0 = 20;
	private static final int MEAASGE_UPDATE_PROGRESS1 = 21;
	private static final int MEAASGE_UPDATE_PROGRESS2 = 22;
	private static final int MEAASGE_UPDATE_PROGRESS_BIND = 23;
	private static final int NO_RIGHT_SEND_SMS = 24;
	String path = "";
	/**
	 * Must be assigned by the owner before any of the progress codes are posted (sendSms posts one
	 * first thing), because those cases call setMessage on it directly.
	 */
	public ProgressDialog dialog;
	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
	 * controller; callbacks from worker threads reach the UI only through messages posted here.
	 */
	private Handler mUIHandler =new Handler() {
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REG_SUCCESS:
				toastToMessage(mContext.getString(R.string.register) + mContext.getString(R.string.success));
				Intent intent = AppUtil.getLoginActIntent(mContext);
				// obj must be "username,password"; only the first two pieces are used, so
				// "alice,pw1" puts alice and pw1 into the login screen's extras.
				String[] msgs = ((String) msg.obj).split(",");
				intent.putExtra("username", msgs[0]);
				intent.putExtra("password", msgs[1]);
				mContext.startActivity(intent);
				break;
			case MESSAGE_REG_FAIL:
				toastToMessage(mContext.getString(R.string.register) + mContext.getString(R.string.fail));
				break;
			case MESSAGE_BINDING_SUCCESS:
				toastToMessage(mContext.getString(R.string.sendverificode) + mContext.getString(R.string.success));
				// obj is "mobile|action"; the pipe is escaped because split takes a regular
				// expression.
				String[] str = ((String)msg.obj).split("\\|");
				Intent intent5 = new Intent(mContext, BindMobile2Activity.class);
				intent5.putExtra("mobile", str[0]);
				intent5.putExtra("action", str[1]);
				mContext.startActivity(intent5);
				((Activity) mContext).finish();
				break;
			case MESSAGE_BINDING_FAIL:
				String status = (String) msg.obj;
				// Status "1" gets the generic failure text; any other status is turned into a
				// string resource name, e.g. status "3" looks up mobile_bind_3.
				if("1".equals(status)){
					toastToMessage(mContext.getString(R.string.sendverificode) + mContext.getString(R.string.fail));
				}else{
					toastToMessage(mContext.getString(StringUtils.getStringIdx(mContext, "mobile_bind_" + status)));
				}
				break;
			case MESSAGE_BINDINGANDUPDATE_SUCCESS:
				toastToMessage(mContext.getString(R.string.bind) + mContext.getString(R.string.success));
				// After a successful bind the sync service is started before the screen closes.
				Intent intent1 = new Intent(mContext, SynService.class);
				mContext.startService(intent1);
				((Activity) mContext).finish();
				break;
			case MESSAGE_BINDINGANDUPDATE_FAIL:
				String status1 = (String) msg.obj;
				if("1".equals(status1)){
					toastToMessage(mContext.getString(R.string.bind) + mContext.getString(R.string.fail));
				}else{
					// Same lookup as the binding failure, with the prefix mobile_bindandupdate_,
					// e.g. status "2" gives mobile_bindandupdate_2; this case also finishes the
					// screen.
					toastToMessage(mContext.getString(StringUtils.getStringIdx(mContext, "mobile_bindandupdate_" + status1)));
				}
				((Activity) mContext).finish();
				break;
			case MESSAGE_FINDPWD_SUCCESS:
				toastToMessage(R.string.findpwd_success);
				Intent loginActivity = AppUtil.getLoginActIntent(mContext);
				mContext.startActivity(loginActivity);
				break;
			case MESSAGE_FINDPWD_FAIL:
                                if("2".equals(msg.obj)){  //忘记密码，手机号未绑定时，提示未绑定手机号
                                        toastToMessage(R.string.mobile_unbinded);
                                    }else {
                                        toastToMessage(mContext.getString(R.string.findpwd) + mContext.getString(R.string.fail));
                                    }
				break;
			case MESSAGE_UPDPWD_SUCCESS:
				toastToMessage(mContext.getString(R.string.updpwd) + mContext.getString(R.string.success));
				((Activity) mContext).finish();
				break;
			case MESSAGE_UPDPWD_FAIL:
				toastToMessage(mContext.getString(R.string.updpwd) + mContext.getString(R.string.fail));
				break;
			case MESSAGE_ADDLABEL_SUCCESS:
				// The singleton is updated first so updateTag writes the new tag under the
				// username the singleton currently holds.
				AccountData.getInstance().setTag((String) msg.obj);
				dbHelper.updateTag(AccountData.getInstance().getTag(), AccountData.getInstance().getUsername());
				toastToMessage(mContext.getString(R.string.addtag) + mContext.getString(R.string.success));
				((Activity) mContext).finish();
				break;
			case MESSAGE_ADDLABEL_FAIL:
				toastToMessage(mContext.getString(R.string.addtag) + mContext.getString(R.string.fail));
				break;
			case MESSAGE_DELLABEL_SUCCESS:
				// Delete success mirrors add success but leaves the screen open.
				AccountData.getInstance().setTag((String) msg.obj);
				dbHelper.updateTag(AccountData.getInstance().getTag(), AccountData.getInstance().getUsername());
				toastToMessage(mContext.getString(R.string.tag) + mContext.getString(R.string.success));
				break;
			case MESSAGE_DELLABEL_FAIL:
				toastToMessage(mContext.getString(R.string.tag) + mContext.getString(R.string.fail));
				break;
			case MESSAGE_UPLOADPHOTO_SUCCESS:
				toastToMessage(mContext.getString(R.string.bindheadpic) + mContext.getString(R.string.success));
				try{
				//刷新头像
				ArrayList<Object> listeners = new ArrayList<Object>();
				// Listeners are copied into a fresh list before iterating, and each cast and call
				// sits in its own try, so one bad entry does not stop the others from being told
				// to reload the head picture.
				listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_CONTACT_PHOTO_UPLOAD"));
				for (int i = 0; i < listeners.size(); i++) {
					try {
						AccHeadPicUploadListener chatter = (AccHeadPicUploadListener) listeners.get(i);
						if(chatter != null){
							chatter.accHeadPicUpload();
						}
					} catch (Exception e) {
					}
				}
				}catch(Exception e){}
				break;
			case MESSAGE_UPLOADPHOTO_FAIL:
				toastToMessage(mContext.getString(R.string.bindheadpic) + mContext.getString(R.string.fail));
				//加重发按钮
				try{
				// The retry button calls uploadPhoto again with headBM, the bitmap kept from the
				// last upload attempt.
				new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.bindheadpic) + mContext.getString(R.string.fail)).setMessage(R.string.reupload_or_not)
	                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								uploadPhoto(headBM);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

				             public void onClick(DialogInterface arg0, int arg1) {
				            	 arg0.dismiss();
				             }
				        }).show();
				}catch(Exception e){}
				break;
			// Progress codes only change the text of the shared dialog; they neither show nor
			// dismiss it.
			case MEAASGE_UPDATE_PROGRESS0:
				dialog.setMessage(mContext.getResources().getText(R.string.tip_register_loading));
				break;
			case MEAASGE_UPDATE_PROGRESS1:
				dialog.setMessage(mContext.getResources().getText(R.string.tip_send_sms));
				break;
			case MEAASGE_UPDATE_PROGRESS2:
				dialog.setMessage(mContext.getResources().getText(R.string.tip_login_loading));
				break;
			case MEAASGE_UPDATE_PROGRESS_BIND:
				dialog.setMessage(mContext.getResources().getText(R.string.tip_login_binding));
				break;
			case NO_RIGHT_SEND_SMS:
				toastToMessage(R.string.no_right_sendsms);
				break;
			}
			// Runs after every case, including codes the switch does not handle.
			super.handleMessage(msg);
		}
    };
    public AccountController(Context context) {
        super(context);
    }
    /**
     * The next four methods pass straight through to dbHelper and throw if initDatabase has not
     * run.
     */
    public List<AccountDataStruct> findAll(){
    	return dbHelper.findAll();
    }
    public List<AccountDataStruct> findRecentLogin(){
    	return dbHelper.findRecentLogin();
    }
    public void addAccount(AccountData accountData){
    	dbHelper.addAccount(accountData);
    }
    public void modifyLastLogin(String lastLoginTime, String password, String username){
    	dbHelper.modifyLastLogin(lastLoginTime, password, username);
    }
    public void modifyLastLoginAcc(String lastLoginTime, String password, String username){
    	dbHelper.modifyLastLoginAcc(lastLoginTime, password, username);
    }
    /**
   	 * 登录
   	 */
       public void login(final AccountData acc, boolean showDialog,int timeout) {
       		// Login callback: the server status decides how local records and the singleton
       		// change, and the status the listener finally receives may be rewritten here;
       		// exceptions are logged and then onLogined is skipped.
       		NetInterfaceWithUI niUI = new NetInterfaceWithUI(mContext, new NetInterfaceWithUI.NetInterfaceListener() {
   			
   				@Override
   				public void finish(NetInterfaceStatusDataStruct niStatusData) {
   					try{
   						// Without a listener the result is dropped, including the local
   						// bookkeeping below.
   						if(getSyncListener() != null){
							// Status "0": afterLogin records the account and then the background
							// image is refreshed on its own thread.
							if("0".equals(niStatusData.getStatus())){
								afterLogin(niStatusData, acc);
								new Thread(new SyncBgRunnable() ).start();
						    }else if("-1".equals(niStatusData.getStatus())){
						    	List<AccountDataStruct> accList = dbHelper.findRecentLogin();
								boolean exists = false;
								if(accList != null && accList.size() > 0){
									for (Iterator<AccountDataStruct> iterator = accList.iterator(); iterator.hasNext();) {
										AccountDataStruct accTemp = iterator.next();
										if(acc.getUsername().equalsIgnoreCase(accTemp.getUsername()) && acc.getPassword().equals(accTemp.getPassword())){
											exists = true;
											break;
										}
									}
									if(exists){
										acc.setLastLoginTime(DateUtil.getDateTimeString());
										dbHelper.modifyLastLogin(acc.getLastLoginTime(), acc.getPassword(), acc.getUsername());
										// The full account row is found by username, by bound
										// phone, or by national number plus username; e.g.
										// national number 0044 and username 7700123 match a stored
										// bound phone 00447700123.
										accList = dbHelper.findAll();
										if(accList != null && accList.size() > 0){
											for (Iterator<AccountDataStruct> iterator = accList.iterator(); iterator.hasNext();) {
												AccountDataStruct accTemp = iterator.next();
												if(acc.getUsername().equalsIgnoreCase(accTemp.getUsername())
														|| acc.getUsername().equalsIgnoreCase(accTemp.getBindphonenumber())
														|| (acc.getNationalNumber()+acc.getUsername()).equalsIgnoreCase(accTemp.getBindphonenumber())
														){
													accTemp.setLastLoginTime(acc.getLastLoginTime());
													accTemp.setPassword(acc.getPassword());
													AccountData.getInstance().copy(accTemp);
													dbHelper.modifyLastLoginAcc(acc.getLastLoginTime(), acc.getPassword(), acc.getUsername());
													break;
												}
											}
										}
										// A local match is reported to the listener as status "0"
										// and also starts the app refresh, but not the background
										// refresh.
										niStatusData.setStatus("0");
										new Thread(new GetAppRunnable() ).start();
									}else{
										// Stored logins exist but none matches: reported as "1";
										// with no stored logins the status stays "-1".
										niStatusData.setStatus("1");
									}
								}else{
									niStatusData.setStatus("-1");
								}
							}else{
						    	// Any other status clears the current account in the singleton
						    	// before the listener is told.
						    	AccountData.getInstance().clearCurrAcc();
						    }
							getSyncListener().onLogined(niStatusData.getStatus(),
									niStatusData.getMessage(), acc);
	   					}
   					}catch(Exception e){
   						Log.e("com.ralreno.chewutong", e.getMessage(), e);
   					}
   				}
   			});
       		niUI.setShowDialog(showDialog);
       		String username = acc.getUsername();
       		// Digits-only usernames get the national number prefixed unless it is 0086: 0044 with
       		// 7700123 sends 00447700123, 0086 sends the number bare, and a name with letters is
       		// never prefixed. The pattern is compiled on every call.
       		Pattern p = Pattern.compile("^[0-9]+$");
       		Matcher m = p.matcher(username);
       		if(m.matches() && !"0086".equals(acc.getNationalNumber())){
       			username = acc.getNationalNumber()+username;
       		}
       		// The stored timestamp is looked up by the name as typed, not by the prefixed form
       		// sent to the server.
       		niUI.login(username, acc.getPassword(), StringUtils.repNull(dbHelper.findTimestamp(acc.getUsername())),timeout);
       	
       }
       private void sendSms(String destPhone, String message){
   		// Posts the "sending SMS" progress text before anything is sent, so dialog must already
   		// exist.
   		Message message1 = new Message();
		message1.what = MEAASGE_UPDATE_PROGRESS1;
		mUIHandler.sendMessage(message1);
        // get the default sms manager
        SmsManager smsManager = SmsManager.getDefault();
        //  if sms message is too long
        if(message.length() > 70){
            // separate the message to several messages
            ArrayList<String> msgs = smsManager.divideMessage(message);
            for(String msg : msgs) {
                try{
                	smsManager.sendTextMessage(destPhone, null, msg, null, null);
                }catch(SecurityException e){
                	// A SecurityException naming the SEND_SMS permission shows the no-permission
                	// toast and abandons the remaining parts; other SecurityExceptions are ignored
                	// and the loop moves to the next part.
                	if(e.getMessage().indexOf("android.permission.SEND_SMS") >= 0){
                		mUIHandler.obtainMessage(NO_RIGHT_SEND_SMS).sendToTarget();
                		return;
                	}
                }
            }
        }
        else{
        	try{
        		smsManager.sendTextMessage(destPhone, null, message, null, null);
        	}catch(SecurityException e){
        		// Single-part path: same permission check, with nothing left to skip afterwards.
        		if(e.getMessage().indexOf("android.permission.SEND_SMS") >= 0){
            		mUIHandler.obtainMessage(NO_RIGHT_SEND_SMS).sendToTarget();
            	}
        	}
        }
   	}
       /**
        * Keeps the recent-login table keyed by username ignoring case: a matching row first takes
        * acc's new login time and password, is passed to acc.copy, and the row is updated; with no
        * match acc is inserted as a new login.
        */
       public void recordLogin(AccountData acc){
    	//所有的登录信息
		List<AccountDataStruct> accList = dbHelper.findRecentLogin();
		boolean existsLogin = false;
		if(accList != null && accList.size() > 0){
			for (Iterator<AccountDataStruct> iterator = accList.iterator(); iterator.hasNext();) {
				AccountDataStruct accTemp = iterator.next();
				if(acc.getUsername().equalsIgnoreCase(accTemp.getUsername())){
					existsLogin = true;
					accTemp.setLastLoginTime(acc.getLastLoginTime());
					accTemp.setPassword(acc.getPassword());
					acc.copy(accTemp);
					break;
				}
			}
		}
		if(!existsLogin){
			dbHelper.addLogin(acc);
		}else{
			dbHelper.modifyLastLogin(acc.getLastLoginTime(), acc.getPassword(), acc.getUsername());
		}
       }
       private void afterLogin(NetInterfaceStatusDataStruct niStatusData, final AccountData acc){
    	   // Order matters: corpNo and mobile are read with getString, which throws when either is
    	   // missing and skips recordLogin and the rest of this try. recordLogin runs under the
    	   // name the user typed, before the username is replaced by the server's loginNo.
    	   JSONObject result = (JSONObject) niStatusData.getObj();
    	   String corpNo = "";
		   String mobile = "";
		   try {
				corpNo = result.getString("corpNo");
				mobile = result.getString("mobile");
				acc.setBindphonenumber(mobile);
				acc.setCorpNo(corpNo);
				//最近登陆时间
				acc.setLastLoginTime(DateUtil.getDateTimeString());
				//所有的登录信息
				recordLogin(acc);
				String loginNo = "";
				// isNull is true both for a missing key and for a JSON null, and both give an
				// empty username.
				if(result.isNull("loginNo")){
					loginNo = "";
				}else{
					loginNo = result.getString("loginNo");
				}
				acc.setUsername(loginNo);
				// The nickname helper is keyed by the singleton's username as it stands now, which
				// is before acc is copied into it further down.
				if(!result.isNull("mobile")){
					MyApplication.getInstance().mPreferencesMan.setBindPhoneNumber(result.getString("mobile"));
					if(!result.isNull("nickname")){
						NickNameHelper nickNameHelper = new NickNameHelper(AccountData.getInstance().getUsername());
						nickNameHelper.add(result.getString("mobile"), result.getString("nickname"));
					}
				}
			} catch (JSONException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			//所有的账号信息
			List<AccountDataStruct> accList = dbHelper.findAll();
			boolean existsAcc = false;
			if(accList != null && accList.size() > 0){
				for (Iterator<AccountDataStruct> iterator = accList.iterator(); iterator.hasNext();) {
					AccountDataStruct accTemp = iterator.next();
					if(acc.getUsername().equalsIgnoreCase(accTemp.getUsername())){
						existsAcc = true;
						accTemp.setLastLoginTime(acc.getLastLoginTime());
						accTemp.setPassword(acc.getPassword());
						acc.copy(accTemp);
						break;
					}
				}
			}
			if(!existsAcc){
				dbHelper.addAccount(acc);
			}else{
				dbHelper.modifyLastLoginAcc(acc.getLastLoginTime(), acc.getPassword(), acc.getUsername());
			}
			// From here on the singleton reflects this login; later changes to acc below are
			// written to the table but not copied again.
			AccountData.getInstance().copy(acc);
			//绑定手机号
			try {
				// A changed mobile is written to the table; an absent one clears the bound phone
				// and, through clearConstants, wipes this account's organisation, department and
				// member rows and resets its contact sync time to "0".
				if(!result.isNull("mobile")){
					String mobile2 = result.getString("mobile");
					if(!mobile2.equals(acc.getBindphonenumber())){
						acc.setBindphonenumber(mobile2);
						dbHelper.modifyBindPhoneNumber(mobile2, acc.getUsername());
					}
				}else{
					acc.setBindphonenumber("");
					dbHelper.modifyBindPhoneNumber("", acc.getUsername());
					clearConstants();
				}
			} catch (JSONException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			// App refresh runs on its own thread; GetAppRunnable decides whether a day has passed.
			new Thread(new GetAppRunnable() ).start();
       }
       
       private void afterOneLoginQueryMobile_two(NetInterfaceStatusDataStruct niStatusData, final AccountData acc){
    	   JSONObject result = (JSONObject) niStatusData.getObj();
    	   acc.clearCurrAcc();
    	      //最近登陆时间
			acc.setLastLoginTime(DateUtil.getDateTimeString());
    	   try {
			if(result.isNull("username")){
				AccountData.getInstance().setUsername("");
			}else{
				AccountData.getInstance().setUsername(result.getString("username"));
			}
			if(result.isNull("password")){
				AccountData.getInstance().setPassword("");
			}else{
				AccountData.getInstance().setPassword(result.getString("password"));
			}
			//所有的登录信息
			recordLogin(acc);
			if(result.isNull("sessionId")){
				AccountData.getInstance().setSessionId("");
			}else{
				AccountData.getInstance().setSessionId(result.getString("sessionId"));
			}
			if(result.isNull("username")){
				acc.setUsername("");
			}else{
				acc.setUsername(result.getString("username"));
			}
			} catch (JSONException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			//所有的账号信息
			List<AccountDataStruct> accList = dbHelper.findAll();
			boolean existsAcc = false;
			if(accList != null && accList.size() > 0){
				for (Iterator<AccountDataStruct> iterator = accList.iterator(); iterator.hasNext();) {
					AccountDataStruct accTemp = iterator.next();
					if(acc.getUsername().equalsIgnoreCase(accTemp.getUsername())){
						existsAcc = true;
						accTemp.setLastLoginTime(acc.getLastLoginTime());
						accTemp.setPassword(acc.getPassword());
						acc.copy(accTemp);
						break;
					}
				}
			}
			if(!existsAcc){
				dbHelper.addAccount(acc);
			}else{
				dbHelper.modifyLastLoginAcc(acc.getLastLoginTime(), acc.getPassword(), acc.getUsername());
			}
			AccountData.getInstance().copy(acc);
			//个性签名
			try {
				if(!result.isNull("labels")){
					acc.setTag(result.getString("labels"));
					dbHelper.updateTag(acc.getTag(), acc.getUsername());
				}
			} catch (JSONException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			//绑定手机号
			try {
				if(!result.isNull("mobile")){
					String mobile2 = result.getString("mobile");
					if(!mobile2.equals(acc.getBindphonenumber())){
						acc.setBindphonenumber(mobile2);
						dbHelper.modifyBindPhoneNumber(mobile2, acc.getUsername());
					}
				}else{
					clearConstants();
				}
			} catch (JSONException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			new Thread(new GetAppRunnable() ).start();
       }
	//超过一天则刷新应用数据
	class GetAppRunnable implements Runnable{
	    /**
	     * Prepares a Looper so this worker thread can host Handlers created during the refresh;
	     * Looper.loop at the end then blocks the thread processing its queue until that Looper is
	     * quit.
	     */
	    public void run(){
	    	Looper.prepare();
	    	try{
		    	String freshAppTime = MyApplication.getInstance().mPreferencesMan.getFreshAppTime();
				boolean needFresh = false;
				// The stamp uses yyyyMMddHHmmss; a refresh runs when it is empty, unparseable (it
				// is then reset to empty) or older than 86,400,000 ms, e.g. a stamp 25 hours old
				// differs by 90,000,000 ms and triggers one.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				if(StringUtils.isNull(freshAppTime)){
					needFresh = true;
				}else{
					try {
						Date localDate = sdf.parse(freshAppTime);
			        	if((Calendar.getInstance().getTimeInMillis() - localDate.getTime()) > 24 * 60 * 60 * 1000){
			        		needFresh = true;
			        	}
					} catch (Exception e) {
						MyApplication.getInstance().mPreferencesMan.setFreshAppTime("");
						needFresh = true;
					}
				}
				if(needFresh){
					getPersonApp(AccountData.getInstance().getUsername(), AccountData.getInstance().getBindphonenumber(),"","");
					getAppClass(AccountData.getInstance().getUsername(), AccountData.getInstance().getBindphonenumber(),"","");
					// The new stamp is saved only after both fetches return; an exception thrown
					// from getPersonApp skips it, so the next run tries again.
					MyApplication.getInstance().mPreferencesMan.setFreshAppTime(sdf.format(Calendar.getInstance().getTime()));
				}
	    	}catch(Exception e){
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Looper.loop();
	    }
	}
	public synchronized static void getPersonApp(String username, String mobile, String enter_code, String empid){
		// Static synchronized, so it shares the class lock with getAppClass, getAllApp,
		// checkContactsUpdate and syncContacts. Only status "0" changes anything: the user's app
		// rows are deleted and replaced, each tagged with the empId from preferences.
		NetInterfaceStatusDataStruct niStatusData = new NetInterface(MyApplication.getInstance()).getPerApp(enter_code, empid, mobile);
		String status = niStatusData.getStatus();
		MyAppHelper appHelper = new MyAppHelper(username);
		if("0".equals(status)){
			appHelper.delApp();
			ArrayList<PersonAppData> remoteList = (ArrayList)niStatusData.getObj();
			String empidTemp = MyApplication.getInstance().mPreferencesMan.getEmpId();
			for (Iterator<PersonAppData> iterator = remoteList.iterator(); iterator.hasNext();) {
				PersonAppData appRemote = iterator.next();
				appHelper.addApp(appRemote.enter_code, empidTemp, appRemote);
			}
			//广播我的应用更新
			Intent intent = new Intent("ONCON_MYAPP_CHANGEED");
			// The change is announced through a broadcast PendingIntent with the action
			// ONCON_MYAPP_CHANGEED; a failed send is ignored.
			PendingIntent pi  = PendingIntent.getBroadcast(MyApplication.getInstance(),0,intent,0);
			try{
				pi.send();
			}catch(Exception e){}
			//下载应用logo
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			String path;
			
            // Logos go to external storage when writable, otherwise to internal files; with less
            // than 10 MiB (10,485,760 bytes) free the method returns after the table update and
            // broadcast, downloading no logos.
            if(DeviceUtils.isExternalStorageWriteable()){
                path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator
                            +MyApplication.getInstance().getPackageName()+File.separator+"pic"+File.separator+"app"+File.separator;
                if(ReadStorageUtil.readSDcard() < 10 * 1024 * 1024){
                    return;
                }
            }else{
                path = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath()+File.separator
                            +MyApplication.getInstance().getPackageName()+File.separator+"pic"+File.separator+"app"+File.separator;
                if(ReadStorageUtil.readFileSystem() < 10 * 1024 * 1024){
                    return;
                }
            }
			File f = new File(path);
		    if(!f.exists()){
			    f.mkdirs();
		    }
		    DeviceUtils.mkNoMediaFile(MyApplication.getInstance());
			for (int i = 0; i < remoteList.size(); i++) {
				final PersonAppData data = remoteList.get(i);
				String appLogo_url = data.app_logo_url;
				// The file name is app_id, an underscore and the last URL segment, e.g. app_id 42
				// with a URL ending in /img/logo.png gives 42_logo.png; entries without an app_id
				// are skipped.
				String[] appLogo_name = appLogo_url.split("/");
				String appLogo_real_name = appLogo_name[appLogo_name.length -1];
				String appLogo_appid = data.app_id;
				if(!StringUtils.isNull(appLogo_appid)){
					String picName = appLogo_appid+"_"+appLogo_real_name;
					final String picPath = path+picName;
					//如果文件不存在就下载
					File picFile = new File(picPath);
					if(!picFile.exists()){
						// Only missing logos are requested; the callback runs later, possibly
						// after this method has returned, and writes nothing when the drawable is
						// null.
						imageLoader.loadDrawable(appLogo_url, i, new AsyncImageLoader.ImageCallback() {
		                    @Override
		                    public void imageLoaded(Drawable imageDrawable, int id, String imageUrl) {
		                    	if(imageDrawable != null){
				                	try {
										ImageThumbUtil.getInstance().writeImageToLocal(picPath, ImageThumbUtil.getInstance().drawableToBitmap(imageDrawable));
									} catch (IOException e) {
										Log.e("com.ralreno.chewutong", e.getMessage(), e);
									}
				                }
		                    }
						});
					}
				}
			}
		}
	}
	//获取应用所属类别
	private static synchronized void getAppClass(String username, String mobile, String enter_code, String empid) {
		// All classes are stored before any app list is fetched; then each class's level-1 list,
		// and finally the recommend and priority lists, which are fetched even when there are no
		// classes. The nested synchronized calls reenter the lock this thread already holds.
		try{
			NetInterfaceStatusDataStruct niStatusData = new NetInterface(MyApplication.getInstance()).getAppClass();
			String status = niStatusData.getStatus();
			AllAppHelper appHelper = new AllAppHelper(username);
			if("0".equals(status)){
				appHelper.delAppClass();
				List<AppClassData> appClasses = (List<AppClassData>)niStatusData.getObj();
				if(appClasses != null && appClasses.size() > 0){
					for (Iterator<AppClassData> iterator = appClasses.iterator(); iterator
							.hasNext();) {
						AppClassData appClassData = iterator.next();
						appHelper.addAppClass(appClassData);
					}
					for (Iterator<AppClassData> iterator = appClasses.iterator(); iterator
							.hasNext();) {
						AppClassData appClassData = iterator.next();
						getAllApp(username, mobile, enter_code, empid, appClassData.name, "1", "");
					}
				}
				getAllApp(username, mobile, enter_code, empid, "", "", "recommend");
				getAllApp(username, mobile, enter_code, empid, "", "", "priority");
			}
		}catch(Exception e){
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}
	
	//获取应用所属类别下的应用列表
	private static synchronized void getAllApp(String username, String mobile, String enter_code,
			String empid, String classname, String classlevel, String sortfields) {
		try{
			// Each list is stored under its (classname, classlevel, sortfields) key; only that
			// key's rows are replaced on status "0", and on any other status or an exception the
			// old rows stay.
			NetInterfaceStatusDataStruct niStatusData = new NetInterface(MyApplication.getInstance()).getAllApp(enter_code, empid,  mobile, classname, classlevel, sortfields, 0, 10);
			String status = niStatusData.getStatus();
			AllAppHelper appHelper = new AllAppHelper(username);
			if("0".equals(status)){
				appHelper.delApp(classname, classlevel, sortfields);
				List<PersonAppData> apps = (List<PersonAppData>)niStatusData.getObj();
				if(apps != null && apps.size() > 0){
					for (Iterator<PersonAppData> iterator = apps.iterator(); iterator.hasNext();) {
						PersonAppData personAppData = iterator.next();
						appHelper.addApp(classname, classlevel, sortfields, personAppData);
					}
				}
			}
		}catch(Exception e){
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}
	class SyncBgRunnable implements Runnable{
		public SyncBgRunnable(){
		}
		public void run(){
			syncBg();
		}
	}
	/**
	 * Runs on a worker thread started after login, since it downloads.
	 */
	public void syncBg(){
		//当前的背景图片文件
		String currentBgFileName = MyApplication.getInstance().mPreferencesMan.getBgFileName();
		//本地背景文件
		File bgDir = getLocalBgDir();
		File[] bgFiles = bgDir.listFiles();
		// Cleanup only happens when a current name is set and at least two files exist; every
		// other file is deleted, compared ignoring case, so with a.jpg and b.jpg and current name
		// A.JPG only b.jpg goes.
		if(!StringUtils.isNull(currentBgFileName)){
			if(bgFiles != null && bgFiles.length >= 2){
				for (int i = 0; i < bgFiles.length; i++) {
					File bgFileTemp = bgFiles[i];
					if(!currentBgFileName.equalsIgnoreCase(bgFileTemp.getName())){
						bgFileTemp.delete();
					}
				}
			}
		}
		//下一个背景
		NetInterface ni = new NetInterface(mContext);
		// The server returns the next background URL for the bound phone; an empty result leaves
		// the current image in place.
		String url = ni.backGround_Get(StringUtils.repNull(AccountData.getInstance().getBindphonenumber()));
		//文件
		if(!StringUtils.isNull(url)){
			// A file already present under the URL's last segment is not downloaded again and does
			// not become the current name; only a successful new download does.
			File newBgFile = getLocalBgFile(url);
			if(!newBgFile.exists()){
				boolean result = HttpDownload.downLoad(url, newBgFile.getAbsolutePath(), 0,new BasicNameValuePair("",""));
				if(result){
					MyApplication.getInstance().mPreferencesMan.setBgFileName(newBgFile.getName());
				}
			}
		}
	}
	/**
	 * Carries the account and flag so syncHeadPic can run on another thread.
	 */
	class SyncHeadPicRunnable implements Runnable{
		private AccountData acc;
		private String flag;
		public SyncHeadPicRunnable(final AccountData acc, String flag){
			this.acc = acc;
			this.flag = flag;
		}
		public void run(){
			syncHeadPic(acc, flag);
		}
	}
	public void syncHeadPic(final AccountData acc, String flag){
		NetInterface ni = new NetInterface(mContext);
		// Uses the singleton's session id even when acc is a different account object.
		JSONObject result = ni.downloadPic(acc.getUsername(), flag, AccountData.getInstance().getSessionId());
		FileOutputStream fos = null;
		try {
			// Only status "0" writes anything; a null result throws, and that is logged by the
			// general catch below.
			if("0".equalsIgnoreCase(result.getString("status"))){
				// photo_type picks the file suffix; any existing file of that name is removed
				// first so the decoded bytes replace it entirely.
				File file = getLocalHeadPicFile(acc.getUsername(), result.getString("photo_type"));
				if(file.exists()){
					file.delete();
				}
				fos = new FileOutputStream(file);
				fos.write(Base64.decode(result.getString("photo_content")));
				fos.flush();
				// The timestamp is saved only after the bytes were written, so a failed write
				// leaves the old timestamp; login sends this stored value back to the server.
				dbHelper.modifyTimeStamp(result.getString("timestamp"), acc.getUsername());
				AccountData.getInstance().setTimestamp(result.getString("timestamp"));
				
				//刷新头像
				try{
				// Same listener notification as the upload success case, so open views reload the
				// head picture.
				ArrayList<Object> listeners = new ArrayList<Object>();
				listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_CONTACT_PHOTO_UPLOAD"));
				for (int i = 0; i < listeners.size(); i++) {
					try {
						AccHeadPicUploadListener chatter = (AccHeadPicUploadListener) listeners.get(i);
						if(chatter != null){
							chatter.accHeadPicUpload();
						}
					} catch (Exception e) {
					}
				}
				}catch(Exception e){}
			}
		} catch (JSONException e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} catch (FileNotFoundException e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}finally{
			// The stream is closed on every path, including after a decode or write failure.
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
			}
		}
	}
	public static synchronized void checkContactsUpdate(Context context, SyncListener syncListener, boolean isNeedAlert){
			//查询每台服务器，取上次同步后的时间，问有无更新
			JSONObject resultTemp = new JSONObject();
			try{
				// The alert screen opened here is closed by the ONCON_NOTI_DIALOG broadcast in
				// finally, which is sent even if the checks throw.
				if(isNeedAlert){
					Intent intent3 = new Intent(context, AlertActivity.class);
					intent3.putExtra("msg", "正在检查通讯录更新");
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent3);
				}
				resultTemp.put("status", "1");
				NetInterface ni = new NetInterface(context);
				JSONObject json_servers = ni.query_server(AccountData.getInstance().getBindphonenumber());
				if(json_servers != null){
					if(!json_servers.isNull("serverlist")){
						JSONArray servers = json_servers.getJSONArray("serverlist");
						// Servers are collected as map keys, so the same contact_server listed
						// twice is queried once.
						Map<String, String> urlMap = new HashMap<String, String>();
						for (int i = 0; i < servers.length(); i++) {
							JSONObject server = servers.getJSONObject(i);
							urlMap.put(server.getString("contact_server"), "1");
						}
						Set<String> urlSet = urlMap.keySet();
						Iterator<String> urlIt = urlSet.iterator();
						while(urlIt.hasNext()){
							String url = urlIt.next();
							String lasttimeTemp = "0";
							if(!StringUtils.isNull(AccountData.getInstance().getLasttime())){
								// Stored lasttime has the form server~time joined by "|"; the
								// first segment containing the URL as a substring supplies the
								// time, e.g. "srvA~100|srvB~200" gives 200 for srvB, and servers
								// with no segment use "0".
								String[] lasttimes = AccountData.getInstance().getLasttime().split("\\|");
								for (int i = 0; i < lasttimes.length; i++) {
									if(lasttimes[i].indexOf(url) >= 0){
										lasttimeTemp = lasttimes[i].split("~")[1];
										break;
									}
								}
							}
							JSONObject result = ni.syncContact(url, AccountData.getInstance().getBindphonenumber(), 
									MD5.bytes2hex(MD5.md5(AccountData.getInstance().getPassword().getBytes())), lasttimeTemp);
							if(result != null && !result.isNull("status") && "0".equals(result.getString("status"))){
								resultTemp.put("status", "0");
								if(!result.isNull("nowtime")){
									// nowtime is rebuilt in the same server~time|server~time form
									// that is read back above on the next check.
									String curr = url+"~"+result.getString("nowtime");
									if(resultTemp.isNull("nowtime")){
										resultTemp.put("nowtime", curr);
									}else{
										resultTemp.put("nowtime", resultTemp.getString("nowtime") +"|"+curr);
									}
								}
								if(!result.isNull("sendnum")){
									if(resultTemp.isNull("sendnum")){
										resultTemp.put("sendnum", result.getString("sendnum"));
									}else{
										// sendnum and filesize are summed as integers and stored
										// back as strings; filedir values are joined with "|", the
										// separator syncContacts splits on.
										int curr = resultTemp.getInt("sendnum") + result.getInt("sendnum");
										resultTemp.put("sendnum", curr+"");
									}
									// A server reporting sendnum 0 or less saves the nowtime
									// gathered so far: first server sendnum 3 time 500, second
									// sendnum 0 time 600, gives sendnum "3" and stores
									// srv1~500|srv2~600.
									if(result.getInt("sendnum") <= 0){
										AccountData.getInstance().setLasttime(resultTemp.getString("nowtime"));
										AccountHelper accHelpe2 = new AccountHelper();
										accHelpe2.modifyLastTime(resultTemp.getString("nowtime"), AccountData.getInstance().getUsername());
									}
								}
								if(!result.isNull("filesize")){
									if(resultTemp.isNull("filesize")){
										resultTemp.put("filesize", result.getString("filesize"));
									}else{
										int curr = resultTemp.getInt("filesize") + result.getInt("filesize");
										resultTemp.put("filesize", curr+"");
									}
								}
								if(!result.isNull("filedir")){
									if(resultTemp.isNull("filedir")){
										resultTemp.put("filedir", result.getString("filedir"));
									}else{
										resultTemp.put("filedir", resultTemp.getString("filedir")+"|"+result.getString("filedir"));
									}
								}
							}else if(result != null && !result.isNull("status") && "5".equals(result.getString("status"))){
								//清空
								MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
		            			memberHelper.delAllContacts();
		            			AccountData.getInstance().setLasttime("0");
		            			AccountHelper accHelpe2 = new AccountHelper();
		        				accHelpe2.modifyLastTime("0", AccountData.getInstance().getUsername());
							}
						}
					}
				}
			}catch(Exception e){
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}finally{
				if(isNeedAlert){
					Intent intent2 = new Intent("ONCON_NOTI_DIALOG");
        			context.sendBroadcast(intent2);
				}
			}
		String status;
		try {
			// With status "0", the nowtime, sendnum, filesize and filedir keys must all be
			// present, since a missing one throws here and the listener is not called.
			status = resultTemp.getString("status");
			String sendnum = "";
			String filesize = "";
			String filedir = "";
			if("0".equals(status)){
				// Kept in the static field for syncContacts to store once the download succeeds.
				lasttime = resultTemp.getString("nowtime");
				sendnum = resultTemp.getString("sendnum");
				filesize = resultTemp.getString("filesize");
				filedir = resultTemp.getString("filedir");
			}
			if(syncListener != null){
				// With any status other than "0" the listener receives empty strings for the three
				// values.
				syncListener.onCheckContactsed(status, sendnum, filesize, filedir);
			}
		} catch (JSONException e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		
	}
	/**
	 * Written by checkContactsUpdate and read by syncContacts; holds the value from the most
	 * recent successful check.
	 */
	private static String lasttime;
	/**
	 * url is the "|"-joined filedir list from the last check. An empty url only stores the checked
	 * time, with no download, notification or app refresh.
	 */
	public static synchronized void syncContacts(Context context, String username, String url, boolean isNeedAlert){
		boolean needSyn = false;
		AccountHelper dbHelper = new AccountHelper();
		if(StringUtils.isNull(url)){
			dbHelper.modifyLastTime(lasttime, username);
			AccountData.getInstance().setLasttime(lasttime);
		}else{
			String msg = context.getString(R.string.fail_syn_contacts);
			try{
    			if(isNeedAlert){
    				Intent intent3 = new Intent(context, AlertActivity.class);
					intent3.putExtra("msg", context.getString(R.string.sync_contacts));
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent3);
    			}
    			//下载各域
    			String[] urls = null;
    			if(!StringUtils.isNull(url)){
					urls = url.split("\\|");
				}
    			if(urls != null && urls.length > 0){
    				needSyn = true;
    				startNotification(context, context.getString(R.string.start_syn_contacts));
	    			boolean result = false;
	    			Map<String, List<Object>> synDatas = new HashMap<String, List<Object>>();
	    			for (String urlTemp : urls) {
	    				// An existing local file's length is passed as the range, so an earlier
	    				// partial download is continued rather than restarted.
	    				File file = getLocalFile(context, urlTemp);
	    				long range = 0;
	    				if(file.exists()){
	    					range = file.length();
	    				}
	    				result = HttpDownload.downLoad(urlTemp, file.getAbsolutePath(), range, new BasicNameValuePair("",""));
	    				if(result){
	    					result = dealContactsFile(file, synDatas);
	    				}
	    				// The first failed download or parse stops the loop and leaves result
	    				// false, so nothing is written to the database.
	    				if(!result){
	    					break;
	    				}
					}
	    			//入库
	    			if(result && synDatas.size() > 0){
	    				//如果首次同步
	    				if("0".equals(AccountData.getInstance().getLasttime())){
	    					clearConstants();
	    				}
	    				//入库
	    				result = MemberHelper.synDatas(DatabaseMan.getInstance().getDB(AccountData.getInstance().getUsername()), synDatas, lasttime);
					}
	    			// The checked time is stored only when every file succeeded; parsed files with
	    			// no records still count as success.
	    			if(result){
	    				dbHelper.modifyLastTime(lasttime, username);
						AccountData.getInstance().setLasttime(lasttime);
	    				msg = context.getString(R.string.stop_syn_contacts);
	    			}
					synDatas.clear();
				}
    		}finally{
    			try {
					// The three-second sleep runs on the calling thread while holding the class
					// lock, so this must not be called from the UI thread.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
    			// The result notification is only posted when a download was attempted.
    			if(needSyn){
    				startNotification(context, msg);
    			}
    			if(isNeedAlert){
    				Intent intent2 = new Intent("ONCON_NOTI_DIALOG");
        			context.sendBroadcast(intent2);
    			}
    		}
			//获取我的应用
			new Thread(){
				public void run(){
					Looper.prepare();
					getPersonApp(AccountData.getInstance().getUsername(), AccountData.getInstance().getBindphonenumber(), "","");
					Looper.loop();
				}
			}.start();
		}
	}
	
	public void addLabel(final String label_content){
		String newCurrTag;
		// Tags are stored as one string joined by newlines; the new one is appended to the current
		// set.
		if(StringUtils.length(label_content) <= 0){
			toastToMessage(mContext.getString(R.string.please_enter) + mContext.getString(R.string.tag));
			return;
		}
		if(StringUtils.isNull(AccountData.getInstance().getTag())){
			newCurrTag = label_content;
		}else{
			newCurrTag = AccountData.getInstance().getTag() +"\n"+ label_content;
		}
		// The combined string, not just the new tag, must stay within 256 as measured by
		// StringUtils.length; over that, nothing is sent.
		if(StringUtils.length(newCurrTag)> 256){
			toastToMessage(mContext.getString(R.string.tag) + mContext.getString(R.string.str_length_not_more_than, "256"));
			return;
		}
		final String tag = newCurrTag;
		NetInterfaceWithUI niUI = new NetInterfaceWithUI(mContext, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct niStatusData) {
				if("0".equals(niStatusData.getStatus())){
					Message message = new Message();
					message.what = MESSAGE_ADDLABEL_SUCCESS;
					message.obj = tag;
					mUIHandler.sendMessage(message);
		      	}else{
		      		Message message = new Message();
		      		message.what = MESSAGE_ADDLABEL_FAIL;
	    			message.obj = niStatusData.getStatus();
		      		mUIHandler.sendMessage(message);
		      	}
			}
		});
		// The whole new tag string replaces the server copy; the handler stores it locally only on
		// success.
		niUI.addLable(AccountData.getInstance().getUsername(), tag, AccountData.getInstance().getSessionId());
	}
	
	public void delLabel(final String label_content){
		String newCurrAccTag = "";
		// Drops every entry equal to label_content ignoring case, and every empty entry, so
		// duplicates all go at once.
		String[] tags = AccountData.getInstance().getTag().split("\n");
		for (int i = 0; i < tags.length; i++) {
			if(StringUtils.isNull(tags[i]) || tags[i].equalsIgnoreCase(label_content)){
				continue;
			}
			newCurrAccTag += tags[i];
			if(i != tags.length -1){
				newCurrAccTag += "\n";
			}
		}
		// A newline is added after each kept entry except the last index, so removing the last
		// entry leaves one trailing newline: "a\nb" minus b gives "a\n", trimmed here to "a".
		if(newCurrAccTag.endsWith("\n")){
			newCurrAccTag = newCurrAccTag.substring(0, newCurrAccTag.lastIndexOf("\n"));
		}
		final String tag = newCurrAccTag;
		NetInterfaceWithUI niUI = new NetInterfaceWithUI(mContext, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct niStatusData) {
				if("0".equals(niStatusData.getStatus())){
					Message message = new Message();
					message.what = MESSAGE_DELLABEL_SUCCESS;
					message.obj = tag;
					mUIHandler.sendMessage(message);
		      	}else{
		      		Message message = new Message();
		      		message.what = MESSAGE_DELLABEL_FAIL;
	    			message.obj = niStatusData.getStatus();
		      		mUIHandler.sendMessage(message);
		      	}
			}
		});
		// Deletion goes through the same addLable call with the reduced string, which replaces the
		// server copy.
		niUI.addLable(AccountData.getInstance().getUsername(), tag, AccountData.getInstance().getSessionId());
	}
	/**
	 * The most recent bitmap given to uploadPhoto; the callback and the retry dialog read it when
	 * they run, so a later call changes what they use.
	 */
	private Bitmap headBM;
	public void uploadPhoto(Bitmap bm) {
		String bContent = "";
		headBM = bm;
		// A null or recycled bitmap sends empty content instead of PNG bytes.
		if(bm != null){
			if(!bm.isRecycled()){
				ByteArrayOutputStream  baos  =   new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos); 
				byte[]   b   =   baos.toByteArray();
				bContent = com.ralreno.core.util.Base64.encode(b);
			}
		}
		NetInterfaceWithUI niUI = new NetInterfaceWithUI(mContext, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct niStatusData) {
				if("0".equals(niStatusData.getStatus())){
					try {
						// On success the local head/<username>.png is rewritten from headBM, or
						// deleted when there is no usable bitmap, and then the head bitmap for the
						// bound phone is reloaded.
						File headPic = getLocalHeadPicFile(AccountData.getInstance().getUsername(), ".png");
						if(headBM != null && !headBM.isRecycled()){
							ImageThumbUtil.getInstance().writeImageToLocal(headPic.getAbsolutePath(), headBM);
						}else{
							if(headPic.exists()){
								headPic.delete();
							}
						}
						if(!StringUtils.isNull(AccountData.getInstance().getBindphonenumber())){
							HeadBitmapData.getInstance().loadHeadBitmap(AccountData.getInstance().getBindphonenumber(), true, new HeadBitmapData.LoadHeadBitmapCallback() {
								
								@Override
								public void headBitmapLoaded(String mobile, Bitmap headBitmap) {
								}
							});
						}
					} catch (IOException e) {
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
					// An IOException while saving locally is only logged; the success message is
					// still posted.
					Message message = new Message();
					message.what = MESSAGE_UPLOADPHOTO_SUCCESS;
					mUIHandler.sendMessage(message);
		      	}else{
		      		Message message = new Message();
					message.what = MESSAGE_UPLOADPHOTO_FAIL;
		      		mUIHandler.sendMessage(message);
		      	}
			}
		});
		niUI.uploadPhoto(AccountData.getInstance().getUsername(), "png", bContent);
	}
	/**
	 * Posts an auto-cancelling status-bar notification whose title and text are both the message.
	 */
	public static void startNotification(Context context, String notificationMsg){
		Intent intent = new Intent();
		intent.putExtra("ALERTTYPE", "notification");
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

		Notification notification = new Notification(R.drawable.im_online, notificationMsg, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		notification.setLatestEventInfo(context,notificationMsg, notificationMsg, pendingIntent);
		// The fixed id 1000 makes each call replace the previous notification instead of adding
		// another.
		notificationManager.notify(1000, notification);
	}
	//通讯录更新文件的本地路径
	private static File getLocalFile(Context context, String url){
		// The local name is the URL's last segment under files/upddata, e.g. a URL ending in
		// /d1.txt maps to upddata/d1.txt.
		String localPath = context.getFilesDir().getAbsolutePath()+File.separator+"upddata"+File.separator+url.substring(url.lastIndexOf("/")+1);
		File file = new File(localPath);
		return file;
	}
	public File getLocalBgDir(){
		// Creates the pic directory on first use, so listFiles in syncBg has a directory to read.
		String localPath = mContext.getFilesDir().getAbsolutePath()+File.separator+"pic"+File.separator;
		File file = new File(localPath);
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	private File getLocalBgFile(String url){
		// Same pic directory as getLocalBgDir, so syncBg's cleanup sees downloaded backgrounds by
		// these names.
		String localPath = mContext.getFilesDir().getAbsolutePath()+File.separator+"pic"+File.separator+url.substring(url.lastIndexOf("/")+1);
		File file = new File(localPath);
		return file;
	}
	public static File getLocalHeadPicFile(String username, String photo_type){
		// photo_type "2" gives .bmp and "3" gives .jpg; "1" and any other value, including the
		// ".png" that uploadPhoto passes, give .png, e.g. alice with "3" maps to head/alice.jpg.
		String suffix = ".png";
		if("1".equals(photo_type)){
			suffix = ".png";
		}else if("2".equals(photo_type)){
			suffix = ".bmp";
		}else if("3".equals(photo_type)){
			suffix = ".jpg";
		}
		//判断目录是否存在
		String localPath = MyApplication.getInstance().getFilesDir().getAbsolutePath()+File.separator+"head"+File.separator;
		File file = new File(localPath);
		if(!file.exists()){
			file.mkdirs();
		}
		localPath = MyApplication.getInstance().getFilesDir().getAbsolutePath()+File.separator+"head"+File.separator+username+suffix;
		file = new File(localPath);
		return file;
	}
	
	/**type：0组织，1部门，2成员*/
	private static boolean dealContactsFile(File file, Map<String, List<Object>> synDatas){
		BufferedReader br = null;
		boolean result = false;
		try{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			String line = "";
			while((line = br.readLine()) != null){
				// Blank lines and lines of one character are skipped without affecting the result.
				if(line.trim().length() <= 1){
					continue;
				}
				JSONObject datas = null;
				try {
					// Text before the first "{" is dropped; a line with no "{" throws here and
					// fails the whole file.
					line = line.substring(line.indexOf("{"));//去除掉“{”之前的内容
					datas = ResJSONUtils.getJsonObjectBystr(line);
					// Records of another type, or with an op other than a, m or d, are parsed but
					// not stored, and still count as success.
					String tag = datas.getString("type");
					if("0".equals(tag)){//组织
						Orgnization orgnization = new Orgnization();
						orgnization.setEnter_code((String) datas.get("enter_code"));
						orgnization.setEnter_name(datas.has("enter_name")? (String)datas.get("enter_name"):"");
						orgnization.setReal_name(datas.has("real_name")? (String)datas.get("real_name"): null);
						orgnization.setAdditional(datas.has("additional")? (String)datas.get("additional"): null);
						String op = (String) datas.get("op");
						if("a".equals(op)){
							List<Object> synDatasList = synDatas.get("1");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("1", synDatasList);
							}
							synDatasList.add(orgnization);
						}else if("m".equals(op)){
							List<Object> synDatasList = synDatas.get("2");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("2", synDatasList);
							}
							synDatasList.add(orgnization);
						}else if("d".equals(op)){
							List<Object> synDatasList = synDatas.get("3");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("3", synDatasList);
							}
							synDatasList.add(orgnization);
						}
					}else if("1".equals(tag)){//部门
						DepartmentData department = new DepartmentData();
						department.setEnter_code((String) datas.get("enter_code"));
						department.setDeptid((String) datas.get("deptid"));
						department.setDeptab(datas.isNull("deptab")? "":(String) datas.get("deptab"));
						department.setDeptname((String) datas.get("deptname"));
						department.setParentid((String) datas.get("parentid"));
						department.setDeptseq((String) datas.get("deptseq"));
						department.setOp((String) datas.get("op"));
						String op = (String) datas.get("op");
						if("a".equals(op)){
							List<Object> synDatasList = synDatas.get("4");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("4", synDatasList);
							}
							synDatasList.add(department);
						}else if("m".equals(op)){
							List<Object> synDatasList = synDatas.get("5");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("5", synDatasList);
							}
							synDatasList.add(department);
						}else if("d".equals(op)){
							List<Object> synDatasList = synDatas.get("6");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("6", synDatasList);
							}
							synDatasList.add(department);
						}
					}else if("2".equals(tag)){//员工
						MemberData member = new MemberData();
						member.setEnter_code((String) datas.get("enter_code"));
						member.setEmpid((String) datas.get("empid"));
						// A member's department id is read from its parentid field.
						member.setDeptid((String) datas.get("parentid"));
						member.setName((String) datas.get("name"));
						member.setSex(datas.isNull("sex")? "":(String) datas.get("sex"));
						member.setPosition(datas.isNull("position")? "":(String) datas.get("position"));
						member.setEnterid(datas.isNull("enterid")? "":(String) datas.get("enterid"));
						member.setMobile(datas.isNull("mobile")? "":(String) datas.get("mobile"));
						member.setEmail(datas.isNull("email")? "":(String) datas.get("email"));
						if(datas.has("empseq")){
							member.setEmpseq((String) datas.get("empseq"));
						}
						member.setOp((String) datas.get("op"));
						String op = (String) datas.get("op");
						if("a".equals(op)){
							List<Object> synDatasList = synDatas.get("7");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("7", synDatasList);
							}
							synDatasList.add(member);
						}else if("m".equals(op)){
							List<Object> synDatasList = synDatas.get("8");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("8", synDatasList);
							}
							synDatasList.add(member);
						}else if("d".equals(op)){
							List<Object> synDatasList = synDatas.get("9");
							if(synDatasList == null){
								synDatasList = new ArrayList<Object>();
								synDatas.put("9", synDatasList);
							}
							synDatasList.add(member);
						}
					}
					result = true;
				} catch (Exception e) {
					Log.e("com.ralreno.chewutong", "line:" +line, e);
					result = false;
					break;
				}
			}
		}catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}finally{
			try {
				if(br != null){
					br.close();
				}
				// Deleting here means a file that failed to parse is downloaded afresh, with range
				// 0, on the next sync.
				file.delete();
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}
		return result;
	}
	
	/**
	 * onLogined receives the status after login's rewriting; onCheckContactsed receives the totals
	 * gathered from all servers.
	 */
	public interface SyncListener{
		void onLogined(String status, String message, AccountData acc);
		void onCheckContactsed(String status, String sendnum, String filesize, String filedir);
	}
	public SyncListener getSyncListener() {
		return syncListener;
	}

	public void setSyncListener(SyncListener syncListener) {
		this.syncListener = syncListener;
	}

	@Override
	public void initDatabase() {
		// The only assignment of dbHelper.
		dbHelper = new AccountHelper();
	}
	/** 清空所有与账号相关的数据 */
	private static void clearConstants(){
		// All deletes use the singleton's current username, so the account must be copied into
		// AccountData before this runs. Resetting lasttime to "0" makes the next check query every
		// server from the start and the next sync treat itself as first.
		OrgHelper orgDB = new OrgHelper(AccountData.getInstance().getUsername());
		orgDB.delAll();
		DepartmentHelper departmentDB = new DepartmentHelper(AccountData.getInstance().getUsername());
		departmentDB.delAll();
		MemberHelper memberDB = new MemberHelper(AccountData.getInstance().getUsername());
		memberDB.delAll();
		//清空通讯录更新时间
		AccountHelper accHelpe2 = new AccountHelper();
		accHelpe2.modifyLastTime("0", AccountData.getInstance().getUsername());
		AccountData.getInstance().setLasttime("0");
	}

	@Override
	public void onDestroy() {
	}
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
