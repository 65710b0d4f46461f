/*
 * Keeps the in-memory model of the chat list: one IMThreadData per conversation id, an ordered id
 * list, and a cache of group info, all backed by SIXmppHistoryManager storage. The lazily created
 * singleton loads each stored conversation with its latest message, then registers listeners on
 * ImCore for received messages, send-status changes, group membership events and intercom events.
 * Those callbacks and the public add, update and delete methods change the thread map and re-sort
 * mIndexs so pinned chats come first, then newer ones. Each change is pushed to registered
 * OnDataChangeListener and OnMsgDelListener objects. clear() detaches every ImCore listener and
 * drops the singleton so the next getInstance() rebuilds from storage.
 */
package com.ralreno.oncon.app.im.data;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.app.im.ui.IMMessageFormat;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImData {

    /**
     * Cleared by clear(), so getInstance() after clear() builds a fresh instance and reloads
     * history with the account credentials current at that moment.
     */
    private static ImData instance = null;
    /**
     * Conversation id (a peer's onconid or a group id) to thread data; the map is synchronized,
     * but compound check-then-act steps rely on the synchronized methods of this class.
     */
    private Map<String, IMThreadData> mDatas = null;
    private SIXmppHistoryManager mHistoryManager = null;
    /**
     * Cache of group info by group id, filled at startup from storage and on demand by
     * getGroupInfoByGroupId; group-ness and pin state of a conversation are decided by whether an
     * entry is found here or in storage.
     */
    private Map<String, MySIXmppGroupInfo> mGroupInfos = null;

    private SIXmppReceiveMessageListener mSIXmppReceiveMessageListener = null;
    private SIXmppSendMessageListener mSIXmppSendMessageListener = null;
    private SIXmppGroupManagerListener mSIXmppGroupManagerListener = null;
    private SIXmppIntercomManageListener mSIXmppIntercomManageListener = null;
    /**
     * Display order of conversation ids; it should hold the same ids as mDatas, which initIndexs
     * restores by rebuilding it from the map's keys.
     */
    private ArrayList<String> mIndexs = new ArrayList<String>();
    /**
     * Created lazily by the add/remove/get methods; until then the notify loops see null and skip.
     */
    private List<OnDataChangeListener> onDataChangeListeners;
    private List<OnMsgDelListener> onMsgDelListeners;
    /**
     * Looks up contact names by mobile number for the nickname of P2P intercom threads.
     */
    private ContactController mContactController = new ContactController(
            MyApplication.getInstance());

    /**
     * This interface is a listener for data stored or deleted.
     */
    public interface OnDataChangeListener {
        public void onDataChanged(String onconid);
    }

    /**
     * This interface is a listener for deleted messages.
     */
    public interface OnMsgDelListener {
        void delMsg(String onconid, String packetId);

        void delMsgs(String onconid);
    }

    /**
     * Order matters: storage and the group cache are set up and history is loaded before any
     * ImCore listener is registered, so callbacks only ever see a populated model.
     */
    private ImData() {
        mDatas = Collections
                .synchronizedMap(new HashMap<String, IMThreadData>());
        mHistoryManager = new SIXmppHistoryManager(MyApplication.getInstance()
                .getApplicationContext(), AccountData.getInstance()
                .getBindphonenumber(), AccountData.getInstance().getPassword());
        mGroupInfos = Collections
                .synchronizedMap(new HashMap<String, MySIXmppGroupInfo>());

        // Loads at most one message per conversation, matching addMessageData, which keeps only
        // the latest message per thread for the list view.
        initFromHistory(1);

        mSIXmppReceiveMessageListener = new SIXmppReceiveMessageListener() {
            @Override
            public void receiveMessage(String onconidOrGroupid,
                    SIXmppMessage message) {
                // System messages split three ways by text: a chatroom management message that
                // IMUtil.isKickMe accepts only raises a system notification and is not stored in a
                // thread; a chatroom kick of someone else is stored only when the group is still
                // cached; any other system message is stored and notified like a normal one.
                if (SIXmppMessage.ContentType.TYPE_SYSTEM == message
                        .getContentType()) {
                    if (message.getTextContent().startsWith(
                            "m1_chatroom_msg@@@ralreno-oncon@@@v1.0")
                            && IMUtil.isKickMe(message)) {
                        IMNotification.getInstance()
                                .addSystemNotification(
                                        IMUtil.parseChatroomMngMsg(message,
                                                mContactController));
                    } else if (message.getTextContent().startsWith(
                            "m1_chatroom_msg@@@ralreno-oncon@@@v1.0")
                            && message.getTextContent().indexOf("opt=kick") > -1) {
                        // 被踢出群聊的消息，本地还存着这个群的数据，才显示
                        if (mGroupInfos.containsKey(onconidOrGroupid)) {
                            // Storing first creates or updates the thread, so isGroupid below can
                            // see its type when building the notification.
                            ImData.this.addMessageData(onconidOrGroupid,
                                    message);
                            IMNotification.getInstance()
                                    .addNewMessageNotifaction(onconidOrGroupid,
                                            message,
                                            ImData.this
                                                    .isGroupid(onconidOrGroupid));
                            // 发出收到新消息的通知
                            Intent intent = new Intent(
                                    "ONCON_IM_RECVNEWMSG");
                            // Screens listening for ONCON_IM_RECVNEWMSG learn a message arrived;
                            // the intent carries no extras, so receivers must re-read the model.
                            MyApplication.getInstance().sendBroadcast(intent);
                        }
                    } else {
                        ImData.this.addMessageData(onconidOrGroupid, message);
                        // 通知栏通知
                        IMNotification.getInstance()
                                .addNewMessageNotifaction(onconidOrGroupid,
                                        message,
                                        ImData.this
                                                .isGroupid(onconidOrGroupid));
                        // 发出收到新消息的通知
                        Intent intent = new Intent(
                                "ONCON_IM_RECVNEWMSG");
                        MyApplication.getInstance().sendBroadcast(intent);
                    }
                } // 添加对企业号系统消息的处理
                else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI == message
                        .getContentType()) {
                    // Public-account system notices and app notices are handled separately and
                    // never added to a conversation thread.
                    handlePublicAccountSysNoti(message);
                } else if (SIXmppMessage.ContentType.TYPE_APP_NOTI == message
                        .getContentType()) {
                    handleAppNoti(onconidOrGroupid, message);
                } else {
                    // Every remaining message type is stored and broadcast; only the status-bar
                    // notification is skipped, for TYPE_APP_MSG and for text equal to the
                    // sip_msg_info string resource.
                    ImData.this.addMessageData(onconidOrGroupid, message);
                    // 通知栏通知
                    if (SIXmppMessage.ContentType.TYPE_APP_MSG == message
                            .getContentType()
                            || MyApplication.getInstance().getString(
                                    R.string.sip_msg_info)
                                    .equals(message.getTextContent())) {
                        // APP消息和sip提示消息不显示通知栏
                    } else {
                        IMNotification.getInstance()
                                .addNewMessageNotifaction(onconidOrGroupid,
                                        message,
                                        ImData.this
                                                .isGroupid(onconidOrGroupid));
                    }
                    // 发出收到新消息的通知
                    Intent intent = new Intent(
                            "ONCON_IM_RECVNEWMSG");
                    MyApplication.getInstance().sendBroadcast(intent);
                }
                // APP消息接收处理
                if (message.getContentType() == SIXmppMessage.ContentType.TYPE_APP_MSG) {
                    // 发广播给注册此Action的其他模块
                    Intent intent = new Intent(
                            "com.ralreno.rhtx.action.ONCON_APP_MSG");
                    // setPackage limits delivery of this broadcast to components of this app.
                    intent.setPackage(MyApplication.getInstance().getPackageName());
                    intent.putExtra(
                            "msg",
                            message.getTextContent().replaceAll(
                                    "m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=7\\|\\|\\|",
                                    ""));
                    MyApplication.getInstance().sendBroadcast(intent);
                }
            };
        };
        ImCore.getInstance().getConnection()
                .addReceivedMessageListener(mSIXmppReceiveMessageListener);

        mSIXmppSendMessageListener = new SIXmppSendMessageListener() {
            @Override
            public void statusChanged(SIXmppMessage message) {
                // The thread is keyed by the recipient, since status changes concern outgoing
                // messages; updateMessageData replaces the stored copy with the same id or creates
                // the thread if it is missing.
                ImData.this.updateMessageData(message.getTo(), message);
            }
        };
        ImCore.getInstance().getConnection()
                .addSendMessageListener(mSIXmppSendMessageListener);

        mSIXmppGroupManagerListener = new SIXmppGroupManagerListener() {

            @Override
            public void removeMember(String groupid, String member) {
                MySIXmppGroupInfo groupInfo = ImData.this
                        .getGroupInfoByGroupId(groupid);
                if (groupInfo != null) {
                    // Membership changes only touch the cached group object; if the group is not
                    // cached or stored, the event is ignored.
                    groupInfo.removeMember(member);
                }
            }

            @Override
            public void leaveGroup(String groupid) {
                SIXmppGroupInfo groupInfo = ImData.this
                        .getGroupInfoByGroupId(groupid);
                if (groupInfo != null) {
                    String groupname = groupInfo.getName();
                    // 自己创建的群
                    if (groupInfo.getOwner().equals(
                            AccountData.getInstance().getBindphonenumber())) {
                        IMNotification.getInstance().addSystemNotification(
                                "您退出了群 " + groupname);
                    }
                }
                // Dropping the cache entry first means the later isGroupid and hasSetTopChat
                // checks for this id fall back to storage; deleteThreadData then removes the
                // thread and its stored messages and re-sorts the list.
                ImData.this.removeGroupInfo(groupid);

                deleteThreadData(groupid);
                IMNotification.getInstance().removeNewMessageNotication(groupid);
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo groupInfo) {
                // Any cached entry for the group keeps its previously stored name, see
                // addGroupInfo.
                ImData.this.addGroupInfo(new MySIXmppGroupInfo(groupInfo));
                // 由p2p转为group
                ImData.this.updateThreadDataType(groupInfo.getGroupid(),
                        IMThreadData.Type.P2P, IMThreadData.Type.GROUP);

            }

            @Override
            public void joinMember(String groupid, String member) {
                MySIXmppGroupInfo groupInfo = ImData.this
                        .getGroupInfoByGroupId(groupid);
                if (groupInfo != null) {
                    groupInfo.addMember(member);
                }
            }

            @Override
            public void updGroupName(String groupid, String groupname) {
                MySIXmppGroupInfo groupInfo = ImData.this
                        .getGroupInfoByGroupId(groupid);
                if (groupInfo != null) {
                    groupInfo.setName(groupname);
                }
            }
        };
        ImCore.getInstance().getGroupChatManager()
                .addGroupManagerListener(mSIXmppGroupManagerListener);

        // 对讲机相关
        mSIXmppIntercomManageListener = new SIXmppIntercomManageListener() {

            @Override
            public void updIntercomMems(SIXmppThreadInfo threadInfo) {
                // Creates the thread if needed, then sets its nickname, intercom count and member
                // list from the event; the same steps repeat in newIntercom and initIntercom.
                IMThreadData dTemp = mDatas.get(threadInfo.getUsername());
                if (dTemp == null) {
                    dTemp = new IMThreadData(threadInfo.getUsername(),
                            threadInfo.getNickname(),
                            new ArrayList<SIXmppMessage>(),
                            threadInfo.getType() == SIXmppThreadInfo.Type.P2P ? IMThreadData.Type.P2P
                                    : IMThreadData.Type.GROUP);
                    // addThreadData also puts the id into mIndexs and notifies listeners; because
                    // mDatas now holds the id, the lookup above would find it next time.
                    ImData.this.addThreadData(threadInfo.getUsername(), dTemp);
                }
                String nickname = "";
                // P2P threads take their name from contacts by mobile number; group threads take
                // the group name, or an empty string when no group info exists, replacing the
                // nickname passed in the event.
                if (IMThreadData.Type.P2P == dTemp.getType()) {
                    nickname = mContactController.findNameByMobile(threadInfo
                            .getUsername());
                    dTemp.setNickName(nickname);
                } else {
                    // 群聊时，获取群名称
                    if (getGroupInfoByGroupId(dTemp.getId()) != null) {
                        nickname = getGroupInfoByGroupId(dTemp.getId())
                                .getName();
                    }
                    dTemp.setNickName(nickname);
                }
                dTemp.setIntercomCount(threadInfo.getIntercomCount());
                // The member list is replaced wholesale, not merged, so it mirrors exactly the
                // members in the event.
                dTemp.getIntercomMembers().clear();
                dTemp.getIntercomMembers().addAll(
                        threadInfo.getIntercomMembers());
            }

            @Override
            public void newIntercom(SIXmppThreadInfo threadInfo,
                    SIXmppMessage msg) {
                // addMessageData creates the thread when it is missing, which is what makes the
                // following mDatas.get non-null for a non-null id and message.
                ImData.this.addMessageData(threadInfo.getUsername(), msg);
                IMThreadData dTemp = mDatas.get(threadInfo.getUsername());
                String nickname = "";
                if (IMThreadData.Type.P2P == dTemp.getType()) {
                    nickname = mContactController.findNameByMobile(threadInfo
                            .getUsername());
                    dTemp.setNickName(nickname);
                } else {
                    // 群聊时，获取群名称
                    if (getGroupInfoByGroupId(dTemp.getId()) != null) {
                        nickname = getGroupInfoByGroupId(dTemp.getId())
                                .getName();
                    }
                    dTemp.setNickName(nickname);
                }
                dTemp.setIntercomCount(threadInfo.getIntercomCount());
                dTemp.getIntercomMembers().clear();
                dTemp.getIntercomMembers().addAll(
                        threadInfo.getIntercomMembers());
            }

            @Override
            public void initIntercom(List<SIXmppThreadInfo> threadInfos) {
                // Same per-thread steps as updIntercomMems, applied to every thread in the initial
                // snapshot.
                for (SIXmppThreadInfo threadInfo : threadInfos) {
                    IMThreadData dTemp = mDatas.get(threadInfo.getUsername());
                    if (dTemp == null) {
                        dTemp = new IMThreadData(threadInfo.getUsername(),
                                threadInfo.getNickname(),
                                new ArrayList<SIXmppMessage>(),
                                threadInfo.getType() == SIXmppThreadInfo.Type.P2P ? IMThreadData.Type.P2P
                                        : IMThreadData.Type.GROUP);
                        ImData.this.addThreadData(threadInfo.getUsername(),
                                dTemp);
                    }
                    String nickname = "";
                    if (IMThreadData.Type.P2P == dTemp.getType()) {
                        nickname = mContactController
                                .findNameByMobile(threadInfo.getUsername());
                        dTemp.setNickName(nickname);
                    } else {
                        // 群聊时，获取群名称
                        if (getGroupInfoByGroupId(dTemp.getId()) != null) {
                            nickname = getGroupInfoByGroupId(dTemp.getId())
                                    .getName();
                        }
                        dTemp.setNickName(nickname);
                    }
                    dTemp.setIntercomCount(threadInfo.getIntercomCount());

                    dTemp.getIntercomMembers().clear();
                    dTemp.getIntercomMembers().addAll(
                            threadInfo.getIntercomMembers());
                }
            }

            @Override
            public void destoryIntercom(SIXmppThreadInfo threadInfo) {
                try {
                    // The keys are copied into a list so the lookup walks a snapshot instead of
                    // the live synchronized key set; the match ignores case, unlike the exact-key
                    // lookups elsewhere.
                    List<String> usernames = new ArrayList<String>();
                    usernames.addAll(mDatas.keySet());
                    for (int i = 0; i < usernames.size(); i++) {
                        String username = usernames.get(i);
                        if (username
                                .equalsIgnoreCase(threadInfo.getUsername())) {
                            IMThreadData dTemp = mDatas.get(username);
                            // Only intercom state is reset; the thread itself and its messages
                            // stay in the list. Any exception here is swallowed.
                            dTemp.setIntercomCount(0);
                            dTemp.getIntercomMembers().clear();
                            break;
                        }
                    }
                } catch (Exception e) {
                }

            }
        };
        ImCore.getInstance().getConnection()
                .addIntercomManageListener(mSIXmppIntercomManageListener);

    }

    /**
     * Reports whether the singleton exists without creating it, so callers can skip work that
     * would trigger a full history load.
     */
    public static boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Synchronized so concurrent first callers cannot each build an instance and register
     * duplicate ImCore listeners.
     */
    public static synchronized ImData getInstance() {
        if (instance == null) {
            instance = new ImData();
        }
        return instance;
    }

    /**
     * Reads pages of stored messages directly from history; the in-memory thread list holds only
     * the latest message, so full history always comes from here.
     */
    public ArrayList<SIXmppMessage> getMsgByLimit(String id, int begin,
            int pagesize, String order) {
        return mHistoryManager.getMsgByLimit(id, begin, pagesize, order);
    }

    public SIXmppMessage getLatestMsgById(String id) {
        return mHistoryManager.getLatestMsgById(id);
    }

    public int getMsgCount(String id) {
        return mHistoryManager.getMsgCount(id);
    }

    /**
     * 删除某一条消息
     *
     * @param paketId
     */
    public void deleteMessageById(String onconId, String paketId) {
        // Only storage is changed; the thread's cached latest message is left as is, unlike
        // deleteMessageData(onconid, packetId), which also refreshes it and re-sorts.
        mHistoryManager.deleteMessageById(onconId, paketId);
        // -----通知ui更新
        try {
            if (onDataChangeListeners != null && onDataChangeListeners.size() > 0) {
                // An exception thrown by any listener ends the loop and is swallowed, so listeners
                // after it are not called for this change; all notify loops in this class share
                // this behaviour.
                Iterator<OnDataChangeListener> iterator = onDataChangeListeners.iterator();
                while (iterator.hasNext()) {
                    OnDataChangeListener onDataChangeListener = iterator.next();
                    onDataChangeListener.onDataChanged(onconId);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns only threads whose stored type is GROUP; a null or empty result from storage yields
     * an empty list, never null.
     */
    public ArrayList<SIXmppThreadInfo> getAllChats() {
        ArrayList<SIXmppThreadInfo> chats = mHistoryManager.getUsernames(0, -1);
        ArrayList<SIXmppThreadInfo> groupChats = new ArrayList<SIXmppThreadInfo>();
        if (null != chats && chats.size() > 0) {
            for (SIXmppThreadInfo gc : chats) {
                if (gc.getType() == SIXmppThreadInfo.Type.GROUP) {
                    groupChats.add(gc);
                }
            }
            return groupChats;
        }
        return groupChats;

    }

    public ArrayList<SIXmppGroupInfo> getAllGroupInfos() {
        return mHistoryManager.getAllGroupInfos();

    }

    public ArrayList<SIXmppGroupInfo> getContactGroup() {
        return mHistoryManager.getContactGroup();

    }

    /**
     * 增加自定义key，value
     *
     * @return true success
     */
    public boolean setGroupMoreAttributes(String groupid, String key,
            String value) {
        // Writes an extra key/value attribute on the stored group; the cached MySIXmppGroupInfo is
        // not updated here.
        return mHistoryManager.groupSetMoreAttributes(groupid, key, value);
    }

    /**
     * 从本地数据库中初始化聊天记录
     *
     * @param maxCount
     */
    private synchronized void initFromHistory(int maxCount) {
        // A negative count is clamped to zero before being passed to storage as the per-thread
        // message limit.
        if (maxCount < 0) {
            maxCount = 0;
        }

        // 构造群聊数据
        ArrayList<SIXmppGroupInfo> groupInfos = mHistoryManager
                .getAllGroupInfos();
        // Group info is cached before threads are built so the sort in initIndexs can read each
        // group's pin flag from the cache.
        if (groupInfos != null) {
            for (SIXmppGroupInfo groupInfo : groupInfos) {
                MySIXmppGroupInfo mySIXmppGroupInfo = new MySIXmppGroupInfo(
                        groupInfo);
                mGroupInfos.put(mySIXmppGroupInfo.getGroupid(),
                        mySIXmppGroupInfo);
            }
        }
        // 构造聊天线程数据
        ArrayList<SIXmppThreadInfo> onconids = mHistoryManager.getUsernames(0,
                -1);
        if (onconids != null) {
            for (SIXmppThreadInfo threadInfo : onconids) {
                ArrayList<SIXmppMessage> msgs = mHistoryManager
                        .getHistoryByUsername(threadInfo.getUsername(), null,
                                maxCount);
                if (msgs != null) {
                    for (SIXmppMessage msg : msgs) {
                        // A message loaded in draft state is switched to error status, so it
                        // appears as failed rather than pending.
                        if (msg.getStatus() == SIXmppMessage.SendStatus.STATUS_DRAFT) {
                            msg.setStatus(SIXmppMessage.SendStatus.STATUS_ERROR);
                        }
                    }

                    // P2P还是GROUP
                    IMThreadData.Type type;
                    if (threadInfo.getType() == SIXmppThreadInfo.Type.P2P) {
                        type = IMThreadData.Type.P2P;
                    } else {
                        type = IMThreadData.Type.GROUP;
                    }

                    // On a reload, an existing thread object is refilled in place instead of
                    // replaced, so references held elsewhere stay valid.
                    IMThreadData d = mDatas.get(threadInfo.getUsername());
                    if (d == null) {
                        IMThreadData d1 = new IMThreadData(
                                threadInfo.getUsername(),
                                threadInfo.getNickname(), msgs, type);

                        mDatas.put(threadInfo.getUsername(), d1);
                    } else {

                        d.setNickName(threadInfo.getNickname());
                        d.getMsgs().clear();
                        d.getMsgs().addAll(msgs);

                    }
                }
            }
            // Called only when storage returned a thread list; with null, mIndexs is left
            // unchanged.
            initIndexs();
        }
    }

    /**
     * Returns the live synchronized map, not a copy; callers iterating it must synchronize on it
     * themselves.
     */
    public Map<String, IMThreadData> getDatas() {
        return mDatas;
    }

    /**
     * Keeps each thread's message list to the single newest message. Example: with a stored
     * message at time 100, an arriving one at 90 is dropped from the list, while one at 100 or 120
     * replaces it. Either way the thread is moved up and listeners are notified.
     */
    public synchronized void addMessageData(String onconid, SIXmppMessage data) {
        if (onconid != null && data != null) {
            // A new thread defaults to P2P with the sender's nickname, or empty when null; if
            // group info exists for the id it becomes GROUP with an empty nickname, since groups
            // take their name from group info.
            if (!mDatas.containsKey(onconid)) {
                IMThreadData threadData = new IMThreadData(onconid,
                        StringUtils.repNull(data.getNickname()),
                        new ArrayList<SIXmppMessage>(), IMThreadData.Type.P2P);
                if (getGroupInfoByGroupId(onconid) != null) {
                    threadData.setType(IMThreadData.Type.GROUP);
                    threadData.setNickName("");
                }

                addThreadData(onconid, threadData);
            }
            if (mDatas.containsKey(onconid)) {
                if (mDatas.get(onconid).getMsgs().size() > 0) {
                    // 列表中只保留一条消息
                    while (mDatas.get(onconid).getMsgs().size() > 1) {
                        mDatas.get(onconid).getMsgs().remove(0);
                    }
                    // 获取list中唯一的一条消息，即最后一条消息。
                    // 新接收的消息不早于过去的消息才展示在最后一行
                    if (mDatas.get(onconid).getMsgs().get(0).getTime() <= data
                            .getTime()) {
                        mDatas.get(onconid).getMsgs().remove(0);
                        mDatas.get(onconid).getMsgs().add(data);
                    }

                } else {
                    mDatas.get(onconid).getMsgs().add(data);
                }

            }
            // mIndexs获取最后一条消息，不重新listByData也更新消息列表
            moveCurrentIndexToTop(onconid);
            try {
                if (onDataChangeListeners != null
                        && onDataChangeListeners.size() > 0) {
                    Iterator<OnDataChangeListener> iterator = onDataChangeListeners
                            .iterator();
                    while (iterator.hasNext()) {
                        OnDataChangeListener onDataChangeListener = iterator
                                .next();
                        onDataChangeListener.onDataChanged(onconid);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Empty or null ids and null data are ignored, and an id already present is left untouched, so
     * a second call cannot replace an existing thread or notify listeners.
     */
    public synchronized void addThreadData(String id, IMThreadData data) {
        if (id == null || id.equals("") || data == null) {
            return;
        }
        if (!mDatas.containsKey(id)) {
            mDatas.put(id, data);
            mIndexs.add(id);
            moveCurrentIndexToTop(id);
            try {
                if (onDataChangeListeners != null
                        && onDataChangeListeners.size() > 0) {
                    Iterator<OnDataChangeListener> iterator = onDataChangeListeners
                            .iterator();
                    while (iterator.hasNext()) {
                        OnDataChangeListener onDataChangeListener = iterator
                                .next();
                        onDataChangeListener.onDataChanged(id);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 更新会话的类型:P2P和group互转的方法
     */
    public synchronized void updateThreadDataType(String id, IMThreadData.Type oldType,
            IMThreadData.Type newType) {
        // Changes the type only if the thread currently has oldType, so a repeat call or a
        // mismatched one is a no-op and fires no notification.
        if (mDatas == null || TextUtils.isEmpty(id))
            return;
        IMThreadData thread = mDatas.get(id);
        if (thread == null || oldType != thread.getType())
            return;
        thread.setType(newType);

        try {
            if (onDataChangeListeners != null
                    && onDataChangeListeners.size() > 0) {
                Iterator<OnDataChangeListener> iterator = onDataChangeListeners
                        .iterator();
                while (iterator.hasNext()) {
                    OnDataChangeListener onDataChangeListener = iterator
                            .next();
                    onDataChangeListener.onDataChanged(id);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the message whose id matches; if the thread exists but no stored message has that
     * id, as happens once a newer message has displaced it, nothing changes and no listener is
     * notified.
     */
    public synchronized void updateMessageData(String onconid,
            SIXmppMessage data) {
        if (onconid == null || data == null) {
            return;
        }
        if (mDatas.containsKey(onconid)) {
            ArrayList<SIXmppMessage> msgs = mDatas.get(onconid).getMsgs();
            for (int index = 0; index < msgs.size(); index++) {
                SIXmppMessage msg = msgs.get(index);
                if (msg.getId() != null && msg.getId().equals(data.getId())) {
                    msgs.set(index, data);
                    break;
                }
            }
        } else {
            // An unknown conversation is created through addMessageData, which also orders the
            // list and notifies listeners.
            addMessageData(onconid, data);
        }
    }

    /**
     * Returns the live list that the UI reads; it is changed in place by the methods here.
     */
    public ArrayList<String> getIndexs() {
        return mIndexs;
    }

    /**
     * listByData reads mIndexs as its input, so it must first hold every key of mDatas; the sorted
     * result then replaces it.
     */
    public synchronized void initIndexs() {
        mIndexs.clear();
        mIndexs.addAll(mDatas.keySet());

        List<String> tempIndexs = listByData();
        mIndexs.clear();
        mIndexs.addAll(tempIndexs);
    }

    /**
     * 根据是否置顶和会话的时间进行排序
     */
    private ArrayList<String> listByData() {
        // Insertion sort: each id is placed before the first entry it outranks. Pinned ids go
        // before all unpinned ones; within the same pin state a newer or equal last-message time
        // goes first. Example: A (pinned, t=5), B (unpinned, t=9), C (pinned, t=7) in that order
        // give [A], then [A,B], then [C,A,B].
        ArrayList<String> newIndexs = new ArrayList<String>();
        for (int i = 0; i < mIndexs.size(); i++) {
            IMThreadData data = mDatas.get(mIndexs.get(i));
            long time = data.getLastMessageTime();

            boolean hasSetTopChat = hasSetTopChat(data.getId());
            int j = 0;
            for (j = 0; j < newIndexs.size(); j++) {
                IMThreadData tempData = mDatas.get(newIndexs.get(j));
                long tempTime = tempData.getLastMessageTime();
                boolean tempHasSetTopChat = hasSetTopChat(tempData.getId());

                if ((hasSetTopChat && tempHasSetTopChat)	//置顶会话，根据时间排序
                		|| (!hasSetTopChat && !tempHasSetTopChat)) {	//非置顶会话，根据时间排序
                    if (time >= tempTime) {
                        break;
                    }
                } else if (hasSetTopChat && !tempHasSetTopChat) {
                    // A pinned id placed among unpinned ones stops at the first unpinned entry; an
                    // unpinned id never stops before a pinned one, so it passes every pinned
                    // entry.
                    break;
                }
            }
            newIndexs.add(j, data.getId());
        }

        return newIndexs;
    }

    /**
     * 将活跃的会话放置到最前面
     *
     * @param onconid
     */
    private synchronized void moveCurrentIndexToTop(String onconid) {
        if (onconid == null) {
            return;
        }

        int currIdx = -1;
        for (int i = 0; i < mIndexs.size(); i++) {
            if (mIndexs.get(i) != null && mIndexs.get(i).equals(onconid)) {
                currIdx = i;
                break;
            }
        }

        if (currIdx > -1) {
            if (hasSetTopChat(onconid)) {
                mIndexs.remove(currIdx);
                mIndexs.add(0, onconid);

            } else {
                for (int i = 0; i < mIndexs.size(); i++) {
                    if (mIndexs.get(i) != null) {
                        if (mIndexs.get(i).equals(onconid)) {
                        	//比较对象为自身，位置不变
                        	break;
                        }

                        if (!hasSetTopChat(mIndexs.get(i))) {
                            // Safe to insert at i after removing at currIdx because i is always
                            // smaller than currIdx here, so the removal does not shift position i.
                            mIndexs.remove(currIdx);
                            mIndexs.add(i, onconid);
                            break;
                        }

                    }
                }
            }

        }
    }

    /**
     * 删除整个聊天线程。
     *
     */
    public synchronized void deleteThreadData(String onconid) {

        if (onconid == null) {
            return;
        }
        if (!mDatas.containsKey(onconid)) {
            return;
        }
        mDatas.remove(onconid);
        mHistoryManager.deleteAllMessageByUsername(onconid);
        initIndexs();

    }

    public synchronized void deleteThreadDataAll() {
        // Removes every thread and every stored message; group info in mGroupInfos is kept.
        mDatas.clear();
        mHistoryManager.deleteAllMessage();
        initIndexs();
    }

    /**
     * 删除一条消息。
     *
     */
    public synchronized void deleteMessageData(String onconid, String packetId) {
        if (onconid == null) {
            return;
        }
        if (!mDatas.containsKey(onconid)) {
            return;
        }
        // After the stored message is removed, the thread's single visible message is reloaded
        // from storage as the newest remaining one.
        mHistoryManager.deleteMessageById(onconid, packetId);
        // 列表显示一条消息，直接取最后一条消息
        mDatas.get(onconid).getMsgs().clear();
        mDatas.get(onconid).getMsgs().add(getLatestMsgById(onconid));
        // -----通知ui更新
        try {
            // Listeners are notified before initIndexs re-sorts, so a listener that reads
            // getIndexs() here still sees the old order.
            if (onDataChangeListeners != null
                    && onDataChangeListeners.size() > 0) {
                Iterator<OnDataChangeListener> iterator = onDataChangeListeners
                        .iterator();
                while (iterator.hasNext()) {
                    OnDataChangeListener onDataChangeListener = iterator.next();
                    onDataChangeListener.onDataChanged(onconid);
                }
            }
        } catch (Exception e) {

        }
        // -----通知删除了消息
        try {
            if (onMsgDelListeners != null && onMsgDelListeners.size() > 0) {
                Iterator<OnMsgDelListener> iterator = onMsgDelListeners
                        .iterator();
                while (iterator.hasNext()) {
                    OnMsgDelListener onMsgDelListener = iterator.next();
                    onMsgDelListener.delMsg(onconid, packetId);
                }
            }
        } catch (Exception e) {

        }
        initIndexs();

    }

    /**
     * 删除整个聊天线程之间的消息。 group p2p discussion
     * 
     * @param onconid
     */
    public synchronized void deleteMessageData(String onconid) {
        if (onconid == null) {
            return;
        }
        if (!mDatas.containsKey(onconid)) {
            return;
        }
        mHistoryManager.deleteAllMessageByUsername(onconid);
        mDatas.get(onconid).getMsgs().clear();
        // -----通知ui更新
        try {
            if (onDataChangeListeners != null
                    && onDataChangeListeners.size() > 0) {
                Iterator<OnDataChangeListener> iterator = onDataChangeListeners
                        .iterator();
                while (iterator.hasNext()) {
                    OnDataChangeListener onDataChangeListener = iterator.next();
                    onDataChangeListener.onDataChanged(onconid);
                }
            }
        } catch (Exception e) {

        }
        // -----通知删除了消息
        try {
            if (onMsgDelListeners != null && onMsgDelListeners.size() > 0) {
                Iterator<OnMsgDelListener> iterator = onMsgDelListeners
                        .iterator();
                while (iterator.hasNext()) {
                    OnMsgDelListener onMsgDelListener = iterator.next();
                    onMsgDelListener.delMsgs(onconid);
                }
            }
        } catch (Exception e) {

        }
        initIndexs();
    }

    /**
     * Empties all cached state and detaches every ImCore listener, but only when ImCore still
     * exists; the singleton is dropped afterwards, so this object must not be used again.
     */
    public synchronized void clear() {
        mIndexs.clear();
        mDatas.clear();
        mGroupInfos.clear();

        if (ImCore.isInstanciated()) {
            ImCore.getInstance()
                    .getConnection()
                    .removeReceivedMessageListener(mSIXmppReceiveMessageListener);
            ImCore.getInstance()
            .getConnection()
            .removeSendMessageListener(mSIXmppSendMessageListener);
            ImCore.getInstance().getGroupChatManager()
                    .removeGroupManagerListener(mSIXmppGroupManagerListener);
            ImCore.getInstance().getConnection()
                    .removeIntercomManageListener(mSIXmppIntercomManageListener);
        }
        instance = null;
    }

    /**
     * Writes the group to storage only; the in-memory cache is changed through addGroupInfo.
     */
    public void addGroupInfoToDB(MySIXmppGroupInfo groupInfo) {
        if (groupInfo != null) {
            mHistoryManager.insertGroupInfo(groupInfo);
        }

    }

    /**
     * When the id is already cached, the cached entry's getNativeName() value is copied onto the
     * incoming object before it replaces the entry, so a refresh does not change the stored name.
     */
    public void addGroupInfo(MySIXmppGroupInfo groupInfo) {
        if (mGroupInfos.containsKey(groupInfo.getGroupid())) {
            MySIXmppGroupInfo oldGroupInfo = mGroupInfos.get(groupInfo
                    .getGroupid());
            if (oldGroupInfo != null) {
                groupInfo.setName(oldGroupInfo.getNativeName());
            }
        }
        mGroupInfos.put(groupInfo.getGroupid(), groupInfo);
    }

    /**
     * Read-through cache: a miss loads the group from storage and caches a copy of its fields; a
     * stored group with an empty id counts as absent, and absent groups are not cached, so each
     * later miss queries storage again.
     */
    public MySIXmppGroupInfo getGroupInfoByGroupId(String groupid) {
        MySIXmppGroupInfo subinfo = mGroupInfos.get(groupid);
        if (subinfo == null) {
            SIXmppGroupInfo info = mHistoryManager.getGroupById(groupid);
            if (info == null || TextUtils.isEmpty(info.getGroupid())) {
                subinfo = null;
            } else {
                subinfo = new MySIXmppGroupInfo();
                subinfo.setGroupid(info.getGroupid());
                subinfo.setMembers(info.getMembers());
                subinfo.setName(info.getName());
                subinfo.setOwner(info.getOwner());
                // chatroom group
                subinfo.setSave(info.getSave());
                subinfo.setPush(info.getPush());
                subinfo.setTone(info.getTone());
                subinfo.setTop(info.getTop());
                mGroupInfos.put(groupid, subinfo);
            }
        }
        return subinfo;
    }

    public void removeGroupInfo(String groupid) {
        mGroupInfos.remove(groupid);
    }

    public void removeAllGroupInfo() {
        mGroupInfos.clear();
    }

    /**
     * Decided only by the thread's type in mDatas; an id with group info but no thread returns
     * false.
     */
    public boolean isGroupid(String onconid) {
        IMThreadData threadData = mDatas.get(onconid);
        return threadData != null && threadData.getType() == IMThreadData.Type.GROUP;
    }

    /**
     * Listener lists are plain ArrayLists, so registering from a different thread while a notify
     * loop runs can make that loop throw and stop early.
     */
    public void addOnDataChangeListener(OnDataChangeListener OnDataChangeListener) {
        if (onDataChangeListeners == null) {
            onDataChangeListeners = new ArrayList<OnDataChangeListener>();
        }
        onDataChangeListeners.add(OnDataChangeListener);
    }

    public void removeOnDataChangeListener(OnDataChangeListener OnDataChangeListener) {
        if (onDataChangeListeners == null) {
            onDataChangeListeners = new ArrayList<OnDataChangeListener>();
        }
        onDataChangeListeners.remove(OnDataChangeListener);
    }

    public List<OnDataChangeListener> getOnDataChangeListener() {
        if (onDataChangeListeners == null) {
            onDataChangeListeners = new ArrayList<OnDataChangeListener>();
        }
        return onDataChangeListeners;
    }

    public void addOnMsgDelListener(OnMsgDelListener OnMsgDelListener) {
        if (onMsgDelListeners == null) {
            onMsgDelListeners = new ArrayList<OnMsgDelListener>();
        }
        onMsgDelListeners.add(OnMsgDelListener);
    }

    public void removeOnMsgDelListener(OnMsgDelListener OnMsgDelListener) {
        if (onMsgDelListeners == null) {
            onMsgDelListeners = new ArrayList<OnMsgDelListener>();
        }
        onMsgDelListeners.remove(OnMsgDelListener);
    }

    public synchronized void updateMessageThumbnailPath(String onconid,
            String packetid, String thumbnailPath) {
        mHistoryManager.updateMessageThumbnailPath(onconid, packetid,
                thumbnailPath);
    }
    
    /**
     * 是否置顶会话
     */
    public boolean hasSetTopChat(String onconid){
    	// Groups are checked first; only when no group info exists is the P2P record consulted.
    	// The flag counts as pinned only when it equals "1", ignoring case; a missing record means
    	// not pinned.
    	boolean hasSetTopChat = false;
        MySIXmppGroupInfo group = getGroupInfoByGroupId(onconid);
        if(group != null){
        	if("1".equalsIgnoreCase(group.getTop())){	//置顶聊天
        		hasSetTopChat = true;
        	}
        }else{
        	SIXmppP2PInfo p2p = p2p_query(onconid);
        	if(p2p != null){
        		if("1".equalsIgnoreCase(p2p.getTop())){	//置顶聊天
            		hasSetTopChat = true;
                }
        	}
        }
        
        return hasSetTopChat;
    }
    
    /**
     * Sets the pin value on the cached group or the stored P2P record, then fully re-sorts the
     * list and notifies listeners; if no record exists, nothing happens.
     */
    public synchronized void setTopChat(String onconid, String top, boolean isGroup){
    	if(isGroup){
	    	MySIXmppGroupInfo group = getGroupInfoByGroupId(onconid);
	        if(group != null){
	        	group.setTop(top);
	            // -----通知ui更新
	            initIndexs();
	
	            try {
	                if (onDataChangeListeners != null
	                        && onDataChangeListeners.size() > 0) {
	                    Iterator<OnDataChangeListener> iterator = onDataChangeListeners
	                            .iterator();
	                    while (iterator.hasNext()) {
	                        OnDataChangeListener onDataChangeListener = iterator
	                                .next();
	                        onDataChangeListener.onDataChanged(onconid);
	                    }
	                }
	            } catch (Exception e) {
	
	            }
	        }
    	}else{
    		SIXmppP2PInfo p2p = p2p_query(onconid);
            if(p2p != null){
            	p2p.setTop(top);
            	// -----通知ui更新
                initIndexs();
                try {
                    if (onDataChangeListeners != null
                            && onDataChangeListeners.size() > 0) {
                        Iterator<OnDataChangeListener> iterator = onDataChangeListeners
                                .iterator();
                        while (iterator.hasNext()) {
                            OnDataChangeListener onDataChangeListener = iterator
                                    .next();
                            onDataChangeListener.onDataChanged(onconid);
                        }
                    }
                } catch (Exception e) {

                }
            }
    	}
    }

    /**
     * 取P2P对象
     */
    public SIXmppP2PInfo p2p_query(String onconid) {
        // Queries storage on every call; P2P records are not cached like group info.
        return mHistoryManager.p2p_query(onconid);
    }

    /**
     * 根据key名称设置P2P的属性值
     * 
     * @param onconid
     * @param key
     * @param value
     * @return
     */
    public boolean setP2PAttributes(String onconid, String key, String value) {
        return mHistoryManager.p2p_setAttributes(onconid, key, value);
    }

    public SIXmppMessage getMsgById(String onconid, String packetid) {
        return mHistoryManager.getMessageById(onconid, packetid);
    }
    
    /**
     * 处理企业号系统消息
     * 
     * @param message
     */
    private void handlePublicAccountSysNoti(SIXmppMessage message) {
        // Only subtype "2" has an effect: it deletes the conversation keyed by the pubaccount
        // field, including its stored messages. Subtype "1" and any other value are ignored.
        HashMap<String, String> exts = IMMessageFormat.parseExtMsg(message
                .getTextContent());
        PublicAccountData data = new PublicAccountData();
        data.id = exts.get("pubaccount");
        data.name = exts.get("pubaccountName");
        // 类型，1表示关注；2表示取消关注
        if ("1".equals(exts.get("subtype"))) {
            // 关注不做处理
        } else if ("2".equals(exts.get("subtype"))) {
            // 取消关注，删除本地会话
            deleteThreadData(data.id);
        }
    }
    
    /**
     * Raises a notification from the text and voice fields parsed from the message, then
     * broadcasts the text with the type=13 prefix stripped to this app's receivers; the message is
     * never stored in a thread.
     */
    private void handleAppNoti(String onconidOrGroupid, SIXmppMessage message) {
        // 提取text，如果有类型，根据类型加上相应的语音提示
        HashMap<String, String> exts = IMMessageFormat.parseExtMsg(message
                .getTextContent());
        String appid = exts.get("appid");
        int idx = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=13|||".length() - 1;
        String txt = message.getTextContent().substring(idx);
        IMNotification.getInstance().addAppNotiNotivication(exts.get("text"),
                exts.get("voice"));
        // 发广播给注册此Action的其他模块
        Intent intent = new Intent("com.ralreno.rhtx.action.ONCON_APP_MSG");
        intent.setPackage(MyApplication.getInstance().getPackageName());
        // replaceAll treats the prefix as a regex, so its pipe characters are escaped to match
        // literally.
        intent.putExtra(
                "msg",
                message.getTextContent().replaceAll(
                        "m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=13\\|\\|\\|",
                        ""));
        MyApplication.getInstance().sendBroadcast(intent);
    }

}
