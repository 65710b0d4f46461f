/*
 * Runs network requests on a background thread while an optional progress dialog is shown, then
 * hands the outcome to a listener. Each public request method wraps one call on a shared
 * NetInterface in a HandleInterface and passes it to showProgressDialog. That method shows the
 * dialog, starts a new thread and normalizes the result before calling the listener. A null result
 * is replaced by one with status "1", and a non-blank status is also posted to mHandler.
 * Cancelling the dialog closes the shared NetInterface and notifies an optional OnCancelListener.
 */
package com.ralreno.oncon.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.net.bean.SignReq;
import com.ralreno.oncon.widget.InfoProgressDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The constructor registers this object as the dialog's own cancel listener, so onCancel below
 * runs when the progress dialog is cancelled.
 */
public class NetInterfaceWithUI implements DialogInterface.OnCancelListener {
	public static final int REGISTER = 1;
	public static final int LOGIN = 2;
	
	private Context context;
	private InfoProgressDialog dialog;
	/**
	 * Created when the instance is built, so the no-argument Handler binds to the Looper of the
	 * constructing thread; build this object on a thread that has one, such as the main thread.
	 */
	private UIHandler mHandler = new UIHandler();
	/**
	 * Written by setShowDialog(boolean,int) and reset to 0 at the start of every request in
	 * showProgressDialog.
	 */
	private int lable;
	/**
	 * Read once per request when showProgressDialog starts; changing it while a request runs does
	 * not change whether that request shows or dismisses the dialog.
	 */
	private boolean showDialog = true;
	private NetInterfaceListener mNetInterfaceListener;
	private OnCancelListener mOnCancelListener;
	
	/**
	 * Receives each non-blank status string as Message.obj; handleMessage only defers to Handler,
	 * so posting the status triggers nothing further here.
	 */
	private class UIHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	/**
	 * One instance serves every request made through this wrapper, and onCancel closes it
	 * whichever request is running.
	 */
	private NetInterface netInterface;
	public NetInterfaceWithUI(Context _context,NetInterfaceListener _listener) {
		context = _context;
		mNetInterfaceListener = _listener;
		netInterface = new NetInterface(_context);
		// The dialog is built once and reused; the text set here is replaced with
		// tip_login_loading each time showProgressDialog runs.
		dialog = new InfoProgressDialog(context, R.style.NormalProgressDialog);
		dialog.setMessage(_context.getString(R.string.tip_network_loading));
		dialog.setOnCancelListener(this);
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean _showDialog) {
		this.showDialog = _showDialog;
	}
	
	public void setShowDialog(boolean _showDialog,int _lable) {
		this.showDialog = _showDialog;
		lable = _lable;
	}
	/**
	 * 车务登录
	 * @param username
	 * @param password
	 * @param time 未使用
	 * @param timeout 不超过5000时直接返回失败状态"-1"
	 */
	public void login(final String username, final String password, String time, final int timeout){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
			
				NetInterfaceStatusDataStruct nsds = new NetInterfaceStatusDataStruct();
				// Requests with a timeout of 5000 or less never reach the network: 5000 yields
				// "-1", while 5001 calls loginCar.
				if(timeout <= 5000){
					nsds.setStatus("-1");
				}else{
					JSONObject result = netInterface.loginCar(username,password);
					try{
						// A null response, a missing or JSON-null "status" or an exception from
						// getString all map to "-1"; on success the whole JSON object goes in obj
						// for the listener.
						if ((result != null) && (!result.isNull("status"))) {
							nsds.setStatus(result.getString("status"));
							nsds.setObj(result);
						} else {
							nsds.setStatus("-1");
						}
					}catch(Exception e){
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
						nsds.setStatus("-1");
					}
				}
				return nsds;
			}
		});
	}
	
	
	
	/**
	 * 添加标签，接口无返回时状态为"1"
	 * @param username
	 * @param label_content
	 * @param sessionId
	 */
	public void addLable(final String username, final String label_content , final String sessionId){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
			
				// The raw string returned by addLabel becomes the status itself, so any non-empty
				// reply reaches the listener unchanged.
				String result = netInterface.addLabel(username,label_content,sessionId);
				NetInterfaceStatusDataStruct nsds = new NetInterfaceStatusDataStruct();
				if(StringUtils.isNull(result)){
					result = "1";
				}
				nsds.setStatus(result);
				return nsds;
			}
		});
	}
	
	/**
	 * 上传图片
	 * @param username
	 * @param photo_type
	 * @param photo_content
	 */
	public void uploadPhoto(final String username, final String photo_type, final String photo_content){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
			
				JSONObject result = netInterface.uploadPhoto(username,photo_type,photo_content);
				NetInterfaceStatusDataStruct nsds = new NetInterfaceStatusDataStruct();
				try{
					// Unlike login, failure here is reported as status "1", the same value
					// showProgressDialog substitutes for a null result.
					if((result != null) && (!result.isNull("status"))){
						nsds.setStatus(result.getString("status"));
						nsds.setObj(result);
					}else{
						nsds.setStatus("1");
					}
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
					nsds.setStatus("1");
				}
				return nsds;
			}
		});
	}
	
	/**
	 * 车务签到
	 * @param url 服务器地址
	 * @param req 请求包
	 * @param is_ralreno
	 * @param key
	 */
	public void sign(final String url, final SignReq req, final boolean is_ralreno, final String key) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
			
				// Passed through as returned; if sign returns null, showProgressDialog supplies a
				// result with status "1".
				NetInterfaceStatusDataStruct nsds = netInterface.sign(url,req,is_ralreno,key);
				return nsds;
			}
		});


	}
	
	public void getPerApp(final String enter_code,final String empid,final String mobile){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				
				NetInterfaceStatusDataStruct nsds = netInterface.getPerApp(enter_code,empid,mobile);
				return nsds;
			}
		});
	}
	
	public void getFaceFile(final String mobile,final String class_name){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				// Stays null when the face file string is empty, which showProgressDialog turns
				// into status "1".
				NetInterfaceStatusDataStruct nsds =null;
				String string =netInterface.getFaceFileString(mobile);
			
				if(!StringUtils.isNull(string)){
					nsds = new NetInterfaceStatusDataStruct();
					// Parses the downloaded face list against the face database of the current
					// account's username, filtered by class_name, and reports "0" for any
					// non-empty reply whatever the parse produced.
					ArrayList<GifFaceData> faceListData = FaceHelper.parseFaceJsonFromNet(string,FaceHelper.getInstance(AccountData.getInstance().getUsername()).db, class_name);
					nsds.setStatus("0");
					nsds.setObj(faceListData);
				}
				return nsds;
			}
		});
	}
	
	public void addFaceNewClass(final String mobile){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =null;
				String string =netInterface.getFaceFileString(mobile);
			
				if(!StringUtils.isNull(string)){
					nsds = new NetInterfaceStatusDataStruct();
					// Same download as getFaceFile, but the parse helper takes no class name.
					ArrayList<GifFaceData> faceListData = FaceHelper.parseFaceJsonAddNewClass(string,FaceHelper.getInstance(AccountData.getInstance().getUsername()).db);
					nsds.setStatus("0");
					nsds.setObj(faceListData);
				}
				return nsds;
			}
		});
	}
	
	public void getFaceFileFromimage_name(final String mobile,final String image_name){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =null;
				String string =netInterface.getFaceFileString(mobile);
				if(!StringUtils.isNull(string)){
					nsds = new NetInterfaceStatusDataStruct();
					// Resolves one GifFaceData for image_name rather than a list, so obj has a
					// different type than in getFaceFile.
					GifFaceData faceListData = FaceHelper.parseFaceJsonFromNetToimage_name(string,FaceHelper.getInstance(AccountData.getInstance().getUsername()).db,image_name);
					nsds.setStatus("0");
					nsds.setObj(faceListData);
				}
				return nsds;
			}
		});
	}
	
	public void orderOrInstall(final String enter_code,final String emp_id,
			final String mobile,final String app_id,final String app_type,final String opt){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds = netInterface.orderOrInstall(enter_code,emp_id,mobile,app_id,app_type,opt);
				return nsds;
			}
		});
	}
	
	public void delPersonalApp(final String enter_code,final String emp_id,
			final String mobile,final String app_id){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				
				NetInterfaceStatusDataStruct nsds = new NetInterfaceStatusDataStruct();
				String status = netInterface.delPersonalApp(enter_code,emp_id,mobile,app_id);
				if(!StringUtils.isNull(status)){
					nsds.setStatus(status);
				}else{
					// An empty status becomes null so the listener gets the common status "1"
					// failure result.
					nsds = null;
				}
				return nsds;
			}
		});
	}
	
	public void getAppClass(){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =netInterface.getAppClass();
				return nsds;
			}
		});
	}
	public void getAppDetail(final String enter_code,final String app_id){
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =netInterface.getAppDetail(enter_code, app_id);
				return nsds;
			}
		});
	}
	public void fullInteractSet(final String groupId,final String opt){
		
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =netInterface.fullInteractSet(groupId, opt);
				return nsds;
			}
		});
	}
	public void fullInteractQuery(final String groupId){
		
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =netInterface.fullInteractQuery(groupId);
				return nsds;
			}
		});
	}
	public void isinstalledQuery(final String groupId){
		
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =netInterface.isinstalledQuery(groupId);
				return nsds;
			}
		});
	}

	/**
	 * 修改昵称
	 * @param username 帐号
	 * @param nickname
	 */
	public void modifyNickName(final String username,final String nickname){
		showProgressDialog(new HandleInterface() {

			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =netInterface.modifyNickName(username, nickname);
				return nsds;
			}
		});
	}

	/**
	 * 开通业务
	 * @param mobile	手机号
	 */
	public void m1_busi_open(final String mobile){
		showProgressDialog(new HandleInterface() {

			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =netInterface.m1_busi_open(mobile);
				return nsds;
			}
		});
	}

	/**
	 * 发送提醒
	 * @param invite_mobile	邀请人手机号
	 * @param invited_mobile	被邀请人手机号
	 * @param invite_type	邀请类型
	 */
	public void put_send_invitation(final String invite_mobile, final String invited_mobile, final String invite_type){
		showProgressDialog(new HandleInterface() {

			@Override
			public NetInterfaceStatusDataStruct run() {
				NetInterfaceStatusDataStruct nsds =netInterface.put_send_invitation(invite_mobile,invited_mobile,invite_type);
				return nsds;
			}
		});
	}

	private interface HandleInterface {
		public NetInterfaceStatusDataStruct run();
	}
	private void showProgressDialog(final HandleInterface handleInterface) {

		if (handleInterface != null) {
			try {
				// Replaces any message set through setMessage or the constructor, so every request
				// shows the tip_login_loading text.
				dialog.setMessage(context.getResources().getText(R.string.tip_login_loading));
				lable = 0;
				final boolean dialogShown = showDialog;
				if(dialogShown){
					// show() runs on the calling thread before the worker starts, so the dialog is
					// up before any network work begins.
					dialog.show();
				}
				// Each call starts a fresh thread; nothing here limits how many run at once, and
				// all of them share netInterface and the dialog.
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						NetInterfaceStatusDataStruct result = handleInterface.run();
						
						if(result != null){
							// After trimming, a status made only of spaces counts as blank and is
							// not posted to mHandler, though the listener still receives the
							// result.
							String status = StringUtils.repNull(result.getStatus()).trim();
							if(!status.equals("")){
								Message msg = new Message();
								msg.obj = status;
								mHandler.sendMessage(msg);
							}
							// finish runs on the worker thread, not the UI thread, so a listener
							// that touches views must post back to the main thread itself.
							if(mNetInterfaceListener != null ){
								mNetInterfaceListener.finish(result);
							}	
						}else{
							// A null result from any request becomes status "1", so the listener
							// never receives null.
							NetInterfaceStatusDataStruct result2 = new NetInterfaceStatusDataStruct();
							result2.setStatus("1");
							if(mNetInterfaceListener != null ){
								mNetInterfaceListener.finish(result2);
							}	
						}
						
						// The dismiss follows the showDialog value read when the request started,
						// so a dialog shown for this request is always dismissed.
						if(dialogShown){
							dialog.dismiss();
						}
					}
				}).start();
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The worker thread is not interrupted, so finish may still be called for the cancelled
		// request after the NetInterface is closed.
		if(netInterface != null){
			netInterface.close();
		}
		if(mOnCancelListener != null){
			mOnCancelListener.onCancel();
		}
	}

	/**	接口返回监听类 */
	public interface NetInterfaceListener {
		 void finish(NetInterfaceStatusDataStruct result);
	}

	/**
	 * Exposes the handler that receives each request's non-blank status string in Message.obj.
	 */
	public UIHandler getmHandler() {
		return mHandler;
	}

	public void setmHandler(UIHandler mHandler) {
		this.mHandler = mHandler;
	}
	
	public interface OnCancelListener{
		void onCancel();
	}
	
	/**
	 * The listener is called from onCancel after the shared NetInterface has been closed.
	 */
	public void setOnCancelListener(OnCancelListener listener){
		mOnCancelListener = listener;
	}
	
	/**
	 * When false, the user cannot cancel the dialog with the back key, so onCancel does not run
	 * from that.
	 */
	public void setCancelable(boolean flag){
		dialog.setCancelable(flag);
	}
	
	/**
	 * Lasts only until the next request starts, because showProgressDialog sets its own message
	 * each time.
	 */
	public void setMessage(String msg){
		dialog.setMessage(msg);
	}
}
