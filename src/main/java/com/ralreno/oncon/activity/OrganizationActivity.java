/*
 * Shows the account's directory: a personal section with counts of joined groups and friends, then
 * every organization whose member count is above zero. The same list view switches to contact
 * search results when text is typed or spoken. onCreate may start a sync service, then builds
 * views, registers listeners and fills the list. Group-manager callbacks, broadcast notifications
 * and voice results are posted as messages to UIHandler. The handler rebuilds either the search
 * results or the directory according to search_in_out, which also decides how item clicks and the
 * back key behave.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.adapter.CategoryAdapter;
import com.ralreno.oncon.adapter.OrgAdapter;
import com.ralreno.oncon.adapter.SearchContactAdapter;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupSettingActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.voice.IflytekMscManager;
import com.ralreno.oncon.voice.MscListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OrganizationActivity extends BaseActivity implements AdapterView.OnItemClickListener, SIXmppGroupManagerListener, OnNotiReceiver.NotiListener, MscListener, TextView.OnEditorActionListener {
	OnNotiReceiver mOnNotiReceiver;
	OnNotiReceiver mOnFriendChangeReceiver;
	OnNotiReceiver mAttentionChangeReceiver;
	OnNotiReceiver newAttentionChangeReceiver;
	/**
	 * Rows of the personal section, each a String[] of {label, count} as built in addListItem.
	 */
	private ArrayList<Object> objpersonList;
	/**
	 * Orgnization objects whose count parses to a positive number.
	 */
	private ArrayList<Object> objcompanyList;
	private ArrayList<Object> recommendList;
	private ListView org_listview;
	private EditText search_word;
	private OrgHelper orgHelp;
	private ArrayList<Orgnization> orgList;
	private OrgAdapter objpersonListAdapter;
	private OrgAdapter objcompanyListAdapter;
	private OrgAdapter recommendAdapter;
	/**
	 * Member store scoped to the logged-in username; doSearch passes it to
	 * SearchContactAdapter.matches to find matching members.
	 */
	MemberHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Decides whether to start SynService. It does nothing when the bound phone number is
		// empty, or lasttime is empty or "0". Otherwise lasttime is split on "|", and the second
		// "~" field of the first entry that has one is taken. Sync starts if that value is empty,
		// eight characters or shorter, or its first eight characters differ from today's yyyyMMdd.
		try {
			if (!StringUtils.isNull(AccountData.getInstance().getBindphonenumber())) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				if (!StringUtils.isNull(AccountData.getInstance().getLasttime())
						&& !AccountData.getInstance().getLasttime().equals("0")) {
					String[] lasttimes = AccountData.getInstance().getLasttime().split("\\|");
					String lasttimeTemp = "";
					for (int i = 0; i < lasttimes.length; i++) {
						String[] splittemp = lasttimes[i].split("~");
						if (splittemp != null && splittemp.length > 1) {
							lasttimeTemp = splittemp[1];
							break;
						}
					}
					if (StringUtils.isNull(lasttimeTemp) || lasttimeTemp.length() <= 8 || !sdf.format(Calendar.getInstance().getTime()).equals(lasttimeTemp.substring(0, 8))) {
						Intent i = new Intent(OrganizationActivity.this, SynService.class);
						startService(i);
					}
				}
			}
		} catch (Exception e) {
			// A failure in the sync check is only logged, so the screen is still built below.
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		helper = new MemberHelper(AccountData.getInstance().getUsername());
		mIflytekMscManager = new IflytekMscManager(OrganizationActivity.this);
		// Order matters: the views must exist before setListeners attaches to them and before
		// setValues fills org_listview.
		initContentView();
		initViews();
		setListeners();
		setValues();
	}

	@Override
	protected void onDestroy() {
		// These two are unregistered unconditionally because setListeners always registers them;
		// the other two are guarded because nothing here creates them.
		unregisterReceiver(mOnNotiReceiver);
		unregisterReceiver(mOnFriendChangeReceiver);
		if (mAttentionChangeReceiver != null)
			unregisterReceiver(mAttentionChangeReceiver);
		if (newAttentionChangeReceiver != null)
			unregisterReceiver(newAttentionChangeReceiver);
		super.onDestroy();
		// Removal is guarded by isInstanciated, while setListeners adds the listener through
		// getInstance without a check.
		if (ImCore.isInstanciated())
			ImCore.getInstance().getGroupChatManager().removeGroupManagerListener(this);
		MyApplication.getInstance().removeListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
	}

	public void initContentView() {
		setContentView(R.layout.activity_orgnization);
	}

	public void initViews() {
		org_listview = (ListView) findViewById(R.id.org_listview);
		org_listview.setCacheColorHint(0);
		search_word = (EditText) findViewById(R.id.search_word);
	}

	public void setValues() {
		addListItem();
	}

	public void setListeners() {
		org_listview.setOnItemClickListener(this);
		search_word.setOnEditorActionListener(this);

		// Each receiver handles one action and calls back into this activity, where finishNoti
		// turns the action into a full refresh.
		IntentFilter if1 = new IntentFilter();
		if1.addAction("ONCON_NOTI_DIALOG");
		mOnNotiReceiver = new OnNotiReceiver();
		mOnNotiReceiver.addNotiListener("ONCON_NOTI_DIALOG", OrganizationActivity.this);
		registerReceiver(mOnNotiReceiver, if1);

		IntentFilter if2 = new IntentFilter();
		if2.addAction("ONCON_FRIEND_CHANGED");
		mOnFriendChangeReceiver = new OnNotiReceiver();
		mOnFriendChangeReceiver.addNotiListener("ONCON_FRIEND_CHANGED", OrganizationActivity.this);
		registerReceiver(mOnFriendChangeReceiver, if2);
		ImCore.getInstance().getGroupChatManager().addGroupManagerListener(this);
		// Matched by the removeListener call with the same key in onDestroy.
		MyApplication.getInstance().addListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
	}

	/**
	 * Section adapter for the directory; addListItem adds one titled category per non-empty
	 * section, and this override builds the header row for each title.
	 */
	private CategoryAdapter mCategoryAdapter = new CategoryAdapter() {

		@Override
		protected View getTitleView(String title, int index, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Header rows are recycled through a ViewHolder kept in the view tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.category_title, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.bigCategory);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A category titled "recommend_notitle" keeps its row but hides the heading text.
			if (title.equals("recommend_notitle")) {
				holder.titleView.setVisibility(View.GONE);
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(title);
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
		}

	};

	/**
	 * Static, holding the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive; messages arriving after it is collected are dropped.
	 */
	private static class UIHandler extends Handler {

		WeakReference<OrganizationActivity> mActivity;

		UIHandler(OrganizationActivity activity) {
			mActivity = new WeakReference<OrganizationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrganizationActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
				// Member and group-name changes only affect search results, so the directory is
				// left alone when search is closed.
				case MESSAGE_UPDATE_SEARCH:
					if (theActivity.search_in_out == 1) {
						theActivity.doSearch();
					}
					break;
				// Group join/leave and notifications can change the directory counts, so whichever
				// view is showing is rebuilt.
				case MESSAGE_UPDATE_ALL:
					if (theActivity.search_in_out == 1) {
						theActivity.doSearch();
					} else {
						theActivity.setValues();
					}
					break;
				// The spoken text fills the search field and is searched for.
				case MESSAGE_VOICE:
					theActivity.search_word.setText((String) msg.obj);
					theActivity.doSearch();
					break;
			}
		}

	}

	/**
	 * Created during field initialization with the no-argument Handler constructor, so it runs on
	 * the thread that constructs the activity.
	 */
	private UIHandler mHandler = new UIHandler(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position means different things in each mode: in mode 0 it indexes mCategoryAdapter,
		// in mode 1 it indexes the search list built by doSearch.
		switch (search_in_out) {
			case 0:
				if (mCategoryAdapter.getItem(position) instanceof Orgnization) {
					Orgnization org = (Orgnization) mCategoryAdapter.getItem(position);

					Intent intent = new Intent();
					intent.setClass(this, DepartmentActivity.class);
					Bundle b = new Bundle();

					b.putString("org_enter_code", org.getEnter_code());
					b.putString("org_enter_name", org.getEnter_name());
					intent.putExtras(b);
					startActivity(intent);
				} else if (mCategoryAdapter.getItem(position) instanceof String[]) {
					String nameStr = ((String[]) (mCategoryAdapter.getItem(position)))[0];
					// Personal rows are told apart by comparing their label with the same string
					// resources addListItem used to build them.
					if (getString(R.string.friend).equals(nameStr)) {
						Intent intent = new Intent(this, FriendActivity.class);
						startActivity(intent);
					} else if (getString(R.string.my_group).equals(nameStr)) {
						Intent intent = new Intent(this, IMGroupListActivity.class);
						startActivity(intent);
					}
				}
				break;
			case 1:
				// list is the exact list handed to mSearchAdapter, so positions line up with what
				// is shown.
				Object obj = list.get(position);

				if (obj instanceof MemberData) {
					Intent intent = new Intent(this, ContactDetailActivity.class);
					Bundle b = new Bundle();
					MemberData member = (MemberData) obj;
					b.putSerializable("memberToDetail", member);
					intent.putExtras(b);
					startActivity(intent);
				} else if (obj instanceof FriendData) {
					Intent intent = new Intent(this, FriendDetailActivity.class);
					Bundle b = new Bundle();
					FriendData member = (FriendData) obj;
					// A friend is passed to the detail screen by mobile and name rather than as a
					// serialized object.
					b.putString("mobile", member.getMobile());
					b.putString("name", member.getContactName());
					intent.putExtras(b);
					startActivity(intent);
				} else if (obj instanceof SIXmppGroupInfo) {
					Intent intent = new Intent(this, IMGroupSettingActivity.class);
					intent.putExtra("onconid", ((SIXmppGroupInfo) obj).getGroupid());
					startActivity(intent);
				}

				break;
		}

	}

	private ArrayList list;

	/**
	 * Reloads organizations from OrgHelper, clears the category adapter and rebuilds both sections
	 * on each call. A section is added only when it has rows, so an account with no groups,
	 * friends or counted organizations gets an empty list.
	 */
	private void addListItem() {

		if (orgHelp == null)
			orgHelp = new OrgHelper(AccountData.getInstance().getUsername());
		orgList = orgHelp.findAll();// 全局变量
		mCategoryAdapter.remove();
		objpersonList = new ArrayList<Object>();
		objcompanyList = new ArrayList<Object>();

		// 我加入的群组
		int groupNum = ImData.getInstance().getContactGroup().size();
		// For example, three joined groups add the row {my_group label, "3"}; zero groups adds no
		// row.
		if (groupNum > 0) {
			objpersonList.add(new String[] { getString(R.string.my_group), groupNum + "" });
		}
		// 好友
		int friendNum = ContactManager.instance(this).getCount();
		if (friendNum > 0) {
			objpersonList.add(new String[] { getString(R.string.friend), friendNum + "" });
		}

		if (objpersonList.size() > 0) {
			objpersonListAdapter = new OrgAdapter(OrganizationActivity.this, objpersonList);
			mCategoryAdapter.addCategory(getResources().getString(R.string.personal_title), objpersonListAdapter);
		}
		if (orgList != null) {
			for (int i = 0; i < orgList.size(); i++) {
				try {
					// The count is stored as text: "12" is kept, "0" is dropped, and a non-numeric
					// value throws, is caught below and skipped.
					if (Integer.parseInt(orgList.get(i).getCount()) > 0) {
						objcompanyList.add(orgList.get(i));
					}
				} catch (Exception e) {

				}
			}
			if (objcompanyList.size() > 0) {
				objcompanyListAdapter = new OrgAdapter(OrganizationActivity.this, objcompanyList);
				mCategoryAdapter.addCategory(getResources().getString(R.string.category_title), objcompanyListAdapter);
			}
		}

		// These adapter fields survive between calls, so a section not rebuilt this time may still
		// have its adapter from an earlier call.
		if (objpersonListAdapter != null)
			objpersonListAdapter.notifyDataSetChanged();
		if (objcompanyListAdapter != null)
			objcompanyListAdapter.notifyDataSetChanged();
		// Setting the category adapter again replaces the search adapter when leaving search mode.
		org_listview.setAdapter(mCategoryAdapter);
	}

	@Override
	public void joinMember(String groupId, String memberId) {
		// Group callbacks only post a message; the list is rebuilt when UIHandler handles it.
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_SEARCH);
	}

	@Override
	public void joinNewGroup(SIXmppGroupInfo groupInfo) {
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_ALL);
	}

	@Override
	public void leaveGroup(String groupId) {
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_ALL);
	}

	@Override
	public void removeMember(String groupId, String memberId) {
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_SEARCH);
	}

	@Override
	public void updGroupName(String groupId, String name) {
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_SEARCH);
	}

	/**
	 * Distinct from MESSAGE_VOICE (1000) because all three share one handler switch.
	 */
	private static final int MESSAGE_UPDATE_SEARCH = 1001;
	private static final int MESSAGE_UPDATE_ALL = 1002;

	@Override
	public void finishNoti(String action) {
		super.finishNoti(action);
		// Only these four actions trigger a refresh; any other action only reaches the base class.
		if ("ONCON_NOTI_DIALOG".equals(action) || "ONCON_FRIEND_CHANGED".equals(action) || "ONCON_MYATTENTION_CHANGEED".equals(action)
				|| "ONCON_NEWATTENTION_CHANGEED".equals(action)) mHandler.sendEmptyMessage(MESSAGE_UPDATE_ALL);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Any editor action on the search field runs the search, whatever the actionId.
		if (v.getId() == R.id.search_word) {// 搜索
			doSearch();
			handled = true;
		}
		return handled;
	}

	int search_in_out = 0;// 0:搜索关闭状态；1:搜索打开状态

	@Override
	public void RecognizerBack(String text) {
		// The recognized text is posted rather than applied directly; UIHandler writes it into the
		// field and searches.
		Message msg = Message.obtain();
		msg.what = MESSAGE_VOICE;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}

	private static final int MESSAGE_VOICE = 1000;

	/** Lists the members, phone contacts and contact groups that hold the typed text. */
	private void doSearch() {
		String word = StringUtils.subString(search_word.getText().toString());
		// An empty word leaves search mode and restores the directory instead of listing
		// everything.
		if (StringUtils.isNull(word)) {
			clearSearch();
			return;
		}
		search_in_out = 1;
		// Kept in the list field so onItemClick can map a tapped position back to its object.
		list = SearchContactAdapter.matches(this, helper, word);
		mSearchAdapter = new SearchContactAdapter(this, list);
		org_listview.setAdapter(mSearchAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In directory mode back moves the app to the background and consumes the key. In search
		// mode it closes the search, and the method still returns false.
		switch (search_in_out) {
			case 0:
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					AppUtil.toBackground(this);
					return true;
				}
				break;
			case 1:
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					clearSearch();
				}
				break;
		}
		return false;
	}

	private void clearSearch() {
		// The flag is reset before setValues, so later handler messages rebuild the directory
		// rather than a search.
		search_in_out = 0;
		search_word.setText("");
		setValues();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.common_title_TV_right:
				Intent intent = new Intent(this, AddContactActivity.class);
				startActivity(intent);
				break;
			case R.id.search_button:
				doSearch();
				break;
			case R.id.voice_button:
				// Recognition results come back through RecognizerBack.
				mIflytekMscManager.startRecognizer(this);
				break;
		}
	}

	// ****************语音********************
	private SearchContactAdapter mSearchAdapter;
	private IflytekMscManager mIflytekMscManager;
}
