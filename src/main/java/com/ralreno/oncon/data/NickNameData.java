/*
 * Fetches a nickname for a mobile from the server on a background thread. There is one thread per
 * mobile in mThreads, so repeated requests add callbacks to the same pending query. The returned
 * string is always empty; the real nickname arrives through LoadNickNameCallback on the worker
 * thread. Without an update check the callback gets an empty string at once.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;

import java.util.ArrayList;
import java.util.HashMap;

public class NickNameData {
	private static NickNameData instance;
	private HashMap<String, NickNameUpdateThread> mThreads;
	private final int THREAD_DATA_OPER_GET = 0;
	private final int THREAD_DATA_OPER_PUT = 1;
	private final int THREAD_DATA_OPER_REMOVE = 2;
	private final int THREAD_DATA_OPER_START = 3;

	public static NickNameData getInstance() {
		if (instance == null)
			instance = new NickNameData();
		return instance;
	}

	private NickNameData() {
		mThreads = new HashMap<String, NickNameData.NickNameUpdateThread>();
	}

	public String loadNickNameEverDay(String mobile,
			LoadNickNameCallback callback) {
		// Always takes the server path.
		return loadNickName(mobile, true, callback);
	}

	public String loadNickName(String mobile, boolean isCheckUpdate,
			LoadNickNameCallback callback) {
		// Stays empty on every path; callers must use the callback.
		String nickName = "";
		if (mobile == null || mobile.equals(""))
			return nickName;
		if (isCheckUpdate) {
			// Lookup, registration and addCallback share the lock that run holds while
			// deregistering and copying. A callback therefore lands either in the list that thread
			// copies or on a new thread.
			synchronized (this) {
				NickNameUpdateThread thread = threadDataOper(mobile,
						THREAD_DATA_OPER_GET, null);
				if (thread == null) {
					thread = new NickNameUpdateThread(mobile);
					threadDataOper(mobile, THREAD_DATA_OPER_PUT, thread);
				}
				if (callback != null)
					thread.addCallback(callback);
			}

			// Outside the lock; only starts a thread that is not alive yet.
			threadDataOper(mobile, THREAD_DATA_OPER_START, null);
		} else {
			if (callback != null)
				callback.nickNameLoaded(mobile, nickName);
		}
		return nickName;
	}

	// 与昵称更新线程操作相关的数据存取方法
	private synchronized NickNameUpdateThread threadDataOper(String mobile,
			int oper, NickNameUpdateThread thread) {
		switch (oper) {
		case THREAD_DATA_OPER_GET:
			return (NickNameUpdateThread) mThreads.get(mobile);
		case THREAD_DATA_OPER_PUT:
			return (NickNameUpdateThread) mThreads.put(mobile, thread);
		case THREAD_DATA_OPER_REMOVE:
			return (NickNameUpdateThread) mThreads.remove(mobile);
		// Falls through to default and returns null.
		case THREAD_DATA_OPER_START:
			if (mThreads.containsKey(mobile)) {
				Thread t = (Thread) mThreads.get(mobile);
				if (!t.isAlive()) {
					t.start();
				}
			}
		default:
			break;
		}
		return null;
	}

	/**
	 * Yields "" unless the status is "0" and the returned object is a non-empty string.
	 */
	private String loadNickNameFromServer(String mobile) {
		String nickName = "";
		NetInterface ni = new NetInterface(MyApplication.getInstance()
				.getApplicationContext());
		NetInterfaceStatusDataStruct nsds = ni.queryNickName(mobile);
		if ("0".equals(nsds.getStatus())) {
			if (!StringUtils.isNull((String) nsds.getObj())) {
				nickName = (String) nsds.getObj();
				saveNickName(mobile, nickName);
			}
		}
		return nickName;
	}

	private void saveNickName(String mobile, String nickName) {

	}

	private class NickNameUpdateThread extends Thread {
		private String mobile = null;
		private ArrayList<LoadNickNameCallback> mCallbacks;

		public NickNameUpdateThread(String mobile) {
			this.mobile = mobile;
			this.mCallbacks = new ArrayList<LoadNickNameCallback>();
		}

		public void addCallback(LoadNickNameCallback callback) {
			this.mCallbacks.add(callback);
		}

		@Override
		public void run() {
			// The network call runs before taking the lock, so other callers are not blocked on
			// it.
			String nickName = loadNickNameFromServer(mobile);
			ArrayList<LoadNickNameCallback> callbacks;
			synchronized (NickNameData.this) {
				threadDataOper(mobile, THREAD_DATA_OPER_REMOVE, null);
				callbacks = new ArrayList<LoadNickNameCallback>(mCallbacks);
			}
			// The copy is iterated outside the lock, so an addCallback from another thread cannot
			// alter the list mid-loop.
			for (LoadNickNameCallback c : callbacks) {
				c.nickNameLoaded(mobile, nickName);
			}
		}
	}

	public interface LoadNickNameCallback {
		public void nickNameLoaded(String mobile, String nickName);
	}
}
