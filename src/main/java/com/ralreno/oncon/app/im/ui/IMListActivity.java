/*
 * Shows the message-center list of chat threads held by ImData, with a search box, fed by typing
 * or by voice, that swaps the thread list for contact search results. The activity listens for
 * connection, intercom, group and data-change events. Each of these only posts a message to
 * UIHandler, so the warning banner and the list are redrawn on the handler's thread. onCreate
 * registers the listeners and onDestroy removes them. onResume sends a broadcast and asks for a
 * heartbeat wakeup so a dropped connection can reconnect. The isSearch flag decides what each
 * refresh, the back key and each list click do.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ContactDetailActivity;
import com.ralreno.oncon.activity.FriendDetailActivity;
import com.ralreno.oncon.adapter.SearchContactAdapter;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.data.IMMessageWriteData;
import com.ralreno.oncon.app.im.data.IMNotification;
import com.ralreno.oncon.app.im.data.IMThreadData;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.app.im.util.ListViewMeasureUtil;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.listener.AccHeadPicUploadListener;
import com.ralreno.oncon.voice.IflytekMscManager;
import com.ralreno.oncon.voice.MscListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 消息中心聊天窗口列表页面
 * <p/>
 */
public class IMListActivity extends BaseActivity implements View.OnCreateContextMenuListener,
        SIXmppConnectionListener,
        SIXmppIntercomManageListener, SIXmppGroupManagerListener, ImData.OnDataChangeListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, MscListener,AccHeadPicUploadListener {
    /**
     * Used both as the delete item's id and as its order within the menu.
     */
    private static final int CONTEXTMENU_ITEM_DELETE = 0;
    private ListView mListView = null;
    private ListView mSearchListView;
    private EditText search_word;
    private IMListViewAdapter mAdapter;
    /**
     * True while search results are shown. Refreshes then search again instead of touching the
     * thread list, and clicks index the search results.
     */
    private boolean isSearch = false;
    private TextView mTitleTextView;
    private LinearLayout mHeadLayout;
    private RelativeLayout mWarningLayout;
    /**
     * What codes read by UIHandler; MESSAGE_VOICE carries recognized speech text in msg.obj.
     */
    private final int MESSAGE_UPDATE_UI = 0;
    private final int MESSAGE_UPDATE_WARNING_UI = 1;
    private final int MESSAGE_UPDATE_UI2 = 3;
    private final int MESSAGE_WAKEUP = 4;

    public static final int MESSAGE_VOICE = 1000;

    /**
     * Created with no Looper argument, so it handles messages on the thread that constructs the
     * activity.
     */
    private UIHandler mHandler = new UIHandler();
    /**
     * Raised on each menu creation, so every context menu gets a new group id.
     */
    private int contextmenu_groupId = 0;

    private IflytekMscManager mIflytekMscManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Speech recognizer whose results come back through RecognizerBack.
        mIflytekMscManager = new IflytekMscManager(IMListActivity.this);
        // Member lookup for the logged-in username, used by doSearch to match members.
        helper = new MemberHelper(AccountData.getInstance().getUsername());
        ImCore.getInstance().getConnection().addConnectionListener(this);
        ImData.getInstance().addOnDataChangeListener(this);
        initBReceiver();
        initView();
        // The listener key must match the one passed to removeListener in onDestroy.
        MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
    }

    /**
     * 注册广播接收器
     */
    private void initBReceiver() {
        MyBroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initView() {
        setContentView(R.layout.app_im_thread_list);
        mTitleTextView = (TextView) findViewById(R.id.common_title_TV_center);
        mListView = (ListView) findViewById(R.id.im_thread_list__list);
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);
        mHeadLayout=(LinearLayout)findViewById(R.id.im_thread_list__Layout_head);

        mWarningLayout = (RelativeLayout) findViewById(R.id.im_thread_list__Layout_warning);
        initSearchListView();
        ImCore.getInstance().getGroupChatManager().addGroupManagerListener(this);
        ImCore.getInstance().getConnection().addIntercomManageListener(this);
        // The first list draw goes through the handler like every later refresh, which also sets
        // up the warning banner from the current connection status.
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI);

    }

    private void initSearchListView() {
        search_word = (EditText) findViewById(R.id.search_word);
        // Pressing the keyboard's action key runs the search, through onEditorAction.
        search_word.setOnEditorActionListener(this);
        mSearchListView = (ListView) findViewById(R.id.search_lv);
        // Both lists share one click handler, and onItemClick uses isSearch to tell which list was
        // clicked.
        mSearchListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves search mode, or sends the app to the background without finishing. The
        // camera key is consumed. Any other key returns false so default handling runs.
        boolean exit = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSearch) {
                clearSearch();
            } else {
                AppUtil.toBackground(this);
            }
        } else if (keyCode != KeyEvent.KEYCODE_CAMERA) {
            exit = false;
        }
        return exit;
    }

    @Override
    protected void onDestroy() {
        // Removes the listeners only when the cores already exist, so teardown does not depend on
        // them being set up.
        if (ImCore.isInstanciated()) {
            ImCore.getInstance().getGroupChatManager().removeGroupManagerListener(this);
            ImCore.getInstance().getConnection().removeIntercomManageListener(this);
            ImCore.getInstance().getConnection().removeConnectionListener(this);
        }
        if (ImData.isInstanciated()) {
            ImData.getInstance().removeOnDataChangeListener(this);
        }
        MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
        MyApplication.getInstance().sendBroadcast(intent);
        // Reconnect attempt on every return to the screen, done through the handler.
        mHandler.sendEmptyMessage(MESSAGE_WAKEUP);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(contextmenu_groupId++, CONTEXTMENU_ITEM_DELETE, CONTEXTMENU_ITEM_DELETE,
                getString(R.string.msg_center_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean flag;

        switch (item.getItemId()) {
            case CONTEXTMENU_ITEM_DELETE:
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // Row positions match ImData's index list, because the adapter is built over that
                // same list. The id at the pressed row is the thread to delete.
                String id = (String) ImData.getInstance().getIndexs().get(menuInfo.position);
                ImData.getInstance().deleteThreadData(id);
                //删除时清除通知
                IMNotification.getInstance().removeNewMessageNotication(id);
                mAdapter.notifyDataSetChanged();
                // The list's height is set from its children, so it must be measured again after a
                // row goes away.
                ListViewMeasureUtil.setListViewHeightBasedOnChildren(mListView);
                flag = true;
                break;

            default:
                flag = super.onContextItemSelected(item);
                break;
        }

        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void loginStatusChanged(int status) {
        // The status value is ignored; the handler reads the current connection status when it
        // runs.
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_WARNING_UI);
    }

    /**
     * Status 0 hides the banner and shows the plain title. Status 1 shows the reconnect banner.
     * Status 2 hides the banner and adds the reconnect text in parentheses to the title. Any other
     * value leaves the screen as it is.
     */
    private void changeWarningStatusUI(int status) {

        String network_reconnect = "(" + getString(R.string.im_warning_network_reconnect) + ")";
        String message_center = getResources().getString(R.string.message_center);

        switch (status) {
            case 0:
                mWarningLayout.setVisibility(View.GONE);
                mTitleTextView.setText(message_center);
                break;

            case 1:
                mWarningLayout.setVisibility(View.VISIBLE);
                mTitleTextView.setText(message_center);
                break;

            case 2:
                mWarningLayout.setVisibility(View.GONE);
                mTitleTextView.setText(message_center + network_reconnect);
                break;

            default:
                break;

        }

    }

    @Override
    public void destoryIntercom(SIXmppThreadInfo arg0) {
        // Every intercom event leads to the same full list refresh.
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);
    }

    @Override
    public void initIntercom(List<SIXmppThreadInfo> arg0) {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);
    }

    @Override
    public void newIntercom(SIXmppThreadInfo arg0, SIXmppMessage arg1) {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);
    }

    @Override
    public void updIntercomMems(SIXmppThreadInfo arg0) {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            // Left title button closes the screen. The right one opens the contact message center
            // with launch set to 2.
            case R.id.common_title_TV_left:
                finish();
                break;
            case R.id.common_title_TV_right:
                intent = new Intent(this, ContactMsgCenterActivity.class);
                intent.putExtra("launch", 2);
                startActivity(intent);
                break;

            case R.id.im_thread_list__Layout_warning:
                //断线重连
                if (!StringUtils.isNull(AccountData.getInstance().getBindphonenumber())) {
                    SIXmppAccout Accout = ImCore.getInstance().getAccout();

                    if (StringUtils.isNull(Accout.getUsername())) {
                        Accout.setAccoutInfo(AccountData.getInstance().getBindphonenumber(), AccountData.getInstance()
                                .getPassword(), IMUtil.genIMResource());
                    }
                    // Return values are discarded; these calls are made only for what getInstance
                    // does, before the heartbeat wakeup.
                    IMNotification.getInstance();
                    ImData.getInstance();
                    IMMessageWriteData.getInstance();

                    ImCore.getInstance().getConnection().wakeupHeartBeat(Accout);
                }

                // Redraws the banner from whatever status the connection reports after the wakeup
                // request.
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_WARNING_UI);

                break;
            case R.id.search_button:
                doSearch();
                break;
            case R.id.voice_button:
                mIflytekMscManager.startRecognizer(this);
                break;
            default:
                break;
        }
    }

    public static final int SHOW_MUSIC_BAR = 2001;
    public static final int HIDE_MUSIC_BAR = 2002;

    @Override
    public void joinMember(String arg0, String arg1) {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);

    }

    /**
     * Joining a new group does not refresh this list.
     */
    @Override
    public void joinNewGroup(SIXmppGroupInfo arg0) {
    }

    @Override
    public void leaveGroup(String arg0) {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);
    }

    @Override
    public void removeMember(String arg0, String arg1) {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);
    }

    @Override
    public void updGroupName(String groupId, String newName) {
        // Refreshes only when the renamed group is one of the listed threads.
        if (!StringUtils.isNull(groupId) && ImData.getInstance().getDatas() != null && ImData.getInstance().getDatas().containsKey(groupId)) {
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);
        }
    }

    @Override
    public void onDataChanged(String id) {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI2);
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MESSAGE_UPDATE_UI and MESSAGE_UPDATE_UI2 do the same work. The first call
                // creates the adapter over ImData's live index list, and later calls only notify
                // it and measure the height again.
                case MESSAGE_UPDATE_UI:
                    changeWarningStatusUI(ImCore.getInstance().getConnection().getConnectionStatus());
                    if (isSearch) {
                        doSearch();
                    } else {
                        if (mAdapter == null) {
                            mAdapter = new IMListViewAdapter(IMListActivity.this, ImData.getInstance().getIndexs());
                            mListView.setAdapter(mAdapter);
                            ListViewMeasureUtil.setListViewHeightBasedOnChildren(mListView);
                        } else {
                            mAdapter.notifyDataSetChanged();
                            ListViewMeasureUtil.setListViewHeightBasedOnChildren(mListView);
                        }
                    }

                    break;
                case MESSAGE_UPDATE_UI2:
                    changeWarningStatusUI(ImCore.getInstance().getConnection().getConnectionStatus());
                    if (isSearch) {
                        doSearch();
                    } else {
                        if (mAdapter == null) {
                            mAdapter = new IMListViewAdapter(IMListActivity.this, ImData.getInstance().getIndexs());
                            mListView.setAdapter(mAdapter);
                            ListViewMeasureUtil.setListViewHeightBasedOnChildren(mListView);
                        } else {
                            mAdapter.notifyDataSetChanged();
                            ListViewMeasureUtil.setListViewHeightBasedOnChildren(mListView);
                        }
                    }
                    break;
                case MESSAGE_UPDATE_WARNING_UI:
                    changeWarningStatusUI(ImCore.getInstance().getConnection().getConnectionStatus());
                    break;
                // The same reconnect steps as tapping the warning banner. Here the method returns
                // early when no phone number is bound.
                case MESSAGE_WAKEUP:
                    //断线重连
                    if (StringUtils.isNull(AccountData.getInstance().getBindphonenumber())) {
                        return;
                    }

                    SIXmppAccout Accout = ImCore.getInstance().getAccout();

                    if (StringUtils.isNull(Accout.getUsername())) {
                        Accout.setAccoutInfo(AccountData.getInstance().getBindphonenumber(), AccountData
                                .getInstance().getPassword(), IMUtil.genIMResource());
                    }
                    IMNotification.getInstance();
                    ImData.getInstance();
                    IMMessageWriteData.getInstance();

                    ImCore.getInstance().getConnection().wakeupHeartBeat(Accout);

                    break;
                case MESSAGE_VOICE:
                    // Recognized speech becomes the search text and is searched straight away.
                    search_word.setText((String) msg.obj);
                    doSearch();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSearch) { //选择的搜索结果
            // list holds mixed result types in search-row order, so the clicked object's class
            // picks the detail screen. Any other type does nothing.
            Object obj = list.get(position);


            if (obj instanceof MemberData) {
                Intent intent = new Intent(IMListActivity.this, ContactDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("memberToDetail", (MemberData) obj);
                intent.putExtras(b);
                startActivity(intent);

            } else if (obj instanceof FriendData) {
                Intent intent = new Intent(this, FriendDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("mobile", ((FriendData) obj).getMobile());
                b.putString("name", ((FriendData) obj).getContactName());
                intent.putExtras(b);
                startActivity(intent);

            } else if (obj instanceof SIXmppGroupInfo) {
                Intent intent = new Intent(IMListActivity.this, IMGroupMessageListActivity.class);
                intent.putExtra("data", ((SIXmppGroupInfo) obj).getGroupid());
                startActivity(intent);

            } else if (obj instanceof PublicAccountData) {
                Intent intent = new Intent(IMListActivity.this, IMMessageListActivity.class);
                intent.putExtra("data", ((PublicAccountData) obj).id);
                intent.putExtra("key_contactinfo_name", ((PublicAccountData) obj).name);
                startActivity(intent);
            }
        } else {    //点击的会话列表消息
            // The row position maps to a thread id through the index list, and then to its
            // IMThreadData. NO_901 chats open the system-message screen, other one-to-one chats
            // open the chat screen, and groups open the group chat screen.
            if (ImData.getInstance().getDatas() == null) {
                return;
            }
            IMThreadData data = (IMThreadData) ImData.getInstance().getDatas()
                    .get(ImData.getInstance().getIndexs().get(position));
            switch (data.getType()) {
                case P2P:
                    if(ContactController.NO_901.equals(data.getId())){
                        Intent intent = new Intent(this, IMSysMessageListActivity.class);
                        intent.putExtra("data", data.getId());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(this, IMMessageListActivity.class);
                        intent.putExtra("data", data.getId());
                        startActivity(intent);
                    }
                    break;
                case GROUP:
                    Intent intent = new Intent(this, IMGroupMessageListActivity.class);
                    intent.putExtra("data", data.getId());
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.search_word) {
            doSearch();
            return true;
        }
        return false;
    }

    /** Lists the members, phone contacts and contact groups that hold the typed text. */
    private void doSearch() {
        // Text that is empty after StringUtils.subString ends search mode instead of searching.
        String word = StringUtils.subString(search_word.getText().toString());
        if (StringUtils.isNull(word)) {
            clearSearch();
            return;
        }
        isSearch = true;
        // The results are kept in list so onItemClick can map a clicked search row back to its
        // object.
        list = SearchContactAdapter.matches(this, helper, word);
        mSearchListView.setAdapter(new SearchContactAdapter(this, list));
        // Only one of the two lists is visible at a time.
        mListView.setVisibility(View.GONE);
        mSearchListView.setVisibility(View.VISIBLE);
    }

    /** Back to the thread list, refreshed as the refreshes during the search only searched again. */
    private void clearSearch() {
        isSearch = false;
        search_word.setText("");
        mSearchListView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI);
    }

    /**
     * Results of the last search, set by doSearch and read by onItemClick.
     */
    private ArrayList list;

    @Override
    public void RecognizerBack(String result) {
        // The result is passed through the handler, so the search box is changed on the handler's
        // thread.
        Message message = Message.obtain();
        message.what = MESSAGE_VOICE;
        message.obj = result;
        mHandler.sendMessage(message);
    }

    MemberHelper helper;

    /**
     * 广播接收器
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void accHeadPicUpload() {
        // The header prompt stays hidden while a local .png head picture exists for the logged-in
        // user, and shows when it does not.
        File headpic= AccountController.getLocalHeadPicFile(AccountData.getInstance().getUsername(), ".png");
        if(headpic.exists()){
            mHeadLayout.setVisibility(View.GONE);
        }else{
            mHeadLayout.setVisibility(View.VISIBLE);
        }
    }

}
