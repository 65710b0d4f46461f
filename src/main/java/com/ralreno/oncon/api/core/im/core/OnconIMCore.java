/*
 * Runs the client side of an XMPP instant-messaging session as one process-wide singleton that
 * also serves as Smack's ConnectionListener. login checks the account over the HTTP NetInterface,
 * opens a TLS connection, and attaches packet filters that route chat, group, management and ping
 * traffic to handler methods. It then starts a PingThread that watches network, screen and pong
 * timing and calls reLogin when the link looks dead. Incoming messages are checked against
 * IMDataDB by id, stored when required, pushed to the registered listener lists and acknowledged
 * with a feedback packet. Outgoing ones start as drafts and move to sent, arrived or error as
 * server receipts or delayed timeouts arrive. setContext must be called before login, because
 * login, sending and the heartbeat use the network checker it creates.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.AccoutData;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.RosterData;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.net.NetworkStatusCheck;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.oncon.api.util.TaskUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;

import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;

public class OnconIMCore implements ConnectionListener {

    /**
     * Number of extra attempts initGroupInfosFromServer and initIntercomInfosFromServer make, 5 s
     * apart, when a fetch started with isReconnect true fails.
     */
    public static final int RETRY_TIMES = 3;

	private static OnconIMCore instance = null;
	
	//thread
	private PingThread pingThread = null;
    /**
     * Background workers that load the group and intercom lists; synGroups and each successful
     * login interrupt the previous worker and replace it.
     */
    private Thread initGroupThread = null;
    private Thread initIntercomThread = null;
    /**
     * Retry counters for the two fetches; each is reset to 0 on success or after RETRY_TIMES
     * retries, so the next sync starts with a full set of attempts.
     */
    private int initGroupInfosFromServerTimes = 0;
    private int initIntercomInfosFromServerTimes = 0;

	//smack
	private XMPPConnection mConnection = null;
	/**
	 * Available presence built in initConnection and sent by login once the session is
	 * authenticated.
	 */
	private Presence mPresence = null;
	//chat
	private PacketFilter mChatFilter;
	/**
	 * Filter and listener pairs are created in initListener and attached in login; logout removes
	 * the listeners by identity, so each field must still hold the instance that was added to the
	 * current connection.
	 */
	private PacketListener mChatListener;
	private ChatManager mChatManager = null;
	// groupchat
	private PacketFilter mGroupChatFilter;
	private PacketListener mGroupChatListener;
	// manage900
	private PacketFilter mFrom900Filter;
	private PacketListener mFrom900Listener;
	// manage901
	private PacketFilter mFrom901Filter;
	private PacketListener mFrom901Listener;
	// ping
	private PacketFilter mSendIQFilter;
	private PacketListener mSendIQListener;
	// pong
	private PacketFilter mRecvIQFilter;
	private PacketListener mRecvIQListener;
	
	/**
	 * HTTP side channel used for the credential check, group membership, intercom lists, text
	 * sending and group reports.
	 */
	private NetInterface mNetInterface = null;
	/**
	 * Created by setContext and null until then; login, sending and the heartbeat all call it.
	 */
	private NetworkStatusCheck mNetworkStatusCheck = null;

	/**
	 * Credentials saved by login and startHeartBeat; reLogin, the error paths and the history
	 * lookups reuse them.
	 */
	private String username = null;
	private String password = null;
	private String resource = null;
	
	private Context mContext = null;
	
	/**
	 * Written only through setmConnectionStatus. The code here treats 0 as already connected, so
	 * repeat reports of 0 are skipped, and 2 as a state in which the heartbeat waits instead of
	 * reconnecting and sendMessageError does not report failure.
	 */
	private int mConnectionStatus = 1;
	/**
	 * Result of the last m1_user_auth call; a nonzero value stops login before any socket is
	 * opened.
	 */
	private int mLoginErrorCode = 0;
	/**
	 * XMPP error code from the last failed connect or error close; cleared to 0 at the start of
	 * each login.
	 */
	private int mConnectionErrorCode = 0;
	
	/**
	 * Heartbeat timestamps in milliseconds: when the last ping went out, when the last IQ result
	 * or get came in, and when the last chat, group or management message came in. PingThread
	 * reads receivePingTime < startPingTime as an unanswered ping; startPingTime 0 means no ping
	 * has been sent yet.
	 */
	private long startPingTime;
	private long receivePingTime;
	private long lastRecvMsgTime;

    /**
     * Number of reLogin calls since the last successful login; timeDelay backs off on it.
     */
    private int connTimes = 0;

    /**
     * Values seen on the previous PingThread pass, compared with the current ones to detect
     * screen, foreground and network transitions.
     */
    private boolean isLastScreenOn = false;
    private boolean isLastTopActivity = false;
    private boolean isLastMobileOn = false;
    private boolean isLastWifiOn = false;

    /**
     * Last intercom list fetched from the server; initIntercomInfosFromServer compares each new
     * fetch with it to decide whether listeners need a refresh.
     */
    private ArrayList<SIXmppThreadInfo> intercomThreadInfos = new ArrayList<SIXmppThreadInfo>();
	
	
	/**
	 * Re-entry guard: a login call made while another is still running returns at once without
	 * notifying any listener.
	 */
	private boolean isLogining = false;

	/**
	 * Creates every listener list before anything can register, then registers IQ and extension
	 * providers with Smack's process-wide ProviderManager so ping and multi-user-chat payloads are
	 * parsed into typed packets on any later connection.
	 */
	private OnconIMCore(){
		mNetInterface = new NetInterface();
		mConnectionListeners = new ArrayList<SIXmppConnectionListener>();
		mReceiveMessageListeners = new ArrayList<SIXmppReceiveMessageListener>();
		mSendMessageListeners = new ArrayList<SIXmppSendMessageListener>();
		mGroupManagerListeners = new ArrayList<SIXmppGroupManagerListener>();
        mRosterHeadUpdateListeners = new ArrayList<SIXmppRosterHeadUpdateListener>();
        mIntercomManageListeners = new ArrayList<SIXmppIntercomManageListener>();
		
		ProviderManager pm = ProviderManager.getInstance();
        pm.addIQProvider("ping", "urn:xmpp:ping", new PingIQProvider());
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",	new MUCUserProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",new MUCOwnerProvider());
		
		// Only constructs the PingThread; it does not run until startHeartBeat.
		initThread();
		
		IMDataDB.getInstance().clearSendingMsg();
	}
	
	public int getmConnectionErrorCode() {
		return mConnectionErrorCode;
	}

	public int getLoginErrorCode() {
		return mLoginErrorCode;
	}
	
	public void setmConnectionStatus(int mConnectionStatus) {
		this.mConnectionStatus = mConnectionStatus;
	}

	/**
	 * Lazy singleton; synchronized so two threads asking first cannot each build a core.
	 */
	public static synchronized OnconIMCore getInstance() {
		if (instance == null) {
			instance = new OnconIMCore();
		}

		return instance;
	}
	
	
	
	public XMPPConnection getmConnection() {
		return mConnection;
	}

	public void setmConnection(XMPPConnection mConnection) {
		this.mConnection = mConnection;
	}

	/**
	 * Must run before login, sending or the heartbeat, since they call mNetworkStatusCheck, which
	 * stays null until here.
	 */
	public void setContext(Context context) {
		this.mContext = context;
		mNetworkStatusCheck = new NetworkStatusCheck(mContext);
	}
	
	/**
	 * Builds a new, unconnected XMPPConnection on every login attempt, so Chat and MultiUserChat
	 * objects cached for an older connection must not be reused.
	 */
	private void initConnection(){
		// Set the smack default paramters
        SmackConfiguration.setPacketReplyTimeout(15000);
        SmackConfiguration.setKeepAliveInterval(60000);

		// Port 5222 on the domain read from AccoutData at the moment of the login attempt.
		ConnectionConfiguration config = new ConnectionConfiguration(AccoutData.getInstance().domain, 5222);

		config.setReconnectionAllowed(true);
		config.setDebuggerEnabled(true);
		// TLS is mandatory and SASL is turned off, so Smack uses its non-SASL login; the
		// certificate store used for TLS is configured on the following lines.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSASLAuthenticationEnabled(false);
		config.setTruststorePath("/system/etc/security/cacerts.bks");
		config.setTruststorePassword("changeit");
		config.setTruststoreType("bks");
		
		// The roster is fetched during login and the connection sends presence itself; login still
		// sends mPresence afterwards.
		config.setRosterLoadedAtLogin(true);
		config.setSendPresence(true);
		
		mConnection = new XMPPConnection(config);
		mPresence = new Presence(Presence.Type.available);
		mPresence.setMode(Presence.Mode.available);
	}
	
	/**
	 * Builds six filter and listener pairs. Chat messages from accounts 900 and 901 are excluded
	 * from mChatFilter and caught by their own filters instead, so each chat packet reaches
	 * exactly one handler. Every message listener stamps lastRecvMsgTime before handling, even if
	 * the handler later drops the packet as a duplicate, which lets PingThread skip pings while
	 * traffic flows.
	 */
	private void initListener(){
		mChatFilter =
                new AndFilter(new MessageTypeFilter(Message.Type.chat),
                		new AndFilter(new NotFilter(fromAccount("900")), new NotFilter(fromAccount("901"))));
		mChatListener = new PacketListener() {
			public void processPacket(Packet packet) {
				lastRecvMsgTime = System.currentTimeMillis();
				Log.d("com.ralreno.chewutong", "mChatListener.lastRecvMsgTime:"+lastRecvMsgTime);
				
                // 处理数据
				handleP2PMessage((Message)packet);
			}
		};
		
		// Group messages that carry a subject are rejected here; subject changes reach the
		// SubjectUpdatedListener added in initMUC instead of being treated as chat.
		mGroupChatFilter =
                new AndFilter(new MessageTypeFilter(Message.Type.groupchat), new PacketFilter() {
		        public boolean accept(Packet packet) {
		            return !(packet instanceof Message) || ((Message) packet).getSubject() == null;
		        }
		    });
		mGroupChatListener = new PacketListener() {
			public void processPacket(Packet packet) {
				lastRecvMsgTime = System.currentTimeMillis();
				Log.d("com.ralreno.chewutong", "mGroupChatListener.lastRecvMsgTime:"+lastRecvMsgTime);
				
                // 处理数据
				handleGroupMessage((Message)packet);
			}
		};
		
		mFrom900Filter =
                new AndFilter(new MessageTypeFilter(Message.Type.chat),
                		fromAccount("900"));
		mFrom900Listener = new PacketListener() {
			public void processPacket(Packet packet) {
				lastRecvMsgTime = System.currentTimeMillis();
				Log.d("com.ralreno.chewutong", "mFrom900Listener.lastRecvMsgTime:"+lastRecvMsgTime);

				// 处理数据
				handleManageMessage((Message) packet);
			}
		};
		
		mFrom901Filter =
                new AndFilter(new MessageTypeFilter(Message.Type.chat),
                		fromAccount("901"));
		mFrom901Listener = new PacketListener() {
			public void processPacket(Packet packet) {
				lastRecvMsgTime = System.currentTimeMillis();
				Log.d("com.ralreno.chewutong", "mFrom901Listener.lastRecvMsgTime:"+lastRecvMsgTime);
				
                // 处理数据
				handleManageMessage((Message)packet);
			}
		};

		// Any IQ result, not only a pong, refreshes receivePingTime; handleIQ does nothing, so the
		// timestamp is the only effect of this listener.
		mSendIQFilter = new IQTypeFilter(IQ.Type.RESULT);
		mSendIQListener = new PacketListener() {
			public void processPacket(Packet packet) {
				receivePingTime = System.currentTimeMillis();
				Log.d("com.ralreno.chewutong", "mSendIQListener.receivePingTime:" + receivePingTime);
				
				IQ iq = (IQ) packet;
				// 处理数据
				handleIQ(iq);
			}
		};

		// Incoming IQ gets also refresh receivePingTime; only those parsed as PingIQ by the
		// provider registered in the constructor are answered.
		mRecvIQFilter = new IQTypeFilter(IQ.Type.GET);
		mRecvIQListener = new PacketListener() {
			public void processPacket(Packet packet) {
				receivePingTime = System.currentTimeMillis();
				Log.d("com.ralreno.chewutong", "mRecvIQListener.receivePingTime:" + receivePingTime);
				
				if(!(packet instanceof PingIQ)){
					return;
				}
				PingIQ iq = (PingIQ) packet;
				// 处理数据
				handlePingIQ(iq);
			}
		};
	}

	/**
	 * Matches the local part of the sender address. Example: from "900@domain/res" splits on @ to
	 * "900" and then on / to "900", a match; "900/res" with no @ also gives "900". A null sender
	 * never matches.
	 */
	private PacketFilter fromAccount(final String account) {
		return new PacketFilter() {
			public boolean accept(Packet packet) {
				String from = packet.getFrom();
				return from != null && account.equals(from.split("@")[0].split("/")[0]);
			}
		};
	}

	private void initThread(){
		pingThread = new PingThread();
	}
	
	/**
	 * Connects and authenticates on the caller's thread, blocking on HTTP and network I/O, and
	 * reports progress through loginStatusChanged: 2 before authenticating, 0 on success or when
	 * already authenticated, 1 on each failure. isLogining is reset by the finally block for paths
	 * inside the try and by hand for the two earlier returns.
	 */
	public void login(String username, String password,	String resource) {
		if (isLogining) {
			return;
		}
		
		isLogining = true;
		mConnectionErrorCode = 0;
		
		// Missing credentials or no mobile or Wi-Fi network fail at once with 1, without touching
		// the current connection or the stored credentials.
		if(    TextUtils.isEmpty(username)
			|| TextUtils.isEmpty(password)
			|| TextUtils.isEmpty(resource) ){
			Iterator<SIXmppConnectionListener> it = mConnectionListeners.iterator();
			while(it.hasNext()){
				it.next().loginStatusChanged(1);
			}
			isLogining = false;
			return;
		}
		
		if(    !mNetworkStatusCheck.checkMobileNetStatus()
			&& !mNetworkStatusCheck.checkWifiNetStatus() ){//无网络
			Iterator<SIXmppConnectionListener> it = mConnectionListeners.iterator();
			while(it.hasNext()){
				it.next().loginStatusChanged(1);
			}
			isLogining = false;
			return;
		}
		
		try {
			
			Iterator<SIXmppConnectionListener> it = mConnectionListeners.iterator();
			
			// Already online: report success and clear the reconnect counter without building a
			// new connection.
			if( mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()){
				while(it.hasNext()){
					it.next().loginStatusChanged(0);
				}
				connTimes = 0;
				return ;
			}
			
			while(it.hasNext()){
				it.next().loginStatusChanged(2);
			}
			
			// Stored before the credential check so reLogin and the heartbeat can retry with them
			// even if this attempt fails.
			this.username = username;
			this.password = password;
			this.resource = resource;

			// 验证
			mLoginErrorCode = mNetInterface.m1_user_auth(username, password);
			if(0 != mLoginErrorCode){
				it = mConnectionListeners.iterator();
				while(it.hasNext()){
					it.next().loginStatusChanged(1);
				}
				return ;
			}
			// Opens the per-user store before any packet listener can write to it.
			IMDataDB.getInstance().init(mContext, username);
			
			initConnection();

			// login smack
			mConnection.connect();
			if ( mConnection != null && mConnection.isConnected()) {
				
				// 设置监听器
				mConnection.addConnectionListener(this);
				
				// 消息收发监听
				initListener();
				mConnection.addPacketListener(mSendIQListener, mSendIQFilter);
				mConnection.addPacketListener(mRecvIQListener, mRecvIQFilter);
				mConnection.addPacketListener(mChatListener, mChatFilter);
				mConnection.addPacketListener(mGroupChatListener,  mGroupChatFilter);
				mConnection.addPacketListener(mFrom900Listener, mFrom900Filter);
				mConnection.addPacketListener(mFrom901Listener, mFrom901Filter);
				
				// Cached Chat and MultiUserChat objects belong to the previous connection, so both
				// caches are emptied before new ones are made on this one.
				if(mChats != null){
					mChats.clear();
				}
				
				if(mGroupChats != null){
					mGroupChats.clear();
				}

				mChatManager = mConnection.getChatManager();

                // Group sync runs on its own thread and builds MultiUserChat objects on the new
                // mConnection while the login below proceeds.
                synGroups();

				mConnection.login(this.username, this.password, this.resource);

				// Starts the heartbeat only once the session is authenticated; on later logins
				// start() throws inside startHeartBeat and only the willStop reset takes effect.
				startHeartBeat(this.username, this.password, this.resource);

				mConnection.sendPacket(mPresence);
				
				it = mConnectionListeners.iterator();
				while(it.hasNext()){
					it.next().loginStatusChanged(0);
				}
				connTimes = 0;

                // One intercom fetch per login: interrupting the previous worker ends it during
                // its 5 s retry sleep.
                if(initIntercomThread != null){
                    try{
                        initIntercomThread.interrupt();
                    }catch(Exception e){}
                    initIntercomThread = null;
                }

                initIntercomThread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // true allows up to RETRY_TIMES retries if the server query fails.
                        initIntercomInfosFromServer(true);
                    }
                });
                initIntercomThread.start();
				return ;
			}else{
				it = mConnectionListeners.iterator();
				while(it.hasNext()){
					it.next().loginStatusChanged(1);
				}
			}
		}catch (Exception e) {
			Log.e("com.ralreno.chewutong", "login:" + e.getMessage(), e);
			// Keeps the XMPP error code when the exception carries one; if getXMPPError returns
			// null, the inner catch absorbs the failure and the code stays 0.
			if(e instanceof XMPPException){
				try{
					mConnectionErrorCode = ((XMPPException)e).getXMPPError().getCode();
				}catch(Exception ex){
				}
			}
			
			Iterator<SIXmppConnectionListener> it = mConnectionListeners.iterator();
			while(it.hasNext()){
				it.next().loginStatusChanged(1);
			}
		} finally {
			isLogining = false;
		}
	}
	
	
	/**
	 * Updates the stored credentials and clears willStop. A Thread may be started only once, so
	 * after the first call start throws IllegalThreadStateException, which is ignored; after
	 * logout(true) the field is null and a new thread is built here.
	 */
	public void startHeartBeat(String username, String password,	String resource){
		this.username = username;
		this.password = password;
		this.resource = resource;

		if(pingThread == null){
			initThread();
		}

		pingThread.setWillStop(false);
		try{
			pingThread.start();
		}catch(Exception e){
		}
	}
	
	/**
	 * Calls startHeartBeat and then interrupts the thread so its current sleep ends early and it
	 * re-checks the connection at once.
	 */
	public void wakeupHeartBeat(String username, String password,	String resource){
		startHeartBeat(username, password, resource);
		try{
			pingThread.interrupt();
		}catch(Exception e){
		}
	}
	
	/**
	 * isCloseDB true is a full logout that stops the heartbeat and closes the store. reLogin
	 * passes false so the PingThread that calls it keeps running. Listeners are removed first so
	 * events from the old connection no longer reach this object.
	 */
	public void logout(boolean isCloseDB){
		
		try{
			if(isCloseDB){
				if(pingThread != null){
					pingThread.setWillStop(true);
					pingThread.interrupt();
					pingThread = null;
				}
			}

			if(mConnection != null){
				// 消息收发监听
				if(mSendIQListener != null){
					mConnection.removePacketListener(mSendIQListener);
				}
				if(mRecvIQListener != null){
					mConnection.removePacketListener(mRecvIQListener);
				}
				if(mChatListener != null){
					mConnection.removePacketListener(mChatListener);
				}
				if(mGroupChatListener != null){
					mConnection.removePacketListener(mGroupChatListener);
				}
				if(mFrom900Listener != null){
					mConnection.removePacketListener(mFrom900Listener);
				}
				if(mFrom901Listener != null){
					mConnection.removePacketListener(mFrom901Listener);
				}
				mConnection.removeConnectionListener(this);
			}
			
			// disconnect can block, so it runs on its own thread while this one waits at most 5 s
			// on this object's monitor; the worker's notifyAll ends the wait early. With no
			// network the disconnect is skipped and the connection is only dropped.
			if(mConnection != null && mConnection.isConnected()){
				synchronized (this) {
					if(		mNetworkStatusCheck.checkMobileNetStatus()
						||	mNetworkStatusCheck.checkWifiNetStatus()){

						Thread disThread = new Thread(new Runnable() {
							public void run() {
								try {
									mConnection.disconnect();
								} catch (Exception e) {
								}
								try {
									synchronized (OnconIMCore.this) { OnconIMCore.this.notifyAll(); }
								} catch (Exception e) {
								}
							}
						});

						disThread.start();
						try {
							wait(5000);
						} catch (Exception e) {
						}
					}
				}
			}
			
			// Dropped even if the disconnect is still running; later calls see null and treat the
			// client as offline.
			mConnection = null;
			if(mChats != null){
				mChats.clear();
			}
			if(mGroupChats != null){
				mGroupChats.clear();
			}

			if(isCloseDB){
				IMDataDB.getInstance().close();
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Counts the attempt for timeDelay, tears the session down and logs in again with the saved
	 * credentials; a successful login resets connTimes to 0.
	 */
	private void reLogin(){
		connTimes ++;
		this.logout(false);
		this.login(username, password, resource);
	}
	
	/**
	 * Forgets the saved credentials and the context; the resource, the connection and the network
	 * checker are left as they are.
	 */
	public void clear(){
		username 	= null;
		password 	= null;
		mContext 	= null;
	}

	/**
	 * Sends a one-off available presence with the given mode; does nothing while there is no
	 * connection.
	 */
	public void sendPresence(Presence.Mode mode){
		Presence presence = new Presence(Presence.Type.available);
		presence.setMode(mode);
		if(mConnection != null){
			mConnection.sendPacket(presence);
		}
	}
	
	/**
	 * Heartbeat loop. Each pass samples screen, foreground and network state, then waits 60 s,
	 * sends a ping, or calls reLogin followed by a timeDelay backoff. Every wait is a sleep that
	 * wakeupHeartBeat can cut short with interrupt. The loop ends when willStop is set or when a
	 * conflict is flagged in one of the reconnect branches.
	 */
	class PingThread extends Thread {
		/**
		 * Set by logout(true) and checked once per pass, so the thread exits after its current
		 * sleep or an interrupt.
		 */
		private boolean willStop = false;
		
		public boolean isWillStop() {
			return willStop;
		}

		public void setWillStop(boolean willStop) {
			this.willStop = willStop;
		}



		public void run() {
			// One PingIQ instance is reused for every ping this thread sends.
			PingIQ ping = new PingIQ();
			
			while(!willStop){
				try {
					boolean isScreenOn = DeviceUtils.isScreenOn(mContext);
					boolean isTopActivity = TaskUtil.isTopActivity(mContext, "com.ralreno.chewutong");
					boolean isMobileOn = mNetworkStatusCheck.checkMobileNetStatus();
					boolean isWifiOn = mNetworkStatusCheck.checkWifiNetStatus();
					
					// The app being in front with the screen on clears the stored conflict flag,
					// so reconnecting becomes possible again once the user is back in the app.
					if(isScreenOn && isTopActivity){
						setConflict(false);
					}

					// With no network the pass reports 1 and waits 60 s, saving the current state
					// so the next pass does not read the return of the network as an unchanged
					// state.
					if(!isMobileOn && !isWifiOn){//无网络
						Iterator<SIXmppConnectionListener> it = mConnectionListeners.iterator();
						while(it.hasNext()){
							it.next().loginStatusChanged(1);
						}
						try{
							Thread.sleep(60000L);
						}catch (InterruptedException ie){
							Log.e("com.ralreno.chewutong", "ping wakeup1");
						}catch(Exception e){
						}
						isLastMobileOn = isMobileOn;
						isLastWifiOn = isWifiOn;
						isLastScreenOn = isScreenOn;
						isLastTopActivity = isTopActivity;
						continue;
					}

					Log.d("com.ralreno.chewutong", "PingThread."+"System.currentTimeMillis():"+System.currentTimeMillis()
							+",lastRecvMsgTime:"+lastRecvMsgTime
							+",startPingTime:"+startPingTime
							+",receivePingTime:"+receivePingTime
							+",isLastMobileOn:"+isLastMobileOn
							+",isMobileOn:"+isMobileOn
							+",isLastWifiOn:"+isLastWifiOn
							+",isWifiOn:"+isWifiOn
							);
					
					// Connected and authenticated; from here a dead link is inferred only from a
					// missing pong or a network change.
					if( mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()){

						if(mConnectionStatus != 0){
							Iterator<SIXmppConnectionListener> it = mConnectionListeners.iterator();
							while(it.hasNext()){
								it.next().loginStatusChanged(0);
							}	
						}
						// First pass after start: send a ping and wait 60 s before judging the
						// link.
						if(startPingTime == 0){//刚启动
							mConnection.sendPacket(ping);
							startPingTime = System.currentTimeMillis();
							Log.d("com.ralreno.chewutong", "PingThread."+"startPingTime1:"+startPingTime);
							try{
								Thread.sleep(60000L);
							}catch (InterruptedException ie){
								Log.e("com.ralreno.chewutong", "ping wakeup2");
							}catch(Exception e){
							}
						}else if( isLastMobileOn == isMobileOn && isLastWifiOn == isWifiOn ){//网络状态没有变化
							
							if( System.currentTimeMillis() - lastRecvMsgTime <= 60000L){//60s内收到过消息
								try{
									Thread.sleep(60000L);
								}catch (InterruptedException ie){
									Log.e("com.ralreno.chewutong", "ping wakeup3");
								}catch(Exception e){
								}
							}else{
								
								// The last ping is at least 20 s old and no IQ has arrived since
								// it went out, so the link is treated as dead. Example:
								// startPingTime 100000, receivePingTime 90000, now 125000 gives
								// 25000 ≥ 20000 and 90000 < 100000, so reLogin runs.
								if( System.currentTimeMillis() - startPingTime >= 20000L 
									&& receivePingTime < startPingTime ){//20s没有收到相应的pingback；并且60s内一样没有收到消息
									
									// With a conflict flagged, the thread waits 60 s and then
									// returns, ending the heartbeat instead of logging in again.
									if(isConflict()){
										try{
											Thread.sleep(60000L);
											return;
										}catch (InterruptedException ie){
											Log.e("com.ralreno.chewutong", "ping wakeup4");
											return;
										}catch(Exception e){
											break;
										}
									}
									
									Log.d("com.ralreno.chewutong", "PingThread.reLogin1");
									reLogin();
									try{
										// Backoff after the reconnect attempt; it grows with
										// connTimes through timeDelay.
										Thread.sleep(timeDelay());
									}catch (InterruptedException ie){
										Log.e("com.ralreno.chewutong", "ping wakeup5");
									}catch(Exception e){
									}
								}else{//60s内没有收到消息，但是pingback正常
									
										// Link looks healthy; a new ping goes out when the screen
										// has just turned on with the app in front, when the app
										// has just come to the front, or when 300000 ms (5
										// minutes) have passed since the last ping, with the first
										// matching case taken.
										if( !isLastScreenOn  
											&& isScreenOn && isTopActivity ){
										mConnection.sendPacket(ping);
										startPingTime = System.currentTimeMillis();
										Log.d("com.ralreno.chewutong", "PingThread."+"startPingTime3:"+startPingTime);
									}else if( !isLastTopActivity  && isTopActivity ){
										mConnection.sendPacket(ping);
										startPingTime = System.currentTimeMillis();
										Log.d("com.ralreno.chewutong", "PingThread."+"startPingTime4:"+startPingTime);
									}else if( isScreenOn && isTopActivity 
											   && System.currentTimeMillis() - startPingTime >= 300000L ){//点亮了屏幕，并且在前台
										mConnection.sendPacket(ping);
										startPingTime = System.currentTimeMillis();
										Log.d("com.ralreno.chewutong", "PingThread."+"startPingTime5:"+startPingTime);
									}else if( !(isScreenOn && isTopActivity)
											   && System.currentTimeMillis() - startPingTime >= 300000L ){//灭了屏幕或不在前台，并且5分钟内没有ping过
										mConnection.sendPacket(ping);
										startPingTime = System.currentTimeMillis();
										Log.d("com.ralreno.chewutong", "PingThread."+"startPingTime6:"+startPingTime);
									}
									
									try{
										Thread.sleep(60000L);
									}catch (InterruptedException ie){
										Log.e("com.ralreno.chewutong", "ping wakeup6");
									}catch(Exception e){
									}
								}
							}
						}else{//网络状态有变化，重新登录
							
							// Mobile or Wi-Fi state changed since the last pass, so the old socket
							// is assumed stale and the session is rebuilt unless a conflict is
							// flagged.
							if(isConflict()){
								Log.d("com.ralreno.chewutong", "PingThread.conflict");
								try{
									Thread.sleep(60000L);
									return;
								}catch (InterruptedException ie){
									Log.e("com.ralreno.chewutong", "ping wakeup11");
									return;
								}catch(Exception e){
									break;
								}
							}
							
							Log.d("com.ralreno.chewutong", "PingThread."+"reLogin3");
							reLogin();//登录重来
							try{
								Thread.sleep(timeDelay());
							}catch (InterruptedException ie){
								Log.e("com.ralreno.chewutong", "ping wakeup12");
							}catch(Exception e){
							}
						}
					}else{//刚刚失去链接
						
						// Not connected or not authenticated: reconnect unless the status is 2, in
						// which case the thread waits a minute and checks again.
						if(2 != mConnectionStatus){
							if(isConflict()){
								Log.d("com.ralreno.chewutong", "PingThread.conflict");
								try{
									Thread.sleep(60000L);
									return;
								}catch (InterruptedException ie){
									Log.e("com.ralreno.chewutong", "ping wakeup8");
									return;
								}catch(Exception e){
									break;
								}
							}
							Log.d("com.ralreno.chewutong", "PingThread."+"reLogin2");
							reLogin();
							try{
								Thread.sleep(timeDelay());
							}catch (InterruptedException ie){
								Log.e("com.ralreno.chewutong", "ping wakeup9");
							}catch(Exception e){
							}
						}else{//正在连接中，1分钟后再试
							try{
								Thread.sleep(60000L);
							}catch (InterruptedException ie){
								Log.e("com.ralreno.chewutong", "ping wakeup10");
							}catch(Exception e){
							}
						}
					}

					// Saved at the end of every pass that gets here, so the next pass can detect
					// transitions.
					isLastMobileOn = isMobileOn;
					isLastWifiOn = isWifiOn;
					
					isLastScreenOn = isScreenOn;
					isLastTopActivity = isTopActivity;
				} catch (Exception e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
			}
		}
	}

	private void handleIQ(IQ iq) {
	}

	/**
	 * Answers a server ping with a PongIQ built from the incoming ping.
	 */
	private void handlePingIQ(IQ pingIQ) {
		PongIQ pong = new PongIQ(pingIQ);
		mConnection.sendPacket(pong);
	}
	
	/**
	 * Routes a converted incoming message by content type. Text-like types are stored at once
	 * under the sender's nickname when it has one. Media types first download their thumbnail,
	 * audio or image and are stored from the callback whether or not the download worked, using
	 * the id as nickname. TYPE_APP_NOTI is delivered without storing, and any other type is
	 * dropped without feedback.
	 */
	private void handleMessage(final Message message, SIXmppMessage msg, boolean isGroup){
		
		// Local part of the sender: "user@domain/res" gives "user"; for a group message from
		// "g1@conference/user" it gives the room id "g1".
		final String onconid = message.getFrom().split("@")[0];//from中@及其后的部分不要
		
		switch (msg.getContentType()) {
		case TYPE_TEXT:
		case TYPE_NEWS:
		case TYPE_LOC:
		case TYPE_DYN_EXP:
		case TYPE_APP_MSG:
		case TYPE_FILE:
		case TYPE_MUSIC:
		case TYPE_HTML_TEXT:
			handleReceivedMessage(onconid, TextUtils.isEmpty(msg.getNickname())?onconid:msg.getNickname(), msg, message, true);
			break;
		case TYPE_IMAGE:{
			msg.downloadFile(mContext, SIXmppMessage.DownloadType.TYPE_THUMBNAIL, new SIXmppMessage.OnDownloadFileFinishListener() {
				@Override
				public void onDownloadFinish(SIXmppMessage msg, boolean isSuccess) {
					handleReceivedMessage(onconid, onconid, msg, message, true);
				}
			});
			break;
		}
		case TYPE_AUDIO:
			msg.downloadFile(mContext, SIXmppMessage.DownloadType.TYPE_AUDIO, new SIXmppMessage.OnDownloadFileFinishListener() {
				@Override
				public void onDownloadFinish(SIXmppMessage msg, boolean isSuccess) {
					handleReceivedMessage(onconid, onconid, msg, message, true);
				}
			});
			break;
		// Talk-picture messages need both parts: the thumbnail download is chained to the audio
		// download before the message is stored.
		case TYPE_TALK_PIC:
			msg.downloadFile(mContext, SIXmppMessage.DownloadType.TYPE_THUMBNAIL, new SIXmppMessage.OnDownloadFileFinishListener() {
				@Override
				public void onDownloadFinish(SIXmppMessage msg, boolean isSuccess) {
					msg.downloadFile(mContext, SIXmppMessage.DownloadType.TYPE_AUDIO, new SIXmppMessage.OnDownloadFileFinishListener() {
						@Override
						public void onDownloadFinish(SIXmppMessage msg, boolean isSuccess) {
							handleReceivedMessage(onconid, onconid, msg, message, true);
						}
					});
				}
			});
			break;
		case TYPE_SNAP_PIC:
			msg.downloadFile(mContext, SIXmppMessage.DownloadType.TYPE_IMAGE, new SIXmppMessage.OnDownloadFileFinishListener() {
				@Override
				public void onDownloadFinish(SIXmppMessage msg, boolean isSuccess) {
					handleReceivedMessage(onconid, onconid, msg, message, true);
				}
			});
			break;
		case TYPE_APP_NOTI:
            handleReceivedMessage(onconid, TextUtils.isEmpty(msg.getNickname())?onconid:msg.getNickname(), msg, message, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Point-to-point handler. Two fixed server bodies are receipts for messages this client sent:
	 * the first marks the packet as sent, the second as arrived. Anything else is converted and
	 * handled only if no message with the same id is already stored for that sender, so a
	 * redelivered packet is ignored.
	 */
	private void handleP2PMessage(Message message) {
		String onconid = message.getFrom().split("@")[0];
		String body = OnconIMMessage.getMsgBody(message);
		if (body.trim().equals("server_feedback_msg@@@ralreno-oncon@@@v1.0")) {
			// 后台发过来的第一次反馈消息，反馈那消息发送成功
			sendSuccess(onconid, message);
		}else if (body.trim().equals("server_feedback_client_msg@@@ralreno-oncon@@@v1.0")) {
		    // 后台发过来的第二次反馈消息，反馈消息已送达
            arrivedSuccess(onconid, message);
        } else {
			SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
			SIXmppMessage cache = IMDataDB.getInstance().queryMessageOfThreadById(onconid, msg.getId());
			if(cache == null){//已经没有了也可以收进来
				handleMessage(message, msg, false);
			}
		}
	}

	/**
	 * Group handler with three cases: packets that cannot be converted are only acknowledged,
	 * echoes of this user's own messages update the local copy, and all others go through the same
	 * duplicate check as point-to-point messages.
	 */
	private void handleGroupMessage(Message message) {
		String groupid = message.getFrom().split("@")[0];
		if(message.getType() == Message.Type.groupchat){
			
			SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE, true);
			
			if(msg == null){
				sendFeedbackMessage(message);//通知回消息，不要漏了。
				return ;
			}
			
			// Echo of a message sent from here: the server's send time replaces the local one, the
			// packet is acknowledged and the message is marked arrived.
			if(msg.getFrom().equals(username)){//收到自己发的消息
				SIXmppMessage m = IMDataDB.getInstance().queryMessageOfThreadById(groupid, msg.getId());
				if(m != null){
					//修正时间，因为发的时候的时间是本地的
					long time = OnconIMMessage.getMessageSendTime(message);
					if(time != 0){
						msg.setTime(time);
						IMDataDB.getInstance().updateMessageSendTime(groupid, message.getPacketID(), msg.getTime());
					}
					sendFeedbackMessage(message);
					//第一波反馈，显示对方已经收到，但是不表明对方已读。
					arrivedSuccess(groupid, message);
					return ;
				}
				
				// A message from this username with no local copy is stored as a sent message that
				// is already marked arrived.
				msg.setSourceType(SIXmppMessage.SourceType.SEND_MESSAGE);
				
				//发送端的消息，到我这里我认为对方收到了。其实对方收没收到我是无法确定的。
				msg.setStatus(SIXmppMessage.SendStatus.STATUS_ARRIVED);
				
				handleMessage(message, msg, true);
				return ;
			}
			
			String body = OnconIMMessage.getMsgBody(message);
			// Receipt bodies are not handled in groups; a repeat of a stored message is only
			// acknowledged again.
			if (!body.trim().equals("server_feedback_msg@@@ralreno-oncon@@@v1.0") && !body.trim().equals("server_feedback_client_msg@@@ralreno-oncon@@@v1.0")) {//服务器的反馈消息不处理
				SIXmppMessage cache = IMDataDB.getInstance().queryMessageOfThreadById(groupid, msg.getId());
				if(cache != null){
					sendFeedbackMessage(message);//通知回消息，不要漏了。
				}else{
					handleMessage(message, msg, true);
				}
			}
		}
	}
	
	/**
	 * Brings this client into a room named in a management notice. A cached MultiUserChat is
	 * reused; a new one gets the subject listener and is joined at the end. Members come from the
	 * HTTP interface and the name from the room subject or an empty string; the group is stored
	 * and announced with joinNewGroup before the join attempt, whose failure is only logged.
	 */
	private void handleJoinGroupMessage(String roomJID){
		boolean isGroupExists = false;
		MultiUserChat muc = null;
		if(mGroupChats.containsKey(roomJID)){
			isGroupExists = true;
			muc = mGroupChats.get(roomJID);
		}else{
			muc = new MultiUserChat(mConnection, roomJID+"@"+AccoutData.getInstance().conferenceDomain);
			mGroupChats.put(roomJID, muc);
		}
		
		SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
		mNetInterface.chatroom_members_query(roomJID, groupInfo);
		groupInfo.setName(TextUtils.isEmpty(muc.getSubject())? "":muc.getSubject());
		if(!isGroupExists){
			initMUC(muc, groupInfo.getGroupid());
		}
		IMDataDB.getInstance().group_insertGroup(groupInfo);
		if(mGroupManagerListeners != null){
			Iterator<SIXmppGroupManagerListener> it = mGroupManagerListeners.iterator();
			while(it.hasNext()){
				it.next().joinNewGroup(groupInfo);
			}
		}
		
		if(!isGroupExists){
			try {
				muc.join(username);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}
	}
	
	
	/**
	 * Handles chat messages from accounts 900 and 901. A body is a leading tag followed by
	 * name=value fields separated by |||; a field whose value holds another = is ignored. Example:
	 * tag|||roomJID=g1@conference|||opt=invite|||memberJID=u1&&u2 gives roomJID "g1", opt "invite"
	 * and members u1 and u2.
	 */
	private void handleManageMessage(Message message){
		String body = message.getBody().trim();
		
		if(body.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")){
			// Set only for membership changes that go into the chat history; a notice of this
			// user's own kick is delivered but not stored.
			boolean insertDB = false;
			SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(
					message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
			String 	roomJID 	= null;
			String	memberJID 	= null;
			String	opt 		= null;
			String	userJID 	= null;

			String[] elements = body.split("\\|\\|\\|");
			if(elements != null && elements.length > 1){
				for(int i=1;i<elements.length;i++){
					String element = elements[i];
					String[] params = element.split("=");
					if(params != null && params.length==2){
						if(params[0].equals("roomJID")){
							roomJID = params[1].split("@")[0];
						}else if(params[0].equals("userJID")){
							userJID = params[1];
						}else if(params[0].equals("memberJID")){
							  memberJID = params[1];
						}else if(params[0].equals("opt")){
							opt = params[1];
						}else if(params[0].equals("timestamp")){
						}
					}
				}
			}
			
			try{
				// The map may not exist yet when a notice arrives before any group sync has run.
				if(mGroupChats == null){
					mGroupChats = new HashMap<String, MultiUserChat>();
				}
				
				// A missing memberJID or opt throws here; the catch logs it and the notice still
				// reaches handleReceivedMessage below.
				String members[] = memberJID.split("&&");
				
				// Invite or agree: if this user is userJID, or is one of the members, the room is
				// joined; other members are announced with joinMember, and each member is added to
				// the stored group.
				if(opt.equalsIgnoreCase("invite")//有人加入圈子
						|| opt.equalsIgnoreCase("agree")){//同意加入圈子

					insertDB = true;
					
					if(username.equals(userJID)){//受邀人
						handleJoinGroupMessage(roomJID);
					}else{
						for (String member : members) {
							if(member.equals(username)){//受邀人
								handleJoinGroupMessage(roomJID);
							}else{//其他小伙伴看到有人加入
								if(mGroupManagerListeners != null){
									Iterator<SIXmppGroupManagerListener> it = mGroupManagerListeners.iterator();
									while(it.hasNext()){
										it.next().joinMember(roomJID, member);
									}
								}	
							}
							IMDataDB.getInstance().group_addMember(roomJID, member);
						}
					}
					
				}else if(opt.equals("kick")){//踢人出圈子

					for (String member : members) {
						if(member.equals(username)){//被踢人
							if(mGroupChats.containsKey(roomJID)){
								mGroupChats.get(roomJID).leave();
							}else{
								MultiUserChat muc = new MultiUserChat(mConnection, roomJID+"@"+AccoutData.getInstance().conferenceDomain);
								muc.leave();
							}
							mGroupChats.remove(roomJID);
							if(mGroupManagerListeners != null){
								try{
									// Listeners are called on an array copy, so one that
									// unregisters during leaveGroup does not disturb the loop.
									SIXmppGroupManagerListener[] listeners = new SIXmppGroupManagerListener[mGroupManagerListeners.size()];
									mGroupManagerListeners.toArray(listeners);
									for (int i = 0; i < listeners.length; i++) {
										if(listeners[i] != null){
											listeners[i].leaveGroup(roomJID);
										}
									}
								}catch(Exception e){
								}
							}
							IMDataDB.getInstance().group_deleteGroup(roomJID);
						}else{//其他小伙伴看到有人被踢
							insertDB = true;

							if(mGroupManagerListeners != null){
								Iterator<SIXmppGroupManagerListener> it = mGroupManagerListeners.iterator();
								while(it.hasNext()){
									it.next().removeMember(roomJID, member);
								}
							}
							IMDataDB.getInstance().group_kickMember(roomJID, member);
						}
					}
				}
			}catch(Exception e){
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}

			// roomJID serves as both thread id and nickname; handleReceivedMessage returns at once
			// when it is null.
			handleReceivedMessage(roomJID, roomJID, msg, message, insertDB);
		}else if(body.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")){
			String 	typeString 		= null;
			String	mobileString	= null;

			String[] elements = body.split("\\|\\|\\|");
			if(elements != null && elements.length > 1){
				for(int i=1;i<elements.length;i++){
					String element = elements[i];
					String[] params = element.split("=");
					if(params != null && params.length==2){
						if(params[0].equals("type")){
							typeString = params[1].split("@")[0];
						}else if(params[0].equals("mobile")){
							mobileString = params[1].split("@")[0];
						}
					}
				}
			}

			if(typeString != null){
				if(typeString.equals("0") && mobileString != null){//刷新头像消息
					// Entries are mobile#value pairs joined by &&: "m1#h1&&m2#h2" calls
					// rosterHeadUpdate("m1", "h1") and then rosterHeadUpdate("m2", "h2") on each
					// listener.
					String[] mobiles = mobileString.split("&&");

					for (String mobile : mobiles) {
						String[] data = mobile.split("#");
						if(mRosterHeadUpdateListeners != null){
							for (SIXmppRosterHeadUpdateListener listener : mRosterHeadUpdateListeners) {
                                listener.rosterHeadUpdate(data[0], data[1]);
                            }
						}
					}
				}else if("6".equals(typeString)){//对讲通知

					SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(
							message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					handleIntercomManageMessage(msg, message);

				}else if("9".equals(typeString)){
	                SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(
	                        message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);

	                // Type 9 uses the converted message's sender as thread id;
	                // handleReceivedMessage sends the feedback if it stores the message.
	                handleReceivedMessage(msg.getFrom(), msg.getFrom(), msg, message, true);

	                return ;
	            }else if("10".equals(typeString)){

	                SIXmppMessage msg = OnconIMMessage.createSIXmppMessageBySmackMessage(
	                        message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
	                Iterator<SIXmppReceiveMessageListener> receiveListenerIt = mReceiveMessageListeners.iterator();
	                while(receiveListenerIt.hasNext()){
	                    receiveListenerIt.next().receiveMessage(msg.getFrom(), msg);
	                }

					sendFeedbackMessage(message);
	                return ;
				}
			}

			sendFeedbackMessage(message);
		}
	}

	/**
	 * Parses an intercom notice. confno joins the participants with &; removing this user's name
	 * and the separators leaves the thread id. Example: with username u1, confno "u1&u2" gives
	 * "u2" and type P2P, while a confno without u1 keeps its text minus the & and becomes GROUP.
	 * meblist is #-separated, and its first entry decides the message direction below.
	 */
	private void handleIntercomManageMessage(SIXmppMessage msg, Message message) {
		String body = message.getBody().trim();

		SIXmppThreadInfo threadInfo = new SIXmppThreadInfo();
		String opt = null;
		String discuid = "";
		String[] elements = body.split("\\|\\|\\|");
		if(elements != null && elements.length > 1) {
			for(int i = 1; i < elements.length; i++) {
				String element = elements[i];
				String[] params = element.split("=");
				if(params != null && params.length == 2) {
					if(params[0].equals("opt")) {
						opt = params[1];
					}else if(params[0].equals("confno")) {
						discuid = params[1].replace(username, "").replace("&amp;","").replace("&","");
						threadInfo.setUsername(discuid);
						if(params[1].indexOf(username)>=0) {
							threadInfo.setType(SIXmppThreadInfo.Type.P2P);
						} else {
							threadInfo.setType(SIXmppThreadInfo.Type.GROUP);
						}
					}else if(params[0].equals("count")) {
						threadInfo.setIntercomCount(Integer.parseInt(params[1]));
					}else if(params[0].equals("meblist")) {
						String [] members = params[1].split("#");
						ArrayList<String> memList = new ArrayList<String>();
						for(String mem:members) {
							memList.add(mem);
						}
						threadInfo.setIntercomMembers(memList);
					}
				}
			}
		}

		// opt 0 starts an intercom: unless already stored, the message is stored as sent when this
		// user is the first member, otherwise as received from that member, marked arrived and
		// announced with newIntercom.
		if("0".equals(opt)){
			SIXmppMessage cache = IMDataDB.getInstance().queryMessageOfThreadById(discuid, msg.getId());
			if(cache == null){//已经没有了也可以收进来
				if(((String) threadInfo.getIntercomMembers().get(0)).equals(username)) {
					msg.setSourceType(SIXmppMessage.SourceType.SEND_MESSAGE);
					msg.setFrom(username);
				} else {
					msg.setSourceType(SIXmppMessage.SourceType.RECEIVE_MESSAGE);
					msg.setFrom((String) threadInfo.getIntercomMembers().get(0));
				}
				msg.setStatus(SIXmppMessage.SendStatus.STATUS_ARRIVED);
				// 创建一个聊天线程
				IMDataDB.getInstance().insertMessage(discuid, discuid, msg);
				IMDataDB.getInstance().updateMessageStatus(discuid, msg.getId(),
						SIXmppMessage.SendStatus.STATUS_ARRIVED);

				Iterator<SIXmppIntercomManageListener> intercomManageListenerIt = mIntercomManageListeners.iterator();
				while(intercomManageListenerIt.hasNext()) {
					intercomManageListenerIt.next().newIntercom(threadInfo, msg);
				}
			}
		}else if("1".equals(opt)) {
			if(threadInfo.getIntercomCount() == 0) {
				Iterator<SIXmppIntercomManageListener> intercomManageListenerIt = mIntercomManageListeners.iterator();
				while(intercomManageListenerIt.hasNext()) {
					intercomManageListenerIt.next().destoryIntercom(threadInfo);
				}
			}else {
				Iterator<SIXmppIntercomManageListener> intercomManageListenerIt = mIntercomManageListeners.iterator();
				while(intercomManageListenerIt.hasNext()) {
					intercomManageListenerIt.next().updIntercomMems(threadInfo);
				}
			}
		}
	}

	/**
	 * Shared store-and-notify step, synchronized so the duplicate check and the insert cannot
	 * interleave between packet threads and download callbacks. A message already stored under the
	 * same id is dropped without feedback; otherwise it is stored when insertDB is set, passed to
	 * every receive listener and acknowledged.
	 */
	private synchronized void handleReceivedMessage(String onconid, String nickname, SIXmppMessage msg, Message message, boolean insertDB) {

		if(onconid == null||msg == null||message == null){
			return;
		}

		SIXmppMessage cache = IMDataDB.getInstance().queryMessageOfThreadById(onconid, msg.getId());
		if(cache == null){//已经没有了也可以收进来

			if(insertDB){

				// 创建一个聊天线程
				IMDataDB.getInstance().insertMessage(onconid, nickname, msg);
			}

			Iterator<SIXmppReceiveMessageListener> receiveListenerIt = mReceiveMessageListeners.iterator();
			while(receiveListenerIt.hasNext()){
				receiveListenerIt.next().receiveMessage(onconid, msg);
			}

			sendFeedbackMessage(message);

		}
	}
	
	/**
	 * Handles the first server receipt off the packet thread. The stored message, if found,
	 * becomes STATUS_SENT and takes the server's send time when the receipt carries a nonzero one;
	 * with no stored copy a minimal message is built from the packet so listeners still get a
	 * status event.
	 */
	private void sendSuccess(final String onconid, final Message message){
		new Thread(new Runnable() {
			public void run() {
				try{
                    Iterator<SIXmppSendMessageListener> listenerit = mSendMessageListeners.iterator();

					SIXmppMessage msg = new SIXmppHistoryManager(mContext, username, password).getMessageById(onconid, message.getPacketID());
					long time = OnconIMMessage.getMessageSendTime(message);
					if(msg != null){
						msg.setStatus(SIXmppMessage.SendStatus.STATUS_SENT);
						if(time != 0){
							msg.setTime(time);
							IMDataDB.getInstance().updateMessageSendTime(onconid, message.getPacketID(), msg.getTime());
						}
						
						IMDataDB.getInstance().updateMessageStatus(
								onconid,
								message.getPacketID(), 
								SIXmppMessage.SendStatus.STATUS_SENT);
					}else{
						msg = new SIXmppMessage();
						msg.setId(message.getPacketID());
						msg.setFrom(username);
						msg.setTo(onconid);
						msg.setTextContent(message.getBody());
						msg.setTime(time);
						
						msg.setStatus(SIXmppMessage.SendStatus.STATUS_SENT);
					}

					while (listenerit.hasNext()) {
						listenerit.next().statusChanged(msg);
					}
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
            }
		}).start();
	}
	
	/**
	 * Same receipt handling for the HTTP send path, which has only the packet id; nothing is
	 * announced when the message is not in history.
	 */
	private void sendSuccess(final String onconid, final String packetId){
		new Thread(new Runnable() {
			public void run() {
				try{
                    Iterator<SIXmppSendMessageListener> listenerit = mSendMessageListeners.iterator();

					SIXmppMessage msg = new SIXmppHistoryManager(mContext, username, password).getMessageById(onconid, packetId);
					if(msg != null){
						msg.setStatus(SIXmppMessage.SendStatus.STATUS_SENT);
						IMDataDB.getInstance().updateMessageStatus(
								onconid,
								packetId, 
								SIXmppMessage.SendStatus.STATUS_SENT);
					}else{
						return ;
					}

					while (listenerit.hasNext()) {
						listenerit.next().statusChanged(msg);
					}
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
            }
		}).start();
	}
	
	/**
	 * Acknowledges a received packet on its own thread: to and from are swapped, the resource is
	 * stripped from the target, so "g1@conference/u2" becomes "g1@conference", and the packet id
	 * and type are kept so the server can match the original. Skipped without notice when offline.
	 */
	private void sendFeedbackMessage(final Message message){
		new Thread(new Runnable() {
			public void run() {
				try{
					if( mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()){
						Message feedback = new Message();
						feedback.setFrom(message.getTo());
						String from = message.getFrom();
						if(from.indexOf("/") >= 0){
							from = from.substring(0, from.indexOf("/"));
						}
						feedback.setTo(from);
						feedback.setBody("m1_feedback_msg@@@ralreno-oncon@@@v1.0");
						feedback.setPacketID(message.getPacketID());
						feedback.setType(message.getType());
						
						mConnection.sendPacket(feedback);
					}
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
            }
		}).start();
	}

	/**
	 * Marks a stored outgoing message as arrived and tells the send listeners; an id not found in
	 * history is ignored.
	 */
	private void arrivedSuccess(final String onconid, final Message message) {
        new Thread(new Runnable() {
            public void run() {
                try{
                    Iterator<SIXmppSendMessageListener> listenerit = mSendMessageListeners.iterator();

                    SIXmppMessage msg = new SIXmppHistoryManager(mContext, username, password).getMessageById(onconid, message.getPacketID());
                    if(msg != null){
                        msg.setStatus(SIXmppMessage.SendStatus.STATUS_ARRIVED);
                        IMDataDB.getInstance().updateMessageStatus(
                                onconid,
                                message.getPacketID(),
                                SIXmppMessage.SendStatus.STATUS_ARRIVED);
                    }else{
                        return ;
                    }

                    while (listenerit.hasNext()) {
                        listenerit.next().statusChanged(msg);
                    }
                }catch(Exception e){
                    Log.e("com.ralreno.chewutong", e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * Smack callback for an orderly close: presence data in RosterData is cleared and listeners
     * get 1; no reconnect is started from here.
     */
    public void connectionClosed() {
		RosterData.getInstance().clearAllStatus();
		Iterator<SIXmppConnectionListener> it = mConnectionListeners
				.iterator();
		while (it.hasNext()) {
			it.next().loginStatusChanged(1);
		}
	}

	/**
	 * Keeps the XMPP error code, sets the persisted conflict flag when the stream error code is
	 * "conflict", and wakes the heartbeat, which then reconnects unless that flag is set.
	 */
	public void connectionClosedOnError(Exception e) {
		Log.e("com.ralreno.chewutong", OnconIMCore.class.getName()
				+ ".connectionClosedOnError()" + e.getMessage(), e);

		if(e instanceof XMPPException && ((XMPPException)e).getXMPPError() != null){
			mConnectionErrorCode = ((XMPPException)e).getXMPPError().getCode();
		}

		RosterData.getInstance().clearAllStatus();

		if (e instanceof XMPPException) {
			XMPPException xe = (XMPPException) e;
			if (xe.getStreamError() != null && "conflict".equalsIgnoreCase(xe.getStreamError().getCode())) {
				setConflict(true);
			}
		}

		Iterator<SIXmppConnectionListener> it = mConnectionListeners
				.iterator();
		while (it.hasNext()) {
			it.next().loginStatusChanged(1);
		}

		wakeupHeartBeat(username, password, resource);
	}

	/**
	 * Smack's reconnect countdown is not used here.
	 */
	public void reconnectingIn(int seconds) {
	}

	public void reconnectionFailed(Exception e) {
		Log.e("com.ralreno.chewutong", OnconIMCore.class.getName()
				+ ".reconnectionFailed():" + e.getMessage(), e);
		Iterator<SIXmppConnectionListener> it = mConnectionListeners
				.iterator();
		while (it.hasNext()) {
			it.next().loginStatusChanged(1);
		}
	}

	/**
	 * Smack's own reconnection is enabled in initConnection; its success is reported to listeners
	 * as 0.
	 */
	public void reconnectionSuccessful() {
		Iterator<SIXmppConnectionListener> it = mConnectionListeners
				.iterator();
		while (it.hasNext()) {
			it.next().loginStatusChanged(0);
		}
	}
	
	/**
	 * Created in the constructor, so listeners can be added before the first login.
	 */
	private ArrayList<SIXmppConnectionListener> mConnectionListeners = null;
	
	public ArrayList<SIXmppConnectionListener> getmConnectionListeners() {
		return mConnectionListeners;
	}

	public void addConnectionListener(SIXmppConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	public void removeConnectionListener(SIXmppConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}
	
	/**
	 * One Chat per contact id for the current connection; emptied by login and logout.
	 */
	private HashMap<String, Chat> mChats = null;
	
	/**
	 * Returns the cached Chat, or creates one through the ChatManager for id@domain; returns null
	 * while mChatManager is unset, which is the case until the first login reaches the connected
	 * branch.
	 */
	public synchronized Chat createChat(String onconid){
		Chat chat = null;
		
		if(mChats == null){
			mChats = new HashMap<String, Chat>();
		}

		if(mChats.containsKey(onconid)){
			chat = mChats.get(onconid);
		}else{
			if(mChatManager != null){
				chat = mChatManager.createChat(onconid+"@"+AccoutData.getInstance().domain,null);
				mChats.put(onconid, chat);
			}
		}
		
		return chat;
	}
	
	private ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners;
	private ArrayList<SIXmppSendMessageListener> mSendMessageListeners;
	
	public ArrayList<SIXmppReceiveMessageListener> getmReceiveMessageListeners() {
		return mReceiveMessageListeners;
	}

	public void setmReceiveMessageListeners(
			ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners) {
		this.mReceiveMessageListeners = mReceiveMessageListeners;
	}

	public void addReceiverMessageListener(SIXmppReceiveMessageListener listener) {
		mReceiveMessageListeners.add(listener);
	}

	public void removeReceiverMessageListener(SIXmppReceiveMessageListener listener) {
		mReceiveMessageListeners.remove(listener);
	}

	public void addSendMessageListener(SIXmppSendMessageListener listener) {
		mSendMessageListeners.add(listener);
	}

	public void removeSendMessageListener(SIXmppSendMessageListener listener) {
		mSendMessageListeners.remove(listener);
	}
	
	
	
	//message send
	private SIXmppMessage createMessage(String toOnconid, ContentType contentType){
		
		// Every outgoing message starts as an Android draft from this user with a random UUID id;
		// that id later becomes the XMPP packet id and the key used by receipts and timeouts to
		// find the message.
		SIXmppMessage message = new SIXmppMessage();
		message.setDevice(SIXmppMessage.Device.DEVICE_ANDROID);
		message.setFrom(username);
		message.setId(UUID.randomUUID().toString());
		message.setSourceType(SIXmppMessage.SourceType.SEND_MESSAGE);
		message.setStatus(SIXmppMessage.SendStatus.STATUS_DRAFT);
		message.setTime(System.currentTimeMillis());
		message.setTo(toOnconid);
		message.setContentType(contentType);
		
		return message;
	}
	
	/**
	 * Returns null when any argument is null; otherwise the music fields are packed into an
	 * extended body of type 11, which is sent and stored in history.
	 */
	public SIXmppMessage sendMusicMessage(String toOnconid,
			String songId, String songName, String singer, String songPath, String bigImgPath, String smallImgPath,
			boolean isGroup){
		
		SIXmppMessage message = null;
		
		if(    toOnconid == null
			|| songId == null
			|| songName == null
			|| singer == null
			|| songPath == null
			|| bigImgPath == null
			|| smallImgPath == null ){
			return message;
		}

		message = createMessage(toOnconid, ContentType.TYPE_MUSIC);
		message.setTextContent("m1_extend_msg@@@ralreno-oncon@@@v1.0"
				+"|||type=11"
				+"|||songId="+songId
				+"|||songName="+songName
				+"|||singer="+singer
				+"|||songPath="+songPath
				+"|||bigImgPath="+bigImgPath
				+"|||smallImgPath="+smallImgPath);
		
		sendMessage(message, isGroup, false, true);

		return message;
	}
	
	/**
	 * content passes through checkXmlChar before becoming the body; needDB decides whether the
	 * draft is stored.
	 */
	public SIXmppMessage sendTextMessage(String toOnconid, String content,
			boolean isGroup, boolean needDB){
		
		SIXmppMessage message = null;
		
		if(    toOnconid == null
			|| content == null ){
			return message;
		}
		
		String s = StringUtils.checkXmlChar(content);
		message = createMessage(toOnconid, ContentType.TYPE_TEXT);
		
		message.setTextContent(s);
		
		sendMessage(message, isGroup, false, needDB);

		return message;
	}
	
	/**
	 * Location as an extended body of type 2; sendLocMessageNoDB below builds the same body but
	 * does not store the draft.
	 */
	public SIXmppMessage sendLocMessage(String toOnconid,
			String coor, String longtitude, String latitude, String loc,
			boolean isGroup){
		
		SIXmppMessage message = null;
		
		if(    toOnconid == null
			|| coor == null
			|| longtitude == null
			|| latitude == null
			|| loc == null ){
			return message;
		}
		
		message = createMessage(toOnconid, ContentType.TYPE_LOC);
		message.setTextContent("m1_extend_msg@@@ralreno-oncon@@@v1.0"
				+"|||type=2"
				+"|||coor="+coor
				+"|||long="+longtitude
				+"|||lat="+latitude
				+"|||loc="+loc);
		
		sendMessage(message, isGroup, false, true);

		return message;
	}

	public SIXmppMessage sendLocMessageNoDB(String toOnconid,
			String coor, String longtitude, String latitude, String loc,
			boolean isGroup){

		SIXmppMessage message = null;

		if(    toOnconid == null
				|| coor == null
				|| longtitude == null
				|| latitude == null
				|| loc == null ){
			return message;
		}

		message = createMessage(toOnconid, ContentType.TYPE_LOC);
		message.setTextContent("m1_extend_msg@@@ralreno-oncon@@@v1.0"
				+"|||type=2"
				+"|||coor="+coor
				+"|||long="+longtitude
				+"|||lat="+latitude
				+"|||loc="+loc);

		sendMessage(message, isGroup, false, false);

		return message;
	}
	
	public SIXmppMessage sendDynExpMessage(String toOnconid,
			String name, boolean isGroup, String desc){
		
		SIXmppMessage message = null;
		
		if(    toOnconid == null
			|| name == null ){
			return message;
		}
		
		message = createMessage(toOnconid, ContentType.TYPE_DYN_EXP);
		message.setTextContent("m1_extend_msg@@@ralreno-oncon@@@v1.0"
				+"|||type=3"
				+"|||name="+name
				+"|||desc="+desc);
		
		sendMessage(message, isGroup, false, true);

		return message;
	}
	
	/**
	 * Returns null when either file is missing; both sizes are recorded for the upload and for the
	 * send timeout.
	 */
	public SIXmppMessage sendTalkPicMessage(String toOnconid,
			String imagePath, String audioPath, boolean isGroup){
		
		SIXmppMessage message = null;
		
		if(    toOnconid == null
			|| audioPath == null
			|| imagePath == null ){
			return message;
		}
		
		message = createMessage(toOnconid, ContentType.TYPE_TALK_PIC);
		
		message.setImagePath(imagePath);
		message.setAudioPath(audioPath);
		
		
		File audioFile = new File(audioPath);
		if(!audioFile.exists()){
			return null;
		}
		message.setAudioFileSize(audioFile.length());
		
		File imageFile = new File(imagePath);
		if(!imageFile.exists()){
			return null;
		}
		message.setImageFileSize(imageFile.length());
		
		sendMessage(message, isGroup, false, true);

		return message;
	}
	
	public SIXmppMessage sendSnapPicMessage(String toOnconid,
			String imagePath, int snapTime, boolean isGroup){
		
		SIXmppMessage message = null;
		
		if(    toOnconid == null
			|| imagePath == null ){
			return message;
		}
		
		message = createMessage(toOnconid, ContentType.TYPE_SNAP_PIC);
		message.setSnapTime(snapTime);
		message.setImagePath(imagePath);
		
		
		File imageFile = new File(imagePath);
		if(!imageFile.exists()){
			return null;
		}
		message.setImageFileSize(imageFile.length());
		
		sendMessage(message, isGroup, false, true);

		return message;
	}
	
	public SIXmppMessage sendAudioMessage(String toOnconid,
			String audioPath, boolean isGroup){
		
		SIXmppMessage message = null;
		
		if(    toOnconid == null
			|| audioPath == null ){
			return message;
		}
		
		message = createMessage(toOnconid, ContentType.TYPE_AUDIO);
		
		message.setAudioPath(audioPath);
		
		File audioFile = new File(audioPath);
		if(!audioFile.exists()){
			return null;
		}
		message.setAudioFileSize(audioFile.length());
		
		sendMessage(message, isGroup, false, true);

		return message;
	}
	
	public SIXmppMessage sendImageMessage(String toOnconid,
			String imagePath, boolean isGroup){
		
		SIXmppMessage message = null;
		
		if(    toOnconid == null
			|| imagePath == null ){
			return message;
		}
		
		message = createMessage(toOnconid, ContentType.TYPE_IMAGE);
		
		message.setImagePath(imagePath);
		
		File imageFile = new File(imagePath);
		if(!imageFile.exists()){
			return null;
		}
		message.setImageFileSize(imageFile.length());
		
		sendMessage(message, isGroup, false, true);

		return message;
	}

	/**
	 * A missing file does not stop this send: File.length returns 0 for it and the upload is
	 * attempted with the path kept in the image fields.
	 */
	public SIXmppMessage sendFileMessage(String toOnconid,
										  String filePath, boolean isGroup){

		SIXmppMessage message = null;

		if(    toOnconid == null
				|| filePath == null ){
			return message;
		}

		message = createMessage(toOnconid, ContentType.TYPE_FILE);

		message.setImagePath(filePath);

		try {
			File f = new File(filePath);
			message.setImageFileSize(f.length());
			message.setImageName(f.getName());
		}catch (Exception e){}

		sendMessage(message, isGroup, false, true);

		return message;
	}

	/**
	 * Messages being sent, keyed by id, so the send thread and the upload callbacks work on the
	 * same object; a synchronized map because they run on different threads. Each upload callback
	 * removes its entry when it finishes.
	 */
	Map<String, SIXmppMessage> tempMessageHashMap = Collections.synchronizedMap(new HashMap<String,SIXmppMessage>());
	/**
	 * Backoff after a reconnect attempt: 10 s for up to 3 attempts, 60 s for 4 or 5, 5 minutes for
	 * 6 to 10, 10 minutes beyond. Example: connTimes 4 gives 60000 ms.
	 */
	private int timeDelay(){
		int time = 0;
		if(connTimes > 10){
			time = 600000;
		}else if(connTimes > 5){
			time = 300000;
		}else if(connTimes > 3){
			time = 60000;
		}else{
			time =  10000;
		}
		return time;
	}
	
	/**
	 * Sends on a worker thread and returns the same message object at once. The worker stores the
	 * draft, tells the send listeners, then sends text-like types in one packet or uploads media
	 * first and sends a body that points at the uploaded file. It runs its own Looper so delayed
	 * timeout runnables can fire on it, and quits that Looper after the timeout so the thread
	 * ends.
	 */
	public SIXmppMessage sendMessage(SIXmppMessage message, final boolean isGroup,
			final boolean needGroupRejoin, final boolean needDB){

		final String packetid = message.getId();
		tempMessageHashMap.put(message.getId(), message);
        new Thread(new Runnable() {
            public void run() {
        		
        		// Looper.prepare lets new Handler() in this thread, including the one in
        		// sendMessageBySmack, post delayed timeouts.
        		Looper.prepare();
        		
        		SIXmppMessage tempMessage = tempMessageHashMap.get(packetid);
        		tempMessage.setStatus(SIXmppMessage.SendStatus.STATUS_DRAFT);
                // Inserted when new, updated when the same id is sent again.
                if(needDB){
                    //把消息保存到DB，并放到聊天内容列表中
					IMDataDB db = IMDataDB.getInstance();
					if(db.queryMessageOfThreadById(tempMessage.getTo(),
							tempMessage.getId()) == null){
						db.insertMessage(tempMessage.getTo(),
								tempMessage.getTo(), tempMessage);
					}else{
						db.updateMessage(tempMessage.getTo(), tempMessage);
					}
                }
                
                Iterator<SIXmppSendMessageListener> listenerit = mSendMessageListeners.iterator();
                while (listenerit.hasNext()) {
                    listenerit.next().statusChanged(tempMessage);
                }
                
                boolean isNetOn = false;
                if(mNetworkStatusCheck.checkMobileNetStatus()
                		|| mNetworkStatusCheck.checkWifiNetStatus()){
                	isNetOn = true;
                }else{
                	isNetOn = false;
                }
                
                // With no network the draft is failed at once.
                if(!isNetOn){
                	sendMessageError(tempMessage.getTo(), tempMessage.getId());
                	return ;
                }
                
                ContentType contentType = tempMessage.getContentType();
                // TYPE_TEXT, TYPE_LOC, TYPE_DYN_EXP and TYPE_MUSIC already hold their full body in
                // the text content and go out in one packet.
                if(     ContentType.TYPE_TEXT == contentType
                 	|| ContentType.TYPE_LOC == contentType
                 	|| ContentType.TYPE_DYN_EXP == contentType
                 	|| ContentType.TYPE_MUSIC == contentType
                		){
                	
                    if(!isGroup){
                    	sendMessageBySmack(tempMessage.getTo(), 
                    			tempMessage.getTextContent(), tempMessage.getId(), null);
                    }else{
                    	// needGroupRejoin leaves and rejoins the room first; if the join fails the
                    	// message is failed and nothing is sent.
                    	if(needGroupRejoin){
                    		MultiUserChat muc = getGroupChat(tempMessage.getTo());
                        	if(!groupRejoin(muc)){
                        		sendGroupMessageError(tempMessage.getTo(), tempMessage.getId());
                            	return ;
                        	}
                    	}
                    	sendGroupMessageBySmack(tempMessage.getTo(), 
                    			tempMessage.getTextContent(), tempMessage.getId(), null);
                    }
                }else if(contentType == ContentType.TYPE_IMAGE){
                	
                	// After the upload, the file and thumbnail ids go into a file-message body
                	// with filetype pic; the store is updated in both outcomes so state set during
                	// the upload is kept.
                	tempMessage.sendImageFile(mContext, 
                			new SIXmppMessage.OnSendFileFinishListener() {
						
						@Override
						public void onSendFileFinish(boolean isSuccess) {
							SIXmppMessage tempMessage = tempMessageHashMap.get(packetid);

							if(isSuccess){

								StringBuffer imageMessage = new StringBuffer();
								imageMessage.append("m1_file_msg@@@ralreno-oncon@@@v1.0");
								imageMessage.append("|||fileid="+tempMessage.getImageFileId());
								imageMessage.append("|||smallfileid="+tempMessage.getThumbnailFileId());
								imageMessage.append("|||filename="+tempMessage.getImageName());
								imageMessage.append("|||filesize="+tempMessage.getImageFileSize());
								imageMessage.append("|||filetype=pic");

								if(!isGroup){
			                    	sendMessageBySmack(tempMessage.getTo(), 
			                    			imageMessage.toString(), tempMessage.getId(), null);
			                    }else{
			                    	if(needGroupRejoin){
			                    		MultiUserChat muc = getGroupChat(tempMessage.getTo());
			                        	if(!groupRejoin(muc)){
			                        		sendGroupMessageError(tempMessage.getTo(), tempMessage.getId());
			                            	return ;
			                        	}
			                    	}
			                    	sendGroupMessageBySmack(tempMessage.getTo(), 
			                    			imageMessage.toString(), tempMessage.getId(), null);
			                    }
								
								IMDataDB.getInstance().updateMessage(
										tempMessage.getTo(), tempMessage);
							}else{

								IMDataDB.getInstance().updateMessage(
										tempMessage.getTo(), tempMessage);
								sendFileMessageError(tempMessage.getTo(), tempMessage.getId());
							}
							tempMessageHashMap.remove(packetid);
						}
					});
                }else if(contentType == ContentType.TYPE_AUDIO){
                	
                	// Audio follows the same pattern with the audio file id and filetype call.
                	tempMessage.sendAudioFile(mContext, 
                			new SIXmppMessage.OnSendFileFinishListener() {
						
						@Override
						public void onSendFileFinish(boolean isSuccess) {
							SIXmppMessage tempMessage = tempMessageHashMap.get(packetid);
							if(isSuccess){
								StringBuffer audioMessage = new StringBuffer();
								audioMessage.append("m1_file_msg@@@ralreno-oncon@@@v1.0");
								audioMessage.append("|||fileid="+tempMessage.getAudioFileId());
								audioMessage.append("|||filename="+tempMessage.getAudioName());
								audioMessage.append("|||filesize="+tempMessage.getAudioFileSize());
								audioMessage.append("|||filetype=call");

								if(!isGroup){
			                    	sendMessageBySmack(tempMessage.getTo(), 
			                    			audioMessage.toString(), tempMessage.getId(), null);
			                    }else{
			                    	if(needGroupRejoin){
			                    		MultiUserChat muc = getGroupChat(tempMessage.getTo());
			                        	if(!groupRejoin(muc)){
			                        		sendGroupMessageError(tempMessage.getTo(), tempMessage.getId());
			                            	return ;
			                        	}
			                    	}
			                    	sendGroupMessageBySmack(tempMessage.getTo(), 
			                    			audioMessage.toString(), tempMessage.getId(), null);
			                    }

								IMDataDB.getInstance().updateMessage(
										tempMessage.getTo(), tempMessage);
							}else{
								sendFileMessageError(tempMessage.getTo(), tempMessage.getId());
							}
							tempMessageHashMap.remove(packetid);
						}
					});
                }else if(contentType == ContentType.TYPE_TALK_PIC){
                	
                	// Talk-picture: the image uploads first and the audio second, and failure of
                	// either fails the send; the final body is extended type 4 with the image,
                	// thumbnail and audio ids.
                	tempMessage.sendImageFile(mContext, 
                			new SIXmppMessage.OnSendFileFinishListener() {
						
						@Override
						public void onSendFileFinish(boolean isSuccess) {
							
							if(!isSuccess){
								IMDataDB.getInstance().updateMessage(
										tempMessage.getTo(), tempMessage);
								sendFileMessageError(tempMessage.getTo(), tempMessage.getId());
								tempMessageHashMap.remove(packetid);
								return ;
							}
                        	tempMessage.sendAudioFile(mContext, 
                        			new SIXmppMessage.OnSendFileFinishListener() {
        						
        						@Override
        						public void onSendFileFinish(boolean isSuccess) {
        							SIXmppMessage tempMessage = tempMessageHashMap.get(packetid);
        							if(isSuccess){
        								
        								StringBuffer audioMessage = new StringBuffer();
        								audioMessage.append("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=4|||");
        								audioMessage.append("|||b_url="+tempMessage.getImageFileId());
        								audioMessage.append("|||m_url="+tempMessage.getThumbnailFileId());
        								audioMessage.append("|||v_url="+tempMessage.getAudioFileId());

        								if(!isGroup){
        			                    	sendMessageBySmack(tempMessage.getTo(), 
        			                    			audioMessage.toString(), tempMessage.getId(), null);
        			                    }else{
        			                    	if(needGroupRejoin){
        			                    		MultiUserChat muc = getGroupChat(tempMessage.getTo());
        			                        	if(!groupRejoin(muc)){
        			                        		sendGroupMessageError(tempMessage.getTo(), tempMessage.getId());
        			                            	return ;
        			                        	}
        			                    	}
        			                    	sendGroupMessageBySmack(tempMessage.getTo(), 
        			                    			audioMessage.toString(), tempMessage.getId(), null);
        			                    }
        								
        								IMDataDB.getInstance().updateMessage(
        										tempMessage.getTo(), tempMessage);
        							}else{
        								IMDataDB.getInstance().updateMessage(
        										tempMessage.getTo(), tempMessage);
        								sendFileMessageError(tempMessage.getTo(), tempMessage.getId());
        							}
        							tempMessageHashMap.remove(packetid);
        						}
        					});
						}
					});
                }else if(contentType == ContentType.TYPE_SNAP_PIC){
                	
                	// Snap-picture: one image upload, then an extended type 5 body with the image
                	// id and the snap time.
                	tempMessage.sendImageFile(mContext, 
                			new SIXmppMessage.OnSendFileFinishListener() {
						
						@Override
						public void onSendFileFinish(boolean isSuccess) {
							SIXmppMessage tempMessage = tempMessageHashMap.get(packetid);
							if(isSuccess){
								
								StringBuffer audioMessage = new StringBuffer();
								audioMessage.append("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=5");
								audioMessage.append("|||i_url="+tempMessage.getImageFileId());
								audioMessage.append("|||time="+tempMessage.getSnapTime());

								if(!isGroup){
			                    	sendMessageBySmack(tempMessage.getTo(), 
			                    			audioMessage.toString(), tempMessage.getId(), null);
			                    }else{
			                    	if(needGroupRejoin){
			                    		MultiUserChat muc = getGroupChat(tempMessage.getTo());
			                        	if(!groupRejoin(muc)){
			                        		sendGroupMessageError(tempMessage.getTo(), tempMessage.getId());
			                            	return ;
			                        	}
			                    	}
			                    	sendGroupMessageBySmack(tempMessage.getTo(), 
			                    			audioMessage.toString(), tempMessage.getId(), null);
			                    }
								
								IMDataDB.getInstance().updateMessage(
										tempMessage.getTo(), tempMessage);
							}else{
								sendFileMessageError(tempMessage.getTo(), tempMessage.getId());
							}
							tempMessageHashMap.remove(packetid);
						}
					});
                }else if(ContentType.TYPE_FILE == contentType){

                	// File: after the upload the extended type 8 body is also saved as the message
                	// text, so the stored copy carries the url, name and size.
                	tempMessage.sendFile(mContext,
							new SIXmppMessage.OnSendFileFinishListener() {
						
						@Override
						public void onSendFileFinish(boolean isSuccess) {
							SIXmppMessage tempMessage = tempMessageHashMap.get(packetid);
							if(isSuccess){

								StringBuffer fileMessage = new StringBuffer();
								fileMessage.append("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=8");
								fileMessage.append("|||url="+tempMessage.getImageFileId());
								fileMessage.append("|||name="+tempMessage.getImageName());
								fileMessage.append("|||size="+tempMessage.getImageFileSize());

								tempMessage.setTextContent(fileMessage.toString());

								if(!isGroup){
									sendMessageBySmack(tempMessage.getTo(),
											fileMessage.toString(), tempMessage.getId(), null);
								}else{
									if(needGroupRejoin){
										MultiUserChat muc = getGroupChat(tempMessage.getTo());
										if(!groupRejoin(muc)){
											sendGroupMessageError(tempMessage.getTo(), tempMessage.getId());
											return ;
										}
									}
									sendGroupMessageBySmack(tempMessage.getTo(),
											fileMessage.toString(), tempMessage.getId(), null);
								}

								IMDataDB.getInstance().updateMessage(
										tempMessage.getTo(), tempMessage);
							}else{
								sendFileMessageError(tempMessage.getTo(), tempMessage.getId());
							}
							tempMessageHashMap.remove(packetid);
						}
					});
				}

				// 按文件大小估算发送超时时间（秒）
				int second = 15;
				boolean needTimeOutDeal = false;
				// The send timeout scales with file size at 12 KB per second, doubled for images,
				// plus 15 s. Example: a 120 KB image gives 120 / 12 * 2 + 15 = 35 s; a
				// talk-picture with a 24 KB image and 12 KB audio gives (24 / 12 * 2 + 15) + (12 /
				// 12 + 15) = 19 + 16 = 35 s. Integer division drops partial chunks.
				try{
				
                    if(SIXmppMessage.ContentType.TYPE_IMAGE == contentType){
                    	File f = new File(tempMessage.getImagePath());
                        second = (int) (f.length() / 1024L / 12L * 2L + 15L);
                        needTimeOutDeal = true;
                    }else if(SIXmppMessage.ContentType.TYPE_AUDIO == contentType){
                    	File f = new File(tempMessage.getAudioPath());
                        second = (int) (f.length() / 1024L / 12L + 15L);
                        needTimeOutDeal = true;
                    }else if(SIXmppMessage.ContentType.TYPE_TALK_PIC == contentType){
                    	File f = new File(tempMessage.getImagePath());
                        second = (int) (f.length() / 1024L / 12L * 2L + 15L);

                        File f1 = new File(tempMessage.getAudioPath());
                        second += (int) (f1.length() / 1024L / 12L + 15L);

                        needTimeOutDeal = true;
                    }else if(SIXmppMessage.ContentType.TYPE_SNAP_PIC == contentType){
                    	File f = new File(tempMessage.getImagePath());
                        second = (int) (f.length() / 1024L / 12L * 2L + 15L);
                        needTimeOutDeal = true;
                    }else if(SIXmppMessage.ContentType.TYPE_FILE == contentType){
						File f = new File(tempMessage.getImagePath());
						second = (int) (f.length() / 1024L / 12L + 15L);
						needTimeOutDeal = true;
					}
                    
                    // The delayed sendMessageError fails the message only if it is still a draft,
                    // so it does nothing once a receipt has moved it to sent.
                    if(needTimeOutDeal){
                    	new Handler().postDelayed(new Runnable(){   
                            public void run() {   
                            	sendMessageError(tempMessage.getTo(), tempMessage.getId());
                            }   
                         }, second * 1000);
                    	
                    }
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
					sendMessageError(tempMessage.getTo(), tempMessage.getId());
				}
				// The quit runnable is posted after the timeout runnables with an equal or shorter
				// delay, so they run first. For text, the 17 s timer from sendMessageBySmack was
				// posted earlier, so it fires before this 17 s quit.
				final Looper looper = Looper.myLooper();
				new Handler().postDelayed(new Runnable(){
					public void run() {
						looper.quit();
					}
				}, needTimeOutDeal ? second * 1000 : 17000L);
				Looper.loop();
            }
        }).start();
        
		return message;
	}
	
	/**
	 * Direct chat send on the caller's thread. Fails the message when the network or session is
	 * down or no Chat can be made; otherwise posts a 17 s timeout on the calling thread's Looper,
	 * sends, and reports 0 to connection listeners if the status was not already 0. Only
	 * XMPPException fails the message; other exceptions are only logged.
	 */
	private void sendMessageBySmack(final String toOnconid, String content, final String packetID, String language){
		
		try {
			boolean isNetOn = false;
            
            if(mNetworkStatusCheck.checkMobileNetStatus()
            		|| mNetworkStatusCheck.checkWifiNetStatus()){
            	isNetOn = true;
            }
            
            if( !isNetOn || mConnection == null || !mConnection.isConnected() || !mConnection.isAuthenticated()){
                Log.e("com.ralreno.chewutong", "OnconIMCore.sendMessageBySmack():conn is not valid");
            	sendMessageError(toOnconid, packetID);
            	return ;
            }
			
			Chat chat = createChat(toOnconid);

            if(chat != null){
            	Message message = new Message();
                message.setBody(content);
                // Keeps the draft's id as packet id so receipts, which echo it, find the stored
                // message; a new UUID is used only when none is given.
                if(packetID != null && !packetID.equals("")){
                	message.setPacketID(packetID);
                }else{
                	message.setPacketID(UUID.randomUUID().toString());
                }
                message.setType(Message.Type.chat);
                message.addExtension(new DevicePacket());
                if(language !=null){
                    message.setLanguage(language);
                }
                
                try{
                	new Handler().postDelayed(new Runnable(){   
                        public void run() {   
                        	sendMessageError(toOnconid, packetID);
                        }   
                     }, 17000L);
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
					sendMessageError(toOnconid, packetID);
				}
                
                chat.sendMessage(message);
                
                // A send that went through counts as proof of a working connection.
                if(mConnectionStatus != 0){
    				Iterator<SIXmppConnectionListener> it = mConnectionListeners.iterator();
    				while(it.hasNext()){
    					it.next().loginStatusChanged(0);
    				}
    			}
            }else{
                Log.e("com.ralreno.chewutong", "OnconIMCore.sendMessageBySmack():chat is null");
            	sendMessageError(toOnconid, packetID);
            }
		} catch (XMPPException e){
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
			sendMessageError(toOnconid, packetID);
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}

	/**
	 * Fails an outgoing direct message only while its stored status is still draft, which makes
	 * repeated timeouts harmless. It also reports 1 unless the status is 2, and wakes the
	 * heartbeat so a failed send leads to a connection check.
	 */
	private void sendMessageError(final String toOnconid, final String packetID) {

		SIXmppMessage msg = new SIXmppHistoryManager(
				mContext, username, password).getMessageById(toOnconid, packetID);

		if (msg != null
				&& msg.getStatus() != null
				&& msg.getStatus() == SIXmppMessage.SendStatus.STATUS_DRAFT) {
			msg.setStatus(SIXmppMessage.SendStatus.STATUS_ERROR);
			// the sender's own copy too: a screen may list it only after the listeners ran
			if (tempMessageHashMap.get(packetID) != null) {
				tempMessageHashMap.get(packetID).setStatus(SIXmppMessage.SendStatus.STATUS_ERROR);
			}

			IMDataDB.getInstance().updateMessageStatus(
					toOnconid, packetID,
					SIXmppMessage.SendStatus.STATUS_ERROR);

			Iterator<SIXmppSendMessageListener> listenerit = mSendMessageListeners
					.iterator();
			while (listenerit.hasNext()) {
				listenerit.next().statusChanged(msg);
			}

			if (2 != mConnectionStatus) {
				Iterator<SIXmppConnectionListener> it = mConnectionListeners
						.iterator();
				while (it.hasNext()) {
					it.next().loginStatusChanged(1);
				}
			}

			wakeupHeartBeat(username, password, resource);
		}
	}

	/**
	 * Group failures follow the same draft-only rule, but this method and sendFileMessageError
	 * below neither report connection status nor wake the heartbeat.
	 */
	private void sendGroupMessageError(final String toOnconid,
			final String packetID) {

		SIXmppMessage msg = new SIXmppHistoryManager(
				mContext, username, password).getMessageById(toOnconid, packetID);
		if (msg != null
				&& msg.getStatus() != null
				&& msg.getStatus() == SIXmppMessage.SendStatus.STATUS_DRAFT) {
			msg.setStatus(SIXmppMessage.SendStatus.STATUS_ERROR);

			IMDataDB.getInstance().updateMessageStatus(
					toOnconid, packetID,
					SIXmppMessage.SendStatus.STATUS_ERROR);

			Iterator<SIXmppSendMessageListener> listenerit = mSendMessageListeners
					.iterator();
			while (listenerit.hasNext()) {
				listenerit.next().statusChanged(msg);
			}
		}
	}
	private void sendFileMessageError(final String toOnconid,
										final String packetID) {

		SIXmppMessage msg = new SIXmppHistoryManager(
				mContext, username, password).getMessageById(toOnconid, packetID);
		if (msg != null
				&& msg.getStatus() != null
				&& msg.getStatus() == SIXmppMessage.SendStatus.STATUS_DRAFT) {
			msg.setStatus(SIXmppMessage.SendStatus.STATUS_ERROR);

			IMDataDB.getInstance().updateMessageStatus(
					toOnconid, packetID,
					SIXmppMessage.SendStatus.STATUS_ERROR);

			Iterator<SIXmppSendMessageListener> listenerit = mSendMessageListeners
					.iterator();
			while (listenerit.hasNext()) {
				listenerit.next().statusChanged(msg);
			}
		}
	}
	
	/**
	 * Room objects keyed by group id for the current connection; created lazily by whichever
	 * method needs the map first and emptied by login and logout.
	 */
	HashMap<String, MultiUserChat> mGroupChats = null;
	
	/**
	 * Creates a persistent room on the server. Returns the cached room when the id is known, and
	 * null when offline, when id or name is missing, or on an XMPP error during creation or
	 * configuration. The caller's name is replaced by a fixed one before storage. Join and subject
	 * errors are only logged; the room is still stored, cached and reported.
	 */
	public MultiUserChat createGroupChat(SIXmppGroupInfo groupInfo) {
		MultiUserChat chat = null;
		
		if(mConnection == null || !mConnection.isConnected()){
			return chat;
		}
		
		if(mGroupChats == null){
			mGroupChats = new HashMap<String, MultiUserChat>();
		}

		if(mGroupChats.containsKey(groupInfo.getGroupid())){
			chat = mGroupChats.get(groupInfo.getGroupid());
		}else{
			try {
				if(groupInfo.getGroupid() == null || groupInfo.getName() == null){
					return chat;
				}
				
				MultiUserChat muc = new MultiUserChat(mConnection, groupInfo.getGroupid()+"@"+AccoutData.getInstance().conferenceDomain);
				groupInfo.setName("圈子");
				muc.create("圈子");
				Form form = muc.getConfigurationForm();// 获得房间的配置表单
				Form submitForm = form.createAnswerForm();
				// Every visible field first gets its default answer; the lines below then set room
				// name, persistence, invites, logging and registration explicitly.
				Iterator<FormField> fields = form.getFields();
				while (fields.hasNext()) {
					FormField field = (FormField) fields.next();
					if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
						submitForm.setDefaultAnswer(field.getVariable());
					}
				}
				submitForm.setAnswer("muc#roomconfig_roomname", "圈子"); // 房间名称
				submitForm.setAnswer("muc#roomconfig_persistentroom", true);// 永久房间
				submitForm.setAnswer("muc#roomconfig_allowinvites", true);// 允许成员邀请他人
				submitForm.setAnswer("muc#roomconfig_enablelogging", false);
				submitForm.setAnswer("x-muc#roomconfig_registration", true);
				muc.sendConfigurationForm(submitForm);
				
				try {
					muc.join(username);
				} catch (Exception e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
				
				try {
					muc.changeSubject("圈子");// 更改主题
				} catch (Exception e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
				
				IMDataDB.getInstance().group_insertGroup(groupInfo);
				mGroupChats.put(groupInfo.getGroupid(), muc);
				
				put_report_groupinfo(groupInfo.getGroupid(), true);
				
				return muc;
			} catch (XMPPException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}
		
		return chat;
	}
	
	/**
	 * Changes the room subject, which serves as the group name, then stores it and calls
	 * updGroupName. Returns false without network or connection, with an empty id or name, for a
	 * room that is not cached, or on an XMPP error.
	 */
	public boolean changeGroupSubject(SIXmppGroupInfo groupInfo){
		boolean isSuccess = false;
		
		if(    mNetworkStatusCheck.checkMobileNetStatus() 
				|| mNetworkStatusCheck.checkWifiNetStatus()  ){
			
			if(    mConnection == null 
					|| !mConnection.isConnected()){
				return isSuccess;
			}
			
			if(    TextUtils.isEmpty(groupInfo.getGroupid())
					|| TextUtils.isEmpty(groupInfo.getName())){
				return isSuccess;
			}
			
			if(mGroupChats == null){
				mGroupChats = new HashMap<String, MultiUserChat>();
			}
			
			MultiUserChat muc = mGroupChats.get(groupInfo.getGroupid());
			
			if(muc == null){
				return isSuccess;
			}
			
			try {
				muc.changeSubject(groupInfo.getName());// 更改主题
				isSuccess = true;
				
				IMDataDB.getInstance().group_setNickname(groupInfo.getGroupid(), groupInfo.getName());
				
				if(mGroupManagerListeners != null){
					Iterator<SIXmppGroupManagerListener> it = mGroupManagerListeners.iterator();
					while(it.hasNext()){
						it.next().updGroupName(groupInfo.getGroupid(), groupInfo.getName());
					}
				}
			} catch (XMPPException e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
				isSuccess = false;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Lookup only: returns null for an unknown id and does not create a room.
	 */
	public MultiUserChat getGroupChat(String groupid){
		MultiUserChat chat = null;
		
		if(mGroupChats == null){
			mGroupChats = new HashMap<String, MultiUserChat>();
		}
		
		if(mGroupChats.containsKey(groupid)){
			chat = mGroupChats.get(groupid);
		}
		
		return chat;
	}
	
	/**
	 * Reconciles groups with the server. Local groups first get room objects and a report retry;
	 * then the server list is fetched. Local groups missing from it are deleted and announced with
	 * leaveGroup, while server groups keep the local save, push, tone, top and name settings and
	 * are stored and given room objects. On a failed fetch with isReconnect true it sleeps 5 s and
	 * calls itself again, up to RETRY_TIMES times.
	 */
	private void initGroupInfosFromServer(boolean isReconnect){

		try{
			ArrayList<SIXmppGroupInfo> localGroupInfos;
			ArrayList<SIXmppGroupInfo> groupInfos = new ArrayList<SIXmppGroupInfo>();
			IMDataDB dataDB =  IMDataDB.getInstance();
			
			localGroupInfos = dataDB.group_queryAll();
			// No stored groups is handled as an empty list, so every server group is treated as
			// new.
			if(localGroupInfos == null){
				localGroupInfos = new ArrayList<SIXmppGroupInfo>();
			}
			for (SIXmppGroupInfo localGroupInfo : localGroupInfos) {
				initMUC(localGroupInfo);
				
				put_report_groupinfo(localGroupInfo.getGroupid(), false);
			}
			
			if(mNetInterface.chatroom_all_members(username, groupInfos) == NetInterface.STATUS.SUCCESS){
				initGroupInfosFromServerTimes = 0;
				for (SIXmppGroupInfo localGroupInfo : localGroupInfos) {
					boolean isKick = true;
					for (SIXmppGroupInfo groupInfo : groupInfos) {
						if(localGroupInfo.getGroupid().equals(groupInfo.getGroupid())){
							isKick = false;
							
							groupInfo.setSave(localGroupInfo.getSave());
							groupInfo.setPush(localGroupInfo.getPush());
							groupInfo.setTone(localGroupInfo.getTone());
							groupInfo.setTop(localGroupInfo.getTop());
							groupInfo.setName(localGroupInfo.getName());
							
							break;
						}
					}
					// A local group absent from the server list is taken as one this user no
					// longer belongs to.
					if(isKick){
						dataDB.group_deleteGroup(localGroupInfo.getGroupid());
						mGroupChats.remove(localGroupInfo.getGroupid());
						if(mGroupManagerListeners != null){
							try{
								SIXmppGroupManagerListener[] listeners = new SIXmppGroupManagerListener[mGroupManagerListeners.size()];
								mGroupManagerListeners.toArray(listeners);
								for (int i = 0; i < listeners.length; i++) {
									if(listeners[i] != null){
										listeners[i].leaveGroup(localGroupInfo.getGroupid());
									}
								}
							}catch(Exception e){
							}
						}
					}
				}
				for (SIXmppGroupInfo groupInfo : groupInfos) {
					try{
						// repNull replaces null name and owner before storage.
						groupInfo.setName(StringUtils.repNull(groupInfo.getName()));
						groupInfo.setOwner(StringUtils.repNull(groupInfo.getOwner()));
						
						dataDB.group_insertGroup(groupInfo);
						initMUC(groupInfo);
						
						put_report_groupinfo(groupInfo.getGroupid(), false);
					}catch(Exception e){
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				}
			}else{
				if(isReconnect){
					Thread.sleep(5000L);
					if(initGroupInfosFromServerTimes < RETRY_TIMES){
						initGroupInfosFromServerTimes ++;
						initGroupInfosFromServer(isReconnect);
					}else{
						initGroupInfosFromServerTimes = 0;
					}
				}
			}
		}catch(Exception e){
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}
	
	/**
	 * Creates and caches a room object for a group not yet in the map and announces it with
	 * joinNewGroup; known groups are skipped, so repeated syncs do not repeat the event. The room
	 * is not joined here.
	 */
	private void initMUC(SIXmppGroupInfo groupInfo){
		
		if(mGroupChats == null){
			mGroupChats = new HashMap<String, MultiUserChat>();
		}
		
		if(!mGroupChats.containsKey(groupInfo.getGroupid())){
			MultiUserChat muc = new MultiUserChat(mConnection, groupInfo.getGroupid()
					+"@"+AccoutData.getInstance().conferenceDomain);
			initMUC(muc, groupInfo.getGroupid());
			mGroupChats.put(groupInfo.getGroupid(), muc);
			
			if(mGroupManagerListeners != null){
				// Listeners are called on a copy of the list, each call guarded, so one failing or
				// list-changing listener does not stop the others.
				ArrayList<SIXmppGroupManagerListener> mGroupManagerListenersTemp = new ArrayList<SIXmppGroupManagerListener>();
				mGroupManagerListenersTemp.addAll(mGroupManagerListeners);
				
				try{
					for (SIXmppGroupManagerListener mGroupManagerListenerTemp : mGroupManagerListenersTemp) {
						try{
							mGroupManagerListenerTemp.joinNewGroup(groupInfo);
						}catch(Exception e){
						}
					}
				}catch(Exception e){
				}
			}
		}
	}
	
	/**
	 * Adds the subject listener that keeps the stored group name in step with the room subject.
	 */
	private void initMUC(MultiUserChat muc, String groupId) {

		muc.addSubjectUpdatedListener(new SubjectUpdatedListener() {
			@Override
			public void subjectUpdated(String subject, String from) {
				try{
					String groupid = from.split("@")[0];
					boolean isRealUpd = false;

					SIXmppGroupInfo groupInfo = IMDataDB.getInstance().getGroupById(groupid);
					// Only a group stored locally whose stored name differs counts as a change;
					// e.g. stored "A" and subject "A" causes no update and no event.
					if(groupInfo != null && !subject.equals(groupInfo.getName())){
						isRealUpd = true;
					}

					if(isRealUpd){
						IMDataDB.getInstance().group_setNickname(groupid, subject);

						if(mGroupManagerListeners != null){
							Iterator<SIXmppGroupManagerListener> it = mGroupManagerListeners.iterator();
							while(it.hasNext()){
								it.next().updGroupName(groupid, subject);
							}
						}
					}
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
			}
		});
	}

    /**
     * Fetches intercom threads and calls initIntercom only when the set changed, compared by
     * username: a different size, or an entry present in one list but not the other. Example: old
     * [a, b] and new [b, a] is no change; old [a, b] and new [a, c] is a change. The cached list
     * is replaced whenever a change is found.
     */
    private void initIntercomInfosFromServer(boolean isReconnect) {
        try{
            ArrayList<SIXmppThreadInfo> threadInfos = new ArrayList<SIXmppThreadInfo>();
            if(mNetInterface.talk_query(username, threadInfos) == NetInterface.STATUS.SUCCESS){
                initIntercomInfosFromServerTimes = 0;

                //如果对讲列表有变化，就刷新
                boolean needRefresh = false;
                if(intercomThreadInfos.size() != threadInfos.size()) {
                    needRefresh = true;
                    intercomThreadInfos.clear();
                    intercomThreadInfos.addAll(threadInfos);
                } else if(intercomThreadInfos.size() > 0) {
                    for(SIXmppThreadInfo itom : intercomThreadInfos) {
                        boolean isNew = false;
                        for(SIXmppThreadInfo item : threadInfos) {
                            if(itom.getUsername().equals(item.getUsername())) {
                                isNew = true;
                                break;
                            }
                        }
                        if(!isNew) {
                            needRefresh = true;
                            intercomThreadInfos.clear();
                            intercomThreadInfos.addAll(threadInfos);
                            break;
                        }
                    }

                    // Both directions are checked, so equal-size lists with different entries are
                    // caught.
                    if(!needRefresh) {
                        for(SIXmppThreadInfo itom : threadInfos) {
                            boolean isNew = false;
                            for(SIXmppThreadInfo item : intercomThreadInfos) {
                                if(itom.getUsername().equals(item.getUsername())) {
                                    isNew = true;
                                    break;
                                }
                            }
                            if(!isNew) {
                                needRefresh = true;
                                intercomThreadInfos.clear();
                                intercomThreadInfos.addAll(threadInfos);
                                break;
                            }
                        }
                    }
                }

                if(needRefresh) {
                    Iterator<SIXmppIntercomManageListener> intercomManageListenerIt = mIntercomManageListeners.iterator();
                    while(intercomManageListenerIt.hasNext()) {
                        intercomManageListenerIt.next().initIntercom(threadInfos);
                    }
                }
            } else {
                // Same retry scheme as for groups: a 5 s sleep, at most RETRY_TIMES retries, and
                // the counter reset afterwards.
                if(isReconnect) {
                    Thread.sleep(5000L);
                    if(initIntercomInfosFromServerTimes < RETRY_TIMES){
                        initIntercomInfosFromServerTimes ++;
                        initIntercomInfosFromServer(isReconnect);
                    }else{
                        initIntercomInfosFromServerTimes = 0;
                    }
                }
            }
        }catch(Exception e){
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
    }
	
	/**
	 * Returns true only for NetInterface SUCCESS; neither the map nor the store is changed here.
	 */
	public boolean inviteGroupMember(String groupid, String member){
		ArrayList<String> memberList = new ArrayList<String>();
		memberList.add(member);
		ArrayList<String> roleList = new ArrayList<String>();
		roleList.add("member");
		
		return (mNetInterface.chatroom_member_add(groupid, username, memberList, roleList) 
				== NetInterface.STATUS.SUCCESS);
	}
	
	/**
	 * One member role per name, in the same order as members.
	 */
	public boolean inviteGroupMembers(String groupid, ArrayList<String> members){
		ArrayList<String> roleList = new ArrayList<String>();
		for(int i=0;i<members.size();i++){
			roleList.add("member");
		}
		
		return (mNetInterface.chatroom_member_add(groupid, username, members, roleList) 
				== NetInterface.STATUS.SUCCESS);
	}
	
	public boolean kickMember(String groupid, String member) {
		return (mNetInterface.chatroom_leave(groupid, username, member) == NetInterface.STATUS.SUCCESS);
	}
	
	/**
	 * Removes this user through the HTTP interface; on success the stored group is deleted and
	 * every non-null listener gets leaveGroup, with listener errors ignored.
	 */
	public boolean leaveGroup(String groupid){
		if(mNetInterface.chatroom_leave(groupid, username, username) == NetInterface.STATUS.SUCCESS){
			IMDataDB.getInstance().group_deleteGroup(groupid);
			
			ArrayList<SIXmppGroupManagerListener> mGroupManagerListeners = this.mGroupManagerListeners;
			
            try{
            	if(mGroupManagerListeners != null){
    				SIXmppGroupManagerListener[] listeners = new SIXmppGroupManagerListener[mGroupManagerListeners.size()];
    				mGroupManagerListeners.toArray(listeners);
    				for (int i = 0; i < listeners.length; i++) {
    					if(listeners[i] != null){
    						listeners[i].leaveGroup(groupid);
    					}
    				}
    			}
			}catch(Exception e){}
            
            return true;
		}
		
		return false;
	}
	
	/**
	 * Destroys the cached room on the server; returns false if the room is not cached or any error
	 * occurs, including one thrown by a listener.
	 */
	public boolean destroyGroup(final String groupid){

		boolean success = false;
		
		try{
			MultiUserChat muc = getGroupChat(groupid);
			if(muc != null){
				muc.destroy("", "");
				
				IMDataDB.getInstance().group_deleteGroup(groupid);
				
				if(mGroupManagerListeners != null){
					SIXmppGroupManagerListener[] listeners = new SIXmppGroupManagerListener[mGroupManagerListeners.size()];
					mGroupManagerListeners.toArray(listeners);
					
					for (int i = 0; i < listeners.length; i++) {
						listeners[i].leaveGroup(groupid);
					}
				}
				
				success = true;
			}
		}catch(Exception e){
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		
		return success;
	}
	
	/**
	 * Group counterpart of sendMessageBySmack: it also wakes the heartbeat when the session is
	 * down, addresses the packet to groupid@conferenceDomain and fails the message on any
	 * exception.
	 */
	private void sendGroupMessageBySmack(final String groupid, String content, final String packetID, String language){
		
		 try {
			 
			 boolean isNetOn = false;
	         
	         if(mNetworkStatusCheck.checkMobileNetStatus()
	         		|| mNetworkStatusCheck.checkWifiNetStatus()){
	         	isNetOn = true;
	         }
	         
	         if( !isNetOn || mConnection == null || !mConnection.isConnected() || !mConnection.isAuthenticated()){
	         	sendGroupMessageError(groupid, packetID);
	         	
	         	wakeupHeartBeat(username, password, resource);
	         	return ;
	         }
	         
			 MultiUserChat muc = getGroupChat(groupid);
			 
			 if(muc != null){
				 Message message = new Message();
	             message.setType(Message.Type.groupchat);
	             message.setTo(groupid+"@"+AccoutData.getInstance().conferenceDomain);
	             message.setBody(content);
	             if(packetID != null && !packetID.equals("")){
	             	message.setPacketID(packetID);
	             }else{
	             	message.setPacketID(UUID.randomUUID().toString());
	             }
	             message.addExtension(new DevicePacket());
	             try{
	             	new Handler().postDelayed(new Runnable(){   
	                     public void run() {   
	                     	sendGroupMessageError(groupid, packetID);

	                     }   
	                  }, 17000L);
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
					
					sendGroupMessageError(groupid, packetID);
				}
	             
	             muc.sendMessage(message);
	             
	             if(mConnectionStatus != 0){
	 				Iterator<SIXmppConnectionListener> it = mConnectionListeners.iterator();
	 				while(it.hasNext()){
	 					it.next().loginStatusChanged(0);
	 				}
	 			}
			 }else{
             	sendGroupMessageError(groupid, packetID);
			 }
		} catch (XMPPException e) {
			
			sendGroupMessageError(groupid, packetID);
		} catch (Exception e) {
			
			sendGroupMessageError(groupid, packetID);
		}
	}
	
	//GroupManager
	private ArrayList<SIXmppGroupManagerListener> mGroupManagerListeners = null;
	/**
	 * Null listeners are ignored; the list exists from construction.
	 */
	public void addGroupManagerListener(SIXmppGroupManagerListener listener){
		if(mGroupManagerListeners != null && listener != null){
			mGroupManagerListeners.add(listener);
		}
	}
	
	public void removeGroupManagerListener(SIXmppGroupManagerListener listener){
		if(mGroupManagerListeners != null && listener != null){
			mGroupManagerListeners.remove(listener);
		}
	}
	
	public ArrayList<SIXmppGroupManagerListener> getGroupManagerListener(){
		return mGroupManagerListeners;
	}

    //RosterHeadUpdateListener
    public ArrayList<SIXmppRosterHeadUpdateListener> mRosterHeadUpdateListeners = null;

    public void addRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener listener) {
        if(mRosterHeadUpdateListeners != null && listener != null) {
            mRosterHeadUpdateListeners.add(listener);
        }
    }

    public void removeRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener listener) {
        if(mRosterHeadUpdateListeners != null && listener != null) {
            mRosterHeadUpdateListeners.remove(listener);
        }
    }

    //IntercomManageListener
    public ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = null;

    public void addIntercomManageListener(SIXmppIntercomManageListener listener) {
        if(mIntercomManageListeners != null && listener != null) {
            mIntercomManageListeners.add(listener);
        }
    }

    public void removeIntercomManageListener(SIXmppIntercomManageListener listener) {
        if(mIntercomManageListeners != null && listener != null) {
            mIntercomManageListeners.remove(listener);
        }
    }

    public ArrayList<SIXmppIntercomManageListener> getIntercomManageListeners() {
        return mIntercomManageListeners;
    }
	
	public int group_edit(SIXmppGroupInfo groupInfo){
		return mNetInterface.group_edit(groupInfo);
	}
	
	public int group_join(SIXmppGroupJoinInfo groupJoinInfo){
		return mNetInterface.group_join(groupJoinInfo);
	}
	
	/**
	 * After a successful audit (0), the matching notice in thread 901 gets an operateType field
	 * appended, e.g. body + "|||operateType=1" for operateType 1, so the stored notice records the
	 * decision.
	 */
	public int group_audit(SIXmppGroupJoinInfo groupJoinInfo){
		int result = mNetInterface.group_audit(groupJoinInfo);
		if(result == 0){
			SIXmppMessage msg = IMDataDB.getInstance().queryMessageOfThreadById("901", groupJoinInfo.msgId);
			if(msg != null){
				msg.setTextContent(msg.getTextContent()+"|||operateType="+groupJoinInfo.operateType);
				IMDataDB.getInstance().updateMessage("901", msg);
			}
		}
		
		return result;
	}
	
	public List<SIXmppGroupInfo> group_search(String search, int start, int num)
	{
		return mNetInterface.group_search(search, start, num, username);
	}
	
	/**
	 * Leaves and rejoins a room; leave errors are ignored and the result is true only if the join
	 * succeeds. Returns false at once without network.
	 */
	private boolean groupRejoin(MultiUserChat muc){
		boolean success = false;
		
    	boolean isNetOn = false;
        
        if(mNetworkStatusCheck.checkMobileNetStatus()
        		|| mNetworkStatusCheck.checkWifiNetStatus()){
        	isNetOn = true;
        }
        
        if(!isNetOn){
        	return success;
        }
		
        try {
			muc.leave();
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
        try {
			muc.join(username);
			success = true;
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
        
        return success;
	}
	
	/**
	 * The conflict flag lives in SharedPreferences, so it survives process restarts; it is set on
	 * a conflict stream error and cleared when the app is in front with the screen on.
	 */
	private boolean isConflict(){
		SharedPreferences prefs = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
		return prefs.getBoolean("oncon_im_isconflict", false);
	}
	
	/**
	 * commit writes synchronously, so the PingThread reads the new value on its next pass.
	 */
	private void setConflict(boolean isConflict){
		SharedPreferences prefs = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("oncon_im_isconflict", isConflict);
		ed.commit();
	}

	/**
	 * Restarts the background group sync, without retries; synchronized so concurrent callers
	 * replace the worker one at a time. Interrupting the old worker only takes effect while it
	 * sleeps.
	 */
	public synchronized void synGroups(){

        if(initGroupThread != null){
            try{
                initGroupThread.interrupt();
            }catch(Exception e){}
            initGroupThread = null;
        }

        initGroupThread = new Thread(new Runnable(){
            @Override
            public void run() {
                initGroupInfosFromServer(false);
            }
        });
        initGroupThread.start();
	}

    /**
     * Creates a group through the HTTP interface. On a non-empty id the group is stored with its
     * creator as owner and given a room object, and the creation is reported. Returns the empty
     * string on failure.
     */
    public String group_add(SIXmppGroupInfo groupInfo){

        String groupId = "";
        try {
            groupId = mNetInterface.group_add(groupInfo);

            if(!TextUtils.isEmpty(groupId)){
                groupInfo.setGroupid(groupId);
                groupInfo.setOwner(groupInfo.creator);

                IMDataDB.getInstance().group_insertGroup(groupInfo);

                initMUC(groupInfo);

                // initMUC does not join, so the creator enters the room through groupRejoin.
                groupRejoin(mGroupChats.get(groupId));

                put_report_groupinfo(groupId, true);
            }
        }catch(Exception e){
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }

        return groupId;
    }

    /**
     * Sends text over the HTTP interface instead of XMPP and returns the message at once.
     */
    public SIXmppMessage m1_contact_p2p_send(String to_user, String body){
        SIXmppMessage message = createMessage(to_user, ContentType.TYPE_TEXT);

        message.setTextContent(body);

        m1_contact_p2p_send(message);

        return message;
    }

    /**
     * Same draft and listener steps as sendMessage, but only TYPE_TEXT is sent, through
     * NetInterface: result 0 marks it sent and anything else fails it. The map entry is removed
     * when the worker ends.
     */
    public void m1_contact_p2p_send(SIXmppMessage message) {
        final String packetid = message.getId();
        tempMessageHashMap.put(message.getId(), message);
        new Thread(new Runnable() {
            public void run() {

                Looper.prepare();

                SIXmppMessage tempMessage = tempMessageHashMap.get(packetid);
                tempMessage.setStatus(SIXmppMessage.SendStatus.STATUS_DRAFT);

                //把消息保存到DB，并放到聊天内容列表中
                IMDataDB db = IMDataDB.getInstance();
                if(db.queryMessageOfThreadById(tempMessage.getTo(),
                        tempMessage.getId()) == null){
                    db.insertMessage(tempMessage.getTo(),
                            tempMessage.getTo(), tempMessage);
                }else{
                    db.updateMessage(tempMessage.getTo(), tempMessage);
                }

                Iterator<SIXmppSendMessageListener> listenerit = mSendMessageListeners.iterator();
                while (listenerit.hasNext()) {
                    listenerit.next().statusChanged(tempMessage);
                }

                boolean isNetOn = false;
                if(mNetworkStatusCheck.checkMobileNetStatus()
                        || mNetworkStatusCheck.checkWifiNetStatus()){
                    isNetOn = true;
                }else{
                    isNetOn = false;
                }

                if(!isNetOn){
                    sendMessageError(tempMessage.getTo(), tempMessage.getId());
                    tempMessageHashMap.remove(packetid);
                    return ;
                }

                ContentType contentType = tempMessage.getContentType();

                if(     ContentType.TYPE_TEXT == contentType ){//只处理文本消息
                    int result = mNetInterface.m1_contact_p2p_send(tempMessage.getId(), username,
                            tempMessage.getTo(), tempMessage.getTextContent());
                    if(result == 0) {
                        sendSuccess(tempMessage.getTo(), tempMessage.getId());
                    } else {
                        sendMessageError(tempMessage.getTo(), tempMessage.getId());
                    }
                }

                tempMessageHashMap.remove(packetid);
            }
        }).start();
    }

    /**
     * Tracks a group report with a local property row. On creation a result of 1 stores the row;
     * on later syncs a group that has a row is reported again and the row is deleted when the
     * result is 0. Groups without a row are not reported during sync.
     */
    private void put_report_groupinfo(String groupId, boolean isCreate){
        IMDataDB db = IMDataDB.getInstance();
        if(isCreate){
            if(mNetInterface.put_report_groupinfo(groupId, mContext.getPackageName(), username) == 1){
                db.insertGroupProp(groupId);
            }
        }else{
            if(db.getGroupProp(groupId) > 0){
                if(mNetInterface.put_report_groupinfo(groupId, mContext.getPackageName(), username)  == 0){
                    db.deleteGroupProp(groupId);
                }
            }
        }
    }

}
