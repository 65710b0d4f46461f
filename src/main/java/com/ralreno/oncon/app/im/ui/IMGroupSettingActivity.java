/*
 * Android screen for the settings of one group chat: a grid of its members, the group name, the
 * per-group flags for saving, push, sound and pinning, a full-interact switch, an SMS invite for
 * unregistered members, and leaving or destroying the group. onCreate takes the group id, loads
 * the group record from ImData and registers a roster checker and a group event listener. onResume
 * posts MESSAGE_REFRESH, which redraws everything through refresh. Background threads, network
 * callbacks and group events do not touch views themselves; they post codes to UIHandler, which
 * applies them on the main thread. The shared state they pass through is mGroupInfo, unRegMembers,
 * the progress dialog and mOpt.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.ImageUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FriendDetailActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.ImRosterInfo;
import com.ralreno.oncon.app.im.data.MySIXmppGroupInfo;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;
import com.ralreno.oncon.net.NetworkStatusCheck;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own grid click, long-click and touch listener, and as the receiver of roster
 * registration checks, so every one of these callbacks works on the same fields.
 */
public class IMGroupSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ImRosterInfo.ImRegStatusCheckListener, View.OnTouchListener {
	private GridView       mGridView;
	private IMGroupSettingAdapter mAdapter;
	private String         mGroupId;
	private MySIXmppGroupInfo mGroupInfo;
	private TextView       mChangenameTextView, saveResult;
	private RelativeLayout mInviteLayout;
	private TextView       mInviteTextView;
	/**
	 * Numbers that the latest roster check reported as not registered. afterCheck rebuilds it, a
	 * kicked member is removed from it, and the SMS invite joins it with commas.
	 */
	private ArrayList<String> unRegMembers = new ArrayList<String>();
	/**
	 * Progress dialog shown while an exit or a kick runs on a background thread. The handler
	 * dismisses it and sets it back to null when the result arrives.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Layout for the member grid; its height is set to itemHeight times the number of rows, with
	 * at most four rows.
	 */
	private LinearLayout.LayoutParams groupLP;
	private int itemHeight;
	
	private ImageView newMsgNotiIV;
	private ImageView msgNotiSoundIV;
	private ImageView setTopChatIV;
	
	private RelativeLayout fullInteractRL;
	private ImageView fullInteractIV;
	/**
	 * Full-interact value last returned by the server; "0" draws the checkbox as on and any other
	 * value draws it as off.
	 */
	private String mOpt;
	
	private ScrollView sv;
	
	private static final int REQUEST_CHANGENAME = 0;
	int mPosY = 0;
	
	/**
	 * Codes for msg.what on UIHandler; DIALOG_ID_SENDSMS is a showDialog id instead, so sharing
	 * the value 1 with MESSAGE_UPDATE_INVITEINFOS does not clash.
	 */
	private static final int MESSAGE_REFRESH             = 0;
	private static final int MESSAGE_UPDATE_INVITEINFOS  = 1;
	private static final int REFRESH_NAME                = 2;
	private static final int ADAPTER_FRESH               = 3;
	private static final int MESSAGE_EXIT_GROUP_SUCCESS  = 4;
	private static final int MESSAGE_EXIT_GROUP_FAIL     = 5;
	private static final int FULL_INTERACT_ON            = 7;
	private static final int FULL_INTERACT_OFF           = 8;
	private static final int INVITATION_RES           = 9;
	private static final int DIALOG_ID_SENDSMS           = 1;
	private UIHandler mUIHandler = new UIHandler(this);

	/**
	 * Holds the activity only weakly, so messages still queued do not keep a destroyed screen
	 * alive; once it has been collected, each message is dropped.
	 */
	static class UIHandler extends Handler {
        WeakReference<IMGroupSettingActivity> mActivity;
        UIHandler(IMGroupSettingActivity activity) {
            mActivity = new WeakReference<IMGroupSettingActivity>(activity);
        }
        
        public void handleMessage(Message msg) {
        	IMGroupSettingActivity theActivity = mActivity.get();
        	if (theActivity == null) {
        		return;
        	}
        	switch (msg.what) {
        	case MESSAGE_REFRESH:
        		theActivity.refresh();
    			break;
        	case MESSAGE_UPDATE_INVITEINFOS:
        		// With no unregistered members the banner is hidden. With members "a" and "b" it
        		// shows "a,b" followed by the im_not_open text.
        		if (theActivity.unRegMembers.size() == 0) {
        			theActivity.mInviteLayout.setVisibility(View.GONE);
        		} else {
        			theActivity.mInviteLayout.setVisibility(View.VISIBLE);
        			StringBuffer text = new StringBuffer();
        			for (String unRegMember : theActivity.unRegMembers) {
        				if (text.length() == 0) {
        					text.append(unRegMember);
        				} else {
        					text.append("," + unRegMember);
        				}
        			}
	    			theActivity.mInviteTextView.setText(text.toString() + theActivity.getString(R.string.im_not_open));
        		}
    			break;
        	case REFRESH_NAME:
        		theActivity.mChangenameTextView.setText((String) msg.obj);

    			break;
        	case ADAPTER_FRESH:
        		// Each member takes one cell and two more cells follow, laid out four to a row.
        		// For example, 5 members give r=7 and 2 rows; 15 members give r=17 and 5 rows,
        		// which the next line caps to 4 rows of itemHeight.
        		int r = theActivity.mGroupInfo.getAllMembers().size()+2;
        		int lineNum;
        		if(r%4==0){
        			lineNum = r/4;
        		}else{
        			lineNum = r/4+1;
        		}
        		theActivity.groupLP.height = lineNum>4? theActivity.itemHeight*4:theActivity.itemHeight*lineNum;
        		theActivity.mGridView.setLayoutParams(theActivity.groupLP);
        		// Posted after a kick, so the grid is forced back to NORMAL mode whether or not
        		// the adapter already exists.
        		if (theActivity.mAdapter == null) {
					theActivity.mAdapter = new IMGroupSettingAdapter(theActivity, theActivity.mGroupInfo.getAllMembers(), theActivity.mGroupInfo);
					theActivity.mAdapter.setMode(IMGroupSettingAdapter.Mode.NORMAL);
					theActivity.mGridView.setAdapter(theActivity.mAdapter);
				}else{
					theActivity.mAdapter.setMode(IMGroupSettingAdapter.Mode.NORMAL);
					theActivity.mAdapter.update(theActivity.mGroupInfo.getAllMembers());
				}
        		theActivity.checkIfAllInvited();
        		if (theActivity.dialog != null && theActivity.dialog.isShowing()) {
        			theActivity.dialog.dismiss();
        			theActivity.dialog = null;
        		}
        		
        		// msg.obj holds the kicked member. It is removed from the pending invite list at
        		// once and the banner is redrawn, without waiting for the roster check started
        		// just above.
        		if(!StringUtils.isNull((String)msg.obj)){
        			theActivity.unRegMembers.remove((String)msg.obj);
        			theActivity.mUIHandler.sendEmptyMessage(MESSAGE_UPDATE_INVITEINFOS);
        		}

    			break;
        	case MESSAGE_EXIT_GROUP_SUCCESS:
        		if (theActivity.dialog != null && theActivity.dialog.isShowing()) {
        			theActivity.dialog.dismiss();
        			theActivity.dialog = null;
        		}
        		theActivity.toastToMessage(R.string.im_exit_success);
    			break;
        	case MESSAGE_EXIT_GROUP_FAIL:
        		if (theActivity.dialog != null && theActivity.dialog.isShowing()) {
        			theActivity.dialog.dismiss();
        			theActivity.dialog = null;
        		}
        		theActivity.toastToMessage(R.string.im_exit_fail);
    			break;
        		
        	// The full-interact row stays hidden until the first ON or OFF message arrives, and
        	// then only the checkbox image changes.
        	case FULL_INTERACT_ON: 
        		theActivity.fullInteractRL.setVisibility(View.VISIBLE);
        		theActivity.fullInteractIV.setImageResource(R.drawable.btn_check_on_normal);
         	
        		break;
        		
        	case FULL_INTERACT_OFF: 
        		theActivity.fullInteractRL.setVisibility(View.VISIBLE);
        		theActivity.fullInteractIV.setImageResource(R.drawable.btn_check_off_normal);
        		break;
        	case INVITATION_RES://邀请发送短信结果
				// The code treats a status of "0" as success; any other status shows the failure
				// toast.
				NetInterfaceStatusDataStruct niStatusData = (NetInterfaceStatusDataStruct)msg.obj;
        		if(("0").equals(niStatusData.getStatus())){
					theActivity.toastToMessage(theActivity.getString(R.string.invite)+theActivity.getString(R.string.success));
        		}else{
					theActivity.toastToMessage(theActivity.getString(R.string.invite)+theActivity.getString(R.string.fail));
        		}
        		break;
        	}
        	
        	super.handleMessage(msg);
        }
	}
	
	/**
	 * Time of the last "no rename right" toast; onClick shows that toast at most once per 10
	 * seconds.
	 */
	long        alertChangeNameTime = 0l;
	private SIXmppGroupManagerListener mGroupManagerListener;
	private ImRosterInfo rosterInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The group id comes from the "onconid" extra. When no extras are present it is null, and
		// the lookup below gets null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mGroupId = bundle.getString("onconid");
		} else {
			mGroupId = null;
		}
		
		// Margins are 10dp and each grid row is 87dp, converted to pixels once here for the
		// row-height math in refresh and ADAPTER_FRESH.
		groupLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = ImageUtil.convertDipToPx(this, 10);
		groupLP.topMargin = margin;
		groupLP.leftMargin = margin;
		groupLP.rightMargin = margin;
		itemHeight = ImageUtil.convertDipToPx(this, 87);
		// Can return null. refresh and checkIfAllInvited test for that before using the record.
		mGroupInfo = ImData.getInstance().getGroupInfoByGroupId(mGroupId);
		
		// Registration checks run through this object and report back through afterCheck.
		rosterInfo = new ImRosterInfo(this, AccountData.getInstance().getUsername());
		rosterInfo.setImRegStatusCheckListener(this);
		
		initView();
		setListeners();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the group listener so the group chat manager stops calling into a finished
		// screen.
		if (mGroupManagerListener != null) {
			ImCore.getInstance().getGroupChatManager().removeGroupManagerListener(mGroupManagerListener);
		}
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog menuDialog = null;
        switch (id) {
            case DIALOG_ID_SENDSMS:
            	// On confirm, the unregistered numbers are joined with commas, for example "a,b".
            	// They are sent as one invitation request with the account's bound phone number
            	// and the flag "1", and the result comes back as INVITATION_RES.
            	menuDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.will_send_sms_invite)
                        .setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	StringBuffer sb = new StringBuffer();
            					for(String unRegMember: unRegMembers){
            						if(sb.length()>0){
            							sb.append(",");
            						}
            						sb.append(unRegMember);
            					}
            					dialog.dismiss();
            					
            					new NetInterfaceWithUI(IMGroupSettingActivity.this, new NetInterfaceWithUI.NetInterfaceListener() {
            						@Override
            						public void finish(NetInterfaceStatusDataStruct niStatusData) {
            							mUIHandler.obtainMessage(INVITATION_RES, niStatusData).sendToTarget();
            						}
            					}).put_send_invitation(AccountData.getInstance().getBindphonenumber(),sb.toString(),"1");
            					
                            }
                        }).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            	dialog.dismiss();
                            }
                        }).create();
                break;
            default:
                return super.onCreateDialog(id);
        }
        return menuDialog;
    }

	
	/**
	 * The invite banner and the full-interact row start hidden, because their content only arrives
	 * after the async roster check and server query.
	 */
	private void initView() {
		setContentView(R.layout.app_im_group_setting);

		mInviteLayout      = (RelativeLayout) findViewById(R.id.im_group_setting_Layout_invite);
		mInviteLayout.setVisibility(View.GONE);
		mInviteTextView    = (TextView) findViewById(R.id.im_group_setting_TextView_invite);
		mGridView          = (GridView) findViewById(R.id.im_group_setting_GridView_list);
		mChangenameTextView    = (TextView) findViewById(R.id.im_group_setting_TextView_changename);
		saveResult		   = (TextView) findViewById(R.id.saveResult);
		
		fullInteractIV			= (ImageView) findViewById(R.id.im_group_setting_Image_full_interact);
		newMsgNotiIV			= (ImageView) findViewById(R.id.im_group_setting_Image_newMsgNoti);
		msgNotiSoundIV			= (ImageView) findViewById(R.id.im_group_setting_Image_msgNotiSound);
		setTopChatIV			= (ImageView) findViewById(R.id.im_group_setting_Image_setTopChat);
		
		fullInteractRL          = (RelativeLayout) findViewById(R.id.im_group_setting_RL_full_interact);
		fullInteractRL.setVisibility(View.GONE);
		
		sv = (ScrollView) findViewById(R.id.im_group_setting_SV);
	}
	
	private void setListeners() {
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnTouchListener(this);
		
		// Events for other groups are dropped by comparing group ids. Membership changes post
		// MESSAGE_REFRESH instead of redrawing directly, a rename carries the new name in msg.obj,
		// and leaving the group closes this screen.
		mGroupManagerListener = new SIXmppGroupManagerListener(){
		    public void removeMember(String groupid, String member){
		    	if (mGroupId.equals(groupid)) {
			    	mUIHandler.sendEmptyMessage(MESSAGE_REFRESH);
		    	}
		    }
		    public void leaveGroup(String groupid){
				if (mGroupId.equals(groupid)) {
					finish();
				}
		    }
		    public void joinNewGroup(SIXmppGroupInfo groupInfo){
				if (mGroupId.equals(groupInfo.getGroupid())) {
					mUIHandler.sendEmptyMessage(MESSAGE_REFRESH);
				}
		    }
		    public void joinMember(String groupid, String member){
		    	if (mGroupId.equals(groupid)) {
		    		mUIHandler.sendEmptyMessage(MESSAGE_REFRESH);
		    	}
		    }
		    public void updGroupName(String groupid, String groupname){
		    	if (!mGroupId.equals(groupid)) {
		    		return;
		    	}
		    	Message msg = new Message();
		    	msg.what = REFRESH_NAME;
		    	msg.obj = groupname;
		    	mUIHandler.sendMessage(msg);
		    }
		};
		ImCore.getInstance().getGroupChatManager().addGroupManagerListener(mGroupManagerListener);
	}
	
	/**
	 * Starts the async roster check and full-interact query first, then reloads the group record
	 * and redraws. For every flag, "1" means on. The sound checkbox shows on only when both push
	 * and tone are "1", and it is disabled while push is off. The scroll view then returns to the
	 * top.
	 */
	private void refresh() {
		checkIfAllInvited();
		fullInteractQuery();
		
		mGroupInfo = ImData.getInstance().getGroupInfoByGroupId(mGroupId);
		if (null != mGroupInfo) {
			int r = mGroupInfo.getAllMembers().size()+2;
    		int lineNum;
    		if(r%4==0){
    			lineNum = r/4;
    		}else{
    			lineNum = r/4+1;
    		}
    		groupLP.height = lineNum>4? itemHeight*4:itemHeight*lineNum;
    		mGridView.setLayoutParams(groupLP);
    		if (mAdapter == null) {
				mAdapter = new IMGroupSettingAdapter(this, mGroupInfo.getAllMembers(), mGroupInfo);
				mGridView.setAdapter(mAdapter);
			}else{
				mAdapter.update(mGroupInfo.getAllMembers());
			}
    		if (null != mChangenameTextView) {
    			mChangenameTextView.setText(mGroupInfo.getName());
    		}
    		
    		saveResult.setText("1".equals(mGroupInfo.getSave())?R.string.group_setting_saved:R.string.group_setting_unsave);
			
    		newMsgNotiIV.setImageResource("1".equals(mGroupInfo.getPush())?R.drawable.btn_check_on_normal:R.drawable.btn_check_off_normal);
    		if("1".equals(mGroupInfo.getPush() )){
    			msgNotiSoundIV.setEnabled(true);
    		}else{
    			msgNotiSoundIV.setEnabled(false);
    		}
    		msgNotiSoundIV.setImageResource(("1".equals(mGroupInfo.getPush()) && "1".equals(mGroupInfo.getTone()))?R.drawable.btn_check_on_normal:R.drawable.btn_check_off_normal);
    		setTopChatIV.setImageResource("1".equals(mGroupInfo.getTop())?R.drawable.btn_check_on_normal:R.drawable.btn_check_off_normal);
    		
    		sv.smoothScrollTo(0, 0);
		}
	}
	
	/**
	 * Each flag toggle reads the group record again from ImData, writes the opposite value through
	 * setGroupMoreAttributes, and changes the view only when that call returns true, so a failed
	 * write leaves the screen unchanged.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.im_group_setting_Button_invite:
			showDialog(DIALOG_ID_SENDSMS);
			break;
		case R.id.im_group_setting_Layout_changename:
			// Only the owner may rename. For others the toast is throttled: a tap at 0 ms shows
			// it, one at 5000 ms does not, and one at 12000 ms shows it again.
			if (!AccountData.getInstance().getBindphonenumber().equals(mGroupInfo.getOwner())) {
				long currTime = System.currentTimeMillis();
				if(currTime - alertChangeNameTime > 10000l){
					toastToMessage(R.string.im_no_upd_groupname_right);
					alertChangeNameTime = currTime;
				}
				
				break;
			}
			
			Intent intent = new Intent(this,IMGroupChangeNameActivity.class);
			intent.putExtra("data", mGroupId);
			startActivityForResult(intent, REQUEST_CHANGENAME);
			break;
		case R.id.save:
			mGroupInfo = ImData.getInstance().getGroupInfoByGroupId(mGroupId);
			if("1".equals(mGroupInfo.getSave())){
				boolean flag = ImData.getInstance().setGroupMoreAttributes(mGroupId, "save", "0");
				if(flag){
					saveResult.setText(R.string.group_setting_unsave);
					mGroupInfo.setSave("0");
				}
			}else{
				boolean flag = ImData.getInstance().setGroupMoreAttributes(mGroupId, "save", "1");
				if(flag){
					saveResult.setText(R.string.group_setting_saved);
					mGroupInfo.setSave("1");
				}
			}
			break;
		// Turning push off also disables the sound checkbox and unchecks it. Turning push on
		// enables it again and draws it from the stored tone value.
		case R.id.im_group_setting_Image_newMsgNoti:
			mGroupInfo = ImData.getInstance().getGroupInfoByGroupId(mGroupId);
			if("1".equals(mGroupInfo.getPush())){
				boolean flag = ImData.getInstance().setGroupMoreAttributes(mGroupId, "push", "0");
				if(flag){
					newMsgNotiIV.setImageResource(R.drawable.btn_check_off_normal);
					mGroupInfo.setPush("0");
					msgNotiSoundIV.setEnabled(false);
					msgNotiSoundIV.setImageResource(R.drawable.btn_check_off_normal);	
				}
			}else{
				boolean flag = ImData.getInstance().setGroupMoreAttributes(mGroupId, "push", "1");
				if(flag){
					newMsgNotiIV.setImageResource(R.drawable.btn_check_on_normal);
					mGroupInfo.setPush("1");
					msgNotiSoundIV.setEnabled(true);
					if("1".equals(mGroupInfo.getTone())){
						msgNotiSoundIV.setImageResource(R.drawable.btn_check_on_normal);
					}else{
						msgNotiSoundIV.setImageResource(R.drawable.btn_check_off_normal);
					}
				}
			}
			break;
		// Besides the attribute, pinning also goes through setTopChat. The local record is not
		// updated, but each click reads it again from ImData.
		case R.id.im_group_setting_Image_setTopChat:
			mGroupInfo = ImData.getInstance().getGroupInfoByGroupId(mGroupId);
			if("1".equals(mGroupInfo.getTop())){
				boolean flag = ImData.getInstance().setGroupMoreAttributes(mGroupId, "top", "0");
				if(flag){
					setTopChatIV.setImageResource(R.drawable.btn_check_off_normal);
					ImData.getInstance().setTopChat(mGroupId, "0", true);
				}
			}else{
				boolean flag = ImData.getInstance().setGroupMoreAttributes(mGroupId, "top", "1");
				if(flag){
					setTopChatIV.setImageResource(R.drawable.btn_check_on_normal);
					ImData.getInstance().setTopChat(mGroupId, "1", true);
				}
			}
			break;
		case R.id.im_group_setting_Image_msgNotiSound:
			mGroupInfo = ImData.getInstance().getGroupInfoByGroupId(mGroupId);
			if("1".equals(mGroupInfo.getTone())){
				boolean flag = ImData.getInstance().setGroupMoreAttributes(mGroupId, "tone", "0");
				if(flag){
					msgNotiSoundIV.setImageResource(R.drawable.btn_check_off_normal);
					mGroupInfo.setTone("0");
				}
			}else{
				boolean flag = ImData.getInstance().setGroupMoreAttributes(mGroupId, "tone", "1");
				if(flag){
					msgNotiSoundIV.setImageResource(R.drawable.btn_check_on_normal);
					mGroupInfo.setTone("1");
				}
			}
			break;
		// Sends the opposite of mOpt and flips mOpt only when the server returns "0". For example,
		// mOpt "1" (drawn off) sends "0"; on success mOpt becomes "0" and FULL_INTERACT_ON checks
		// the box.
		case R.id.im_group_setting_Image_full_interact:
			new NetInterfaceWithUI(IMGroupSettingActivity.this, new NetInterfaceWithUI.NetInterfaceListener() {
				@Override
				public void finish(NetInterfaceStatusDataStruct niStatusData) {
					if(("0").equals(niStatusData.getStatus())){
						if("1".equals(mOpt)){
							mOpt = "0";
							mUIHandler.sendEmptyMessage(FULL_INTERACT_ON);
						}else{
							mOpt = "1";
							mUIHandler.sendEmptyMessage(FULL_INTERACT_OFF);
						}
					}
				}
			}).fullInteractSet(mGroupId,("1".equals(mOpt))?"0":"1");
			break;
		case R.id.im_group_setting_Layout_uninstalled_client_member:
			// Reuses the intent variable declared in the rename case; Java scopes it to the whole
			// switch block.
			intent = new Intent(this,UnInstalledClientMemListActivity.class);
			intent.putExtra("groupId", mGroupId);
			startActivity(intent);
		 	
			break;
		case R.id.im_group_setting_RL_clearAllMsgs:
			ImData.getInstance().deleteMessageData(mGroupId);
			super.toastToMessage(R.string.clear_end);
			break;
		case R.id.settingExitBtn:
			// Leaving needs a network connection. An owner whose group still has members is
			// refused. An owner with no members left destroys the group, and anyone else leaves
			// it. Both run on a background thread and report through the EXIT messages.
			if (!NetworkStatusCheck.isNetworkConnected(this)) {
				toastToMessage(R.string.im_warning_network_check2);
				return;
			}
			if (mGroupInfo.getMembers() != null && mGroupInfo.getMembers().size()>0
					&& AccountData.getInstance().getBindphonenumber()!=null && AccountData.getInstance().getBindphonenumber().equals(mGroupInfo.getOwner())) {// 群里还有成员,身份为群主
				toastToMessage(R.string.im_has_member_cant_exit);
				break;
			}
			if ((mGroupInfo.getMembers() == null || mGroupInfo.getMembers().size()==0) 
					&& AccountData.getInstance().getBindphonenumber()!=null && mGroupInfo.getOwner().equals(AccountData.getInstance().getBindphonenumber())) {// 群里已经没有成员,身份为群主，销毁		
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.tip_network_loading));
				dialog.show();
				
				new Thread() {
					public void run() {
						if (mGroupInfo.destroy()) {
							mUIHandler.sendEmptyMessage(MESSAGE_EXIT_GROUP_SUCCESS);
						} else {
							mUIHandler.sendEmptyMessage(MESSAGE_EXIT_GROUP_FAIL);
						}
					}
				}.start();
			}else{
				
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.tip_network_loading));
				dialog.show();
				
				new Thread() {
					public void run() {
						if (mGroupInfo.leave()) {
							mUIHandler.sendEmptyMessage(MESSAGE_EXIT_GROUP_SUCCESS);
						} else {
							mUIHandler.sendEmptyMessage(MESSAGE_EXIT_GROUP_FAIL);
						}
					}
				}.start();
			}
			break;
		// A tap on the grid background takes the grid out of edit mode and redraws it with the
		// current members.
		case R.id.im_group_setting_GridView_list:
			if (mAdapter.getMode() == IMGroupSettingAdapter.Mode.EDIT) {
				mAdapter.setMode(IMGroupSettingAdapter.Mode.NORMAL);
				mAdapter.update(mGroupInfo.getAllMembers());
			}
			break;	
		default:
			break;
		}
		// Passes every click on to BaseActivity after the cases above; the one early return skips
		// this when there is no network.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// In NORMAL mode the last cell switches to edit mode and the one before it opens
		// ContactMsgCenterActivity for this group. Any other cell opens the detail screen of the
		// member at that position. When the adapter has only two cells, both open
		// ContactMsgCenterActivity, and edit mode is then reached only by long press.
		switch (mAdapter.getMode()) {
		case NORMAL:
			if (mAdapter.getCount() == 2 && position == (mAdapter.getCount()-1)) {
				Intent intent = new Intent(this, ContactMsgCenterActivity.class);
				intent.putExtra("launch", 1);
				intent.putExtra("groupid", mGroupId);
				startActivity(intent);
			} else if (position == (mAdapter.getCount()-2)) {
				Intent intent = new Intent(this, ContactMsgCenterActivity.class);
				intent.putExtra("launch", 1);
				intent.putExtra("groupid", mGroupId);
				startActivity(intent);
			} else if (position == (mAdapter.getCount()-1)) {
				mAdapter.setMode(IMGroupSettingAdapter.Mode.EDIT);
				mAdapter.update(mGroupInfo.getAllMembers());
			} else {
				Intent i = new Intent(this, FriendDetailActivity.class);               
				// The member entry is passed through IMUtil.getInfosJid, and the result is both
				// sent as "mobile" and used to look up the contact name.
				String mobile = (String) mGroupInfo.getAllMembers().get(position);
				mobile=IMUtil.getInfosJid(mobile);
				i.putExtra("mobile", IMUtil.getInfosJid(mobile));
				i.putExtra("name", new ContactController(this).findNameByMobile(mobile));
				startActivity(i);
			}
			break;
		case EDIT:
			// In EDIT mode a tap on the last cell leaves edit mode. Any other cell kicks that
			// member, but only when the user is the owner, the member is not the owner, and a
			// network connection exists. Any exception, such as a position beyond the member list,
			// just ends the handling.
			try {
				if (position >= (mAdapter.getCount()-1)) {
					mAdapter.setMode(IMGroupSettingAdapter.Mode.NORMAL);
					mAdapter.update(mGroupInfo.getAllMembers());
					return;
				}
				
				final String member = (String) mGroupInfo.getAllMembers().get(position);
				String myOnconid = AccountData.getInstance().getBindphonenumber();
				if (!myOnconid.equals(mGroupInfo.getOwner())) {
					toastToMessage(R.string.im_no_kick_right);
					return;
				}
				
				if (member.equals(mGroupInfo.getOwner())) {
					toastToMessage(R.string.im_cant_kick_admin);
					return;
				}
				
				if (!NetworkStatusCheck.isNetworkConnected(this)) {
					toastToMessage(R.string.im_warning_network_check2);
					return;
				}
				
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.tip_network_loading));
				dialog.show();
				// The kick runs off the main thread, and ADAPTER_FRESH then carries the member's
				// id back so the grid and invite list are redrawn.
				new Thread(new Runnable() {
					public void run() {
						mGroupInfo.kickMember(member);
						Message msg = new Message();
						msg.what = ADAPTER_FRESH;
						msg.obj = member;
						mUIHandler.sendMessage(msg);
			    	}
				}).start();
			} catch (Exception e) {
				break;
			}
			break;
		}
	}
	
	/**
	 * From NORMAL mode a long press enters edit mode and returns true to consume the event; in
	 * edit mode it returns false and does nothing.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mAdapter.getMode() == IMGroupSettingAdapter.Mode.NORMAL) {
			mAdapter.setMode(IMGroupSettingAdapter.Mode.EDIT);
			mAdapter.update(mGroupInfo.getAllMembers());
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CHANGENAME && resultCode == RESULT_OK) {
			String oldName = mGroupInfo.getName();
			String changeNameText = data.getExtras().getString("result");

			if (changeNameText == null) {
				mChangenameTextView.setText("");
			} else {
				mChangenameTextView.setText(changeNameText);
				mGroupInfo.setName(changeNameText);
				boolean flag = ImCore.getInstance().getGroupChatManager().changeGroupSubject(mGroupInfo);
				if (flag) {
					toastToMessage(R.string.im_upd_grouname_success);
					return;
				}
			}
			mChangenameTextView.setText(oldName);
			mGroupInfo.setName(oldName);
			toastToMessage(R.string.im_upd_grouname_fail);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Queuing the refresh instead of calling it makes it run after resume completes, including
		// on return from the rename screen or other screens.
		mUIHandler.sendEmptyMessage(MESSAGE_REFRESH);
		super.onResume();
	}
	
	/**
	 * Sends the group's members to the roster checker; the answer arrives later in afterCheck with
	 * a list.
	 */
	private void checkIfAllInvited() {
		if (mGroupInfo == null) return;

		ArrayList<String> allmembers = mGroupInfo.getMembers();
		rosterInfo.checkIfImRosterOrNot(allmembers);
	}
	
	@Override
	public void afterCheck(String number, String imRegStatus) {
	}

	@Override
	public void afterCheck(List<String[]> numberIMRegStatus) {		
		unRegMembers.clear();
		for(String[] regStatus : numberIMRegStatus){
			if(regStatus[1].equals(ImRosterInfo.IMREGSTATUS_NOTREGED)){
				unRegMembers.add(regStatus[0]);
				
			}
		}
		mUIHandler.sendEmptyMessage(MESSAGE_UPDATE_INVITEINFOS);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
            	sv.requestDisallowInterceptTouchEvent(true);
            	break;
            }
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
        	  sv.requestDisallowInterceptTouchEvent(false);
            break;
        }
		return false;
	}
	
	// 群全员禁言（(关闭后)任意成员均可主动设置）开关查询    
	public void fullInteractQuery() {
		// Runs without a progress dialog. Only status "0" with a non-empty value updates mOpt and
		// the checkbox, so on a failed query the row stays as it was, or hidden.
		NetInterfaceWithUI netUI = new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct niStatusData) {
				if(("0").equals(niStatusData.getStatus())){
					if (!StringUtils.isNull((String) niStatusData.getObj())) {
						mOpt = (String) niStatusData.getObj();
						if("0".equals(mOpt)){
							mUIHandler.sendEmptyMessage(FULL_INTERACT_ON);
						}else{
							mUIHandler.sendEmptyMessage(FULL_INTERACT_OFF);
						}
						
					}
				}
			}
		});
		netUI.setShowDialog(false);
		netUI.fullInteractQuery(mGroupId);
	}

}
