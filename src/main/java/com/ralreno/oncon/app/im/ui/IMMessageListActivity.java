/*
 * Shows a one-to-one chat screen for a single contact id and keeps one message list that the list
 * view, its adapter and the input bar all share by reference. onCreate resolves the id from the
 * intent, finds or registers the thread data, wires the views, creates the chat and registers for
 * received, sent, intercom and deletion events; onDestroy removes those listeners again.
 * Connection and data callbacks change the shared list and post codes to UIHandler, which redraws
 * the list or the intercom bar on the main thread. onActivityResult turns results from picker and
 * editor screens into outgoing messages through sendMsg.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Constants;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.data.IMMessageWriteData;
import com.ralreno.oncon.app.im.data.IMNotification;
import com.ralreno.oncon.app.im.data.IMThreadData;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.morepic.PicConstants;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.app.im.ui.common.IMMessageCommonListViewAdapter;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageIntercomStatusBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageListViewOnTouchListener;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.app.im.util.SystemCamera;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Callbacks from the IM connection and data layer never touch views directly; they post to
 * mHandler or use runOnUiThread.
 */
public class IMMessageListActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        SIXmppSendMessageListener, SIXmppReceiveMessageListener, SIXmppIntercomManageListener,
        ImData.OnDataChangeListener, HeadBitmapData.LoadHeadBitmapCallback, ImData.OnMsgDelListener {
    
    /**
     * Built in initListView over msgs; onPause also uses it to find the audio view that is
     * playing.
     */
    private IMMessageCommonListViewAdapter mAdapter;

    /**
     * Assigned only in onCreate, to P2P, before the input bar, adapter or new thread data read it.
     */
    private IMThreadData.Type threadType;

    private IMMessageListView mListView;

    private IMMessageInputBar inputBar;

    /**
     * Starts empty so it is non-null until onCreate replaces it with the intent's "data" extra
     * passed through removeCCode.
     */
    private String mOnconId = "";

    /**
     * Thread data from ImData keyed by mOnconId; onCreate creates and registers one when the
     * lookup finds none.
     */
    private IMThreadData mData;

    private SIXmppChat mChat;

    private TitleView title;

    private RelativeLayout rootLayout;

    /**
     * Shared by reference with the input bar, list view and adapter, so changes show up on the
     * next mListView.refresh().
     */
    private ArrayList<SIXmppMessage> msgs = new ArrayList<SIXmppMessage>();

    /**
     * Still "" when onCreate builds a new IMThreadData, so a new thread starts with an empty
     * nickname and the contact lookup below fills this field.
     */
    private String mNickNameString = "";

    private ContactController mContactController;

    /**
     * Taken from the "entrance" extra; the value "AboutActivity" makes back just finish instead of
     * opening the message center.
     */
    private String backToWhere = "";

    private IMMessageIntercomStatusBar intercomStatusBar;

    /**
     * Height difference seen on the previous layout pass, so onGlobalLayout scrolls only when the
     * difference changes.
     */
    private int lastHeightDiff = 0;

    /**
     * Message codes for UIHandler; they only need to be distinct within its switch.
     */
    private static final int RECEIVE_MESSAGE_OR_REFRESH_LIST = 300;

    private static final int REFRESH_INTERCOM = 306;

    private static final int HIDE_INTERCOM = 307;

    private static final int INIT_INTERCOM = 308;

    private static final int INIT_PUBLIC_ACCOUNT_MENU = 310;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the input bar, adapter and thread data all receive it below.
        threadType = IMThreadData.Type.P2P;
        mContactController = new ContactController(this);
        MyApplication.getInstance().addListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
        mOnconId = getIntent().getStringExtra("data");
        mOnconId = IMUtil.removeCCode(mOnconId);
        // Looks up the stored thread by the stripped id, so the same contact always maps to one
        // entry.
        mData = (IMThreadData) ImData.getInstance().getDatas().get(mOnconId);

        if (getIntent().hasExtra("entrance")) {
            backToWhere = getIntent().getStringExtra("entrance");
        }

        if (mData == null) {
            // Registering the new thread in ImData lets later lookups by this id find it.
            mData = new IMThreadData(mOnconId, mNickNameString, new ArrayList<SIXmppMessage>(), threadType);
            ImData.getInstance().addThreadData(mOnconId, mData);
        }

        mNickNameString = mData.getNickName();
        // Falls back to the contact name when the stored nickname is empty or is just the id, e.g.
        // a nickname equal to mOnconId is replaced by the contact's name.
        if (StringUtils.isNull(mNickNameString) || mOnconId.equals(mNickNameString)) {
            mNickNameString = mContactController.findNameByMobile(mOnconId);
        }
        setContentView(R.layout.app_im_message);

        inputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_layout);
        // The input bar gets msgs itself, not a copy, so it works on the same list the adapter
        // shows.
        inputBar.setInfo(threadType, mOnconId, mNickNameString, msgs);
        inputBar.setFaceGroupLister(new GridViewFaceAdapter.FaceGroupLister() {
            @Override
            public void faceSendResult() {
                // A face sent from the face panel only needs a list redraw here.
                mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
            }
        });

        mListView = (IMMessageListView) findViewById(R.id.im_message__list);
        // Must run after inputBar is found, because the list's touch listener is built with the
        // input bar.
        initListView();

        title = (TitleView) findViewById(R.id.im_message__title_layout);
        title.setTitle(mNickNameString);

        mChat = ImCore.getInstance().getChatManager().createChat(mOnconId);
        ImCore.getInstance().getConnection().addReceivedMessageListener(this);
        ImCore.getInstance().getConnection().addSendMessageListener(this);
        ImData.getInstance().addOnMsgDelListener(this);
        // With threadType fixed to P2P above, this branch always runs; headBitmapLoaded then
        // redraws the list once the bitmap arrives.
        if (IMThreadData.Type.P2P.ordinal() == threadType.ordinal()) {
            HeadBitmapData.getInstance().loadHeadBitmap(mOnconId, true, this);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.app_im_message_root);
        // Each layout pass calls onGlobalLayout, which checks whether the layout has shrunk
        // against the root view.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        initIntercomStatusView();

    }

    /**
     * Registers for intercom events and gives the status bar the thread data and display name it
     * shows.
     */
    private void initIntercomStatusView() {
        intercomStatusBar = (IMMessageIntercomStatusBar) findViewById(R.id.im_message_intercomstatus_layout);
        ImCore.getInstance().getConnection().addIntercomManageListener(this);
        intercomStatusBar.setContactController(mContactController);
        intercomStatusBar.setThread(mData, mNickNameString);
    }

    /**
     * 初始化消息列表
     */
    public void initListView() {
        if (mOnconId != null) {

            // The list view and the adapter get the same msgs list, so a refresh of the view
            // reflects list edits.
            mListView.setInfo(mOnconId, msgs);

            mAdapter = new IMMessageCommonListViewAdapter(this, mOnconId, mNickNameString, msgs, threadType);
            mListView.setAdapter(mAdapter);
            mListView.setOnTouchListener(new IMMessageListViewOnTouchListener(inputBar));

        }
    }

    @Override
    protected void onResume() {
        // Read before removeNewMessageNotication clears it, so the count still tells whether there
        // were unread notifications to report.
        int notiCount = IMNotification.getInstance().getNewMessageNoticationCount(mOnconId);

        IMNotification.getInstance().addOnconidFilter(mOnconId);// 不显示与当前帐号有关的通知
        IMNotification.getInstance().removeNewMessageNotication(mOnconId);// 清除相关通知
        IMNotification.getInstance().cancelNotification();
        // Restores the draft that onPause stores for this contact.
        inputBar.setText(IMMessageWriteData.getInstance().getMessage(mOnconId));
        if (notiCount > 0) {// 更新一次未读标记
            // The broadcast goes out only when notifications were cleared, so unread marks
            // elsewhere update once.
            Intent i = new Intent("ONCON_IM_RECVNEWMSG");
            MyApplication.getInstance().sendBroadcast(i);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.common_title_TV_left:
                backToMessageCenter();
                break;
            case R.id.common_title_TV_right: {
                // Public accounts open no settings screen; other ids open IMP2PSettingActivity
                // with the id.
                if (!StringUtils.isPublicAccount(mOnconId)) {
                    Intent intent = new Intent(this,IMP2PSettingActivity.class);
                    intent.putExtra("onconid", mOnconId);
                    startActivity(intent);
                }
                break;
            }

            default:
                break;
        }
    }

    public void backToMessageCenter() {
        // Entered from AboutActivity, back just finishes; otherwise the main activity is started
        // and told to switch to the message center before this one finishes.
        if ("AboutActivity".equals(backToWhere)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else {
            Intent intent = AppUtil.getMainActIntent(this);
            intent.putExtra("ActivityWillSwitch", Constants.ActivityState.MessageCenter);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath = null;
        // Any cancelled or failed result is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Codes 2 and 1002 carry a picked image Uri that is resolved to a file path here.
        if ((requestCode == 2 || requestCode == 1002) && data != null) {
            Uri uri = data.getData();

            if (uri.toString().startsWith("file:///")) {
                filePath = uri.toString().substring(7);
            } else if (uri.toString().startsWith("content://com.alensw.PicFolder")) { // 360相册
                filePath = uri.toString().substring(43);
            } else {
                // Other Uris are resolved through IMUtil; a null result ends the handling with a
                // toast below.
                filePath = IMUtil.getFilePathFromResourceUri(uri);
            }

            if (filePath == null) {
                toastToMessage(R.string.read_photo_fail);
                return;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                toastToMessage(R.string.read_photo_fail);
                return;
            }

            String destFilePath = SystemCamera.getPicturePath(filePath);
            if (file != null && file.exists()) {
                // A .png destination is renamed to .jpg, e.g. ".../a.png" becomes ".../a.jpg",
                // before the picked file is written there.
                if (destFilePath.endsWith(".png")) {
                    destFilePath = destFilePath.substring(0, destFilePath.length() - 4) + ".jpg";
                }
                ThumbnailUtils.createImageThumbnail(destFilePath, filePath, 1, false);
                // From here on filePath points at the written copy, which the sends below use.
                filePath = destFilePath;
            }
        }
        if (requestCode == 1 || requestCode == 1001) {
            // Camera codes 1 and 1001 read the capture path that SystemCamera reports, not the
            // result intent.
            filePath = SystemCamera.getCaptureFilePath();
            File file = new File(filePath);
            if (file != null && file.exists()) {
                // The capture is written over itself through ThumbnailUtils before it is sent or
                // edited.
                ThumbnailUtils.createImageThumbnail(filePath, filePath, 1, false);
            }
            // A missing capture file shows a failure toast and stops before any send or editor
            // launch.
            if (file != null && !file.exists()) {
                toastToMessage(getString(R.string.from_camera) + getString(R.string.fail));
                return;
            }
        } else if (requestCode == 3) {// 发送图片
            SIXmppMessage xmppMessage = mChat.sendImageMessage(data.getStringExtra("imagepath"));
            sendMsg(xmppMessage);
        } else if (requestCode == 10000) {// speak,图+音
            if (data != null) {
                Bundle bunde = data.getExtras();
                String image_path = bunde.getString("imagepath");
                String audio_path = bunde.getString("audiopath");
                SIXmppMessage xmppMessage = mChat.sendTalkPicMessage(image_path, audio_path);
                sendMsg(xmppMessage);
            }
        } else if (requestCode == 100100) {// 发送限时图片
            if (data != null) {
                Bundle bunde = data.getExtras();
                String image_path = bunde.getString("imagepath");
                int snapTime = bunde.getInt("snapTime");
                if (image_path != null) {
                    SIXmppMessage xmppMessage = mChat.sendSnapPicMessage(image_path, snapTime);
                    sendMsg(xmppMessage);

                }
            }
        } else if (requestCode == 101000) {// 重新设置限时图片的时间
            if (data != null) {
                Bundle bunde = data.getExtras();
                int secondtime = bunde.getInt("secondtime");
                int position = bunde.getInt("position");
                // The position comes back from the result screen and indexes the adapter; only
                // received messages take the new snap time, which is also stored in IMDataDB.
                SIXmppMessage xmppMessage = (SIXmppMessage) mAdapter.getItem(position);
                if (xmppMessage.getSourceType().ordinal() == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal()) {
                    xmppMessage.setSnapTime(secondtime);
                    IMDataDB.getInstance().updateMessage(mOnconId, xmppMessage);
                    mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
                }
            }
        } else if (100200 == requestCode) {// 发送文件
            if (data != null) {
                String path = data.getExtras().getString("path");
                SIXmppMessage xmppMessage = mChat.sendFileMessage(path);
                sendMsg(xmppMessage);
            }
        } else if (100900 == requestCode) {// 发送音乐
            if (data != null) {
                Bundle b = data.getExtras();

                String songId = b.getString("songId");
                String songName = b.getString("songName");
                String singer = b.getString("singer");
                String songPath = b.getString("songPath");
                String bigImgPath = b.getString("bigImgPath");
                String smallImgPath = b.getString("smallImgPath");

                // Without a song id nothing is sent.
                if (StringUtils.isNull(songId)) {
                    return;
                }

                final SIXmppMessage xmppMessage = mChat.sendMusicMessage(songId, songName, singer, songPath, bigImgPath,
                        smallImgPath);
                sendMsg(xmppMessage);
            }
        } else if (200100 == requestCode) {// 发送多张图片
            // Pictures are picked into the static PicConstants list; each becomes its own image
            // message and the list is cleared so the next pick starts empty.
            if (PicConstants.selected_Pic_List != null && PicConstants.selected_Pic_List.size() > 0) {
                for (int i = 0; i < PicConstants.selected_Pic_List.size(); i++) {
                    SIXmppMessage message = mChat.sendImageMessage(PicConstants.selected_Pic_List.get(i));
                    sendMsg(message);
                }
                PicConstants.selected_Pic_List.clear();
            }

        }

        // Codes 1 and 2 send the image directly; 1001 and 1002 go to the editor instead.
        if ((requestCode == 1 || requestCode == 2) && filePath != null) {// 发送拍照或选好的图片
            sendMsg(mChat.sendImageMessage(filePath));
        }

        if (requestCode == 1001 || requestCode == 1002) {// 选好图片后进入图+音编辑
            // The editor's result comes back with code 10000 and is sent as a picture-and-audio
            // message above.
            Intent intent = new Intent(this, SpeakImageActivity.class);
            intent.putExtra("filePath", filePath);
            intent.putExtra("oncon_id", mOnconId);
            intent.putExtra("type", "0");
            startActivityForResult(intent, 10000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed here, so the activity leaves only through
        // backToMessageCenter; other keys go to the superclass.
        boolean is_return_true = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!inputBar.isMoreShow()) { // 表情与图片等功能列表开启状态时,返回键优先关闭列表
                backToMessageCenter();
            }
        } else {
            is_return_true = super.onKeyDown(keyCode, event);
        }

        return is_return_true;
    }

    protected void onPause() {
        // Undoes the filter set in onResume so notifications for this contact show again while
        // away.
        IMNotification.getInstance().removeOnconidFilter(mOnconId);
        // Saves the unsent text so onResume can restore it.
        IMMessageWriteData.getInstance().putMessage(mOnconId, inputBar.getText());
        // A non-empty static audioPath names the clip playing; its view is stopped and any
        // exception from stop is ignored.
        if (!"".equals(IMMessageCommonListViewAdapter.audioPath)) {
            MiniIlbcPlayerView playView = (MiniIlbcPlayerView) mAdapter.getAudioMap()
                    .get(IMMessageCommonListViewAdapter.audioPath);
            if (playView != null) {
                try {
                    playView.stop();
                } catch (Exception e) {
                }
            }
        }
        super.onPause();
    }

    protected void onDestroy() {
        IMNotification.getInstance().removeNewMessageNotication(mOnconId);
        // Removes every listener registered in onCreate and initIntercomStatusView.
        ImCore.getInstance().getConnection().removeReceivedMessageListener(this);
        ImCore.getInstance().getConnection().removeSendMessageListener(this);
        ImCore.getInstance().getConnection().removeIntercomManageListener(this);
        ImData.getInstance().removeOnMsgDelListener(this);
        MyApplication.getInstance().removeListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
        super.onDestroy();
        // Runs after super.onDestroy and empties the list shared with the adapter.
        msgs.clear();

    }
    
    @Override
    public void receiveMessage(String onconidOrGroupid, final SIXmppMessage message) {
        // A null message is ignored.
        if (message == null) {
            return;
        }
        // Messages for other contacts are left to the notification logic.
        if (onconidOrGroupid != null && onconidOrGroupid.equals(mOnconId)) {
            // The message is being viewed, so its notification is cleared.
            IMNotification.getInstance().removeNewMessageNotication(mOnconId);
            // The list is the adapter's, so it changes on the UI thread, before the refresh.
            runOnUiThread(new Runnable() {
                public void run() {
                    msgs.add(message);
                }
            });
            mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);

        }
    }

    @Override
    public void statusChanged(SIXmppMessage message) {
        try {
            // Matches by id ignoring case, copies the new time and status onto the listed message
            // and redraws once; any exception, such as a null id, is swallowed.
            Iterator<SIXmppMessage> iterator = msgs.iterator();
            SIXmppMessage msg;
            while (iterator.hasNext()) {
                msg = iterator.next();
                if (message.getId().equalsIgnoreCase(msg.getId())) {
                    msg.setTime(message.getTime());
                    msg.setStatus(message.getStatus());
                    mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void destoryIntercom(final SIXmppThreadInfo threadInfo) {
        // Hides the intercom bar only when the ended intercom belongs to this contact.
        if (threadInfo.getUsername().equals(mOnconId)) {
            mHandler.sendEmptyMessage(HIDE_INTERCOM);

        }
    }

    @Override
    public void initIntercom(final List<SIXmppThreadInfo> threadInfos) {
        // The list rides in msg.obj; the bar gets mOnconId with it.
        Message msg = new Message();
        msg.what = INIT_INTERCOM;
        msg.obj = threadInfos;
        mHandler.sendMessage(msg);

    }

    @Override
    public void newIntercom(final SIXmppThreadInfo threadInfo, final SIXmppMessage msg) {
        // For this contact's new intercom the bar is redrawn and the accompanying message is
        // appended to the list before the list redraw.
        if (threadInfo.getUsername().equals(mOnconId)) {
            mHandler.sendEmptyMessage(REFRESH_INTERCOM);
            runOnUiThread(new Runnable() {
                public void run() {
                    msgs.add(msg);
                }
            });
            mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);

        }
    }

    @Override
    public void updIntercomMems(final SIXmppThreadInfo threadInfo) {
        // Member changes for this contact only redraw the intercom bar.
        if (threadInfo.getUsername().equals(mOnconId)) {
            mHandler.sendEmptyMessage(REFRESH_INTERCOM);

        }

    }

    /**
     * Created with the activity on the main thread, so every case here runs on the UI thread and
     * may touch views.
     */
    public class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_MESSAGE_OR_REFRESH_LIST:
                    // Redraws the list from msgs, which the callbacks have already changed.
                    mListView.refresh();

                    break;
                case REFRESH_INTERCOM:
                    intercomStatusBar.refresh();
                    break;
                case HIDE_INTERCOM:
                    intercomStatusBar.hide();
                    break;
                case INIT_INTERCOM:
                    intercomStatusBar.init((List<SIXmppThreadInfo>) msg.obj, mOnconId);
                    break;
                case INIT_PUBLIC_ACCOUNT_MENU: {

                    inputBar.showPublicAccountMenu();
                    break;
                }

            }
        }
    }

    public UIHandler mHandler = new UIHandler();

    @Override
    public void onGlobalLayout() {
        // Root view height minus this layout's height; e.g. 1920 minus 1100 gives 820, which is
        // over 100, so the list scrolls to the bottom if 820 differs from the last pass.
        int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
        if (heightDiff > 100 && lastHeightDiff != heightDiff) {
            mListView.scroll2Bottom();
            inputBar.isMoreShow();
        }
        lastHeightDiff = heightDiff;

    }

    @Override
    public void headBitmapLoaded(String mobile, Bitmap headBitmap) {
        // A null bitmap causes no redraw.
        if (headBitmap != null) {
            mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
        }
    }

    public void sendMsg(SIXmppMessage xmppMessage) {
        // Records the message in ImData under the id's jid form as well as in the shared list, so
        // it also reaches the stored thread.
        ImData.getInstance().addMessageData(IMUtil.getInfosJid(mOnconId), xmppMessage);
        msgs.add(xmppMessage);
        mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
    }

    @Override
    public void delMsgs(String onconId) {
        if (mOnconId.equals(onconId)) {

            // Empties the list for this contact and redraws.
            msgs.clear();
            mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
        }
    }

    @Override
    public void delMsg(String onconId, String packedId) {
        try {
            if (mOnconId.equals(onconId)) {
                SIXmppMessage mm = null;
                // Scans the whole list, so if ids repeat the last match is the one removed.
                for (SIXmppMessage data : msgs) {
                    if (packedId.equals(data.getId())) {
                        mm = data;
                    }
                }
                if (mm != null) {
                    msgs.remove(mm);
                }
                // The redraw is posted even when no message matched.
                mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
                mListView.delete_action = true;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDataChanged(String onconid) {

        try {
            // Only changes for this contact trigger a redraw; exceptions are swallowed.
            if (mOnconId.equals(onconid)) {
                mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
            }
        } catch (Exception e) {
        }
    }


}
