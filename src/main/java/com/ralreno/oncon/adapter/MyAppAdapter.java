/*
 * Lays out my apps as an expandable list whose groups are rows of COLUMN cells, each row a
 * GridView filled by MyAppGroupViewAdapter. At most one folder is open at a time; the static
 * expand and selectedPos track it, and the constructor resets them. A tap in a row resolves the
 * list index groupPosition * COLUMN + position: an app opens through AppController with the
 * enterprise details read by initEnterInfo, a folder toggles which group is expanded, and any
 * other entry opens MoreAppActivity. Only the open folder's row has children, and those are rows
 * of its subApps. A confirmed long press on an app sends delPersonalApp; on status "0" it deletes
 * the app locally and broadcasts ONCON_MYAPP_CHANGEED.
 */
package com.ralreno.oncon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.MoreAppActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * My apps: each group is one row of COLUMN entries of the list (apps, folders and, last, the entry
 * to the app store). Opening a folder expands its row; the children are the rows of its apps.
 */
public class MyAppAdapter extends BaseExpandableListAdapter {
	/**
	 * Cells per row; rows(), openFolder and the index arithmetic in every click listener depend on
	 * it.
	 */
	private static final int COLUMN = 4;
	/** a folder is open */
	public static boolean expand = false;
	/** list index of the open folder */
	public static int selectedPos = -1;

	private Context mContext;
	private List<Object> mList;
	private ExpandableListView elv;
	private HashMap<String, PersonAppNotiData> notis;
	private AppController mAppController;
	/**
	 * Bound to the main looper so the failure toast runs on the UI thread, whichever thread calls
	 * finish.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * name and enter_id stay null when no member entry is found, and are then passed as null to
	 * openApp.
	 */
	private String name, enter_id, enter_code, empid;

	public MyAppAdapter(Context c, List<Object> list, ExpandableListView elv,
			HashMap<String, PersonAppNotiData> notis) {
		mContext = c;
		mList = list;
		this.elv = elv;
		this.notis = notis;
		mAppController = new AppController(c);
		expand = false;// a new list has no folder open
		selectedPos = -1;
		initEnterInfo();
	}

	/** Reads the current enterprise and my member entry in it, which apps are opened with. */
	public void initEnterInfo() {
		enter_code = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEnterCode());
		empid = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEmpId());
		// Looks the member up in the current user's store by enterprise code and employee id.
		MemberData mData = new MemberHelper(AccountData.getInstance().getUsername()).findMem(enter_code, empid);
		if (mData != null) {
			name = mData.getName();
			enter_id = mData.getEnterid();
		}
	}

	private static int rows(int size) {
		// Ceiling division: 9 entries give (9 + 3) / 4 = 3 rows, the last holding one entry; 0
		// entries give 0 rows.
		return (size + COLUMN - 1) / COLUMN;
	}

	/** The open folder when it lies in this row, else null. */
	private PersonAppGroupData openFolder(int groupPosition) {
		// selectedPos / COLUMN is the row that holds the folder, e.g. index 6 lies in row 1. The
		// bounds and instanceof checks return null when the index no longer points at a folder in
		// the list.
		if (expand && selectedPos >= 0 && selectedPos < mList.size() && selectedPos / COLUMN == groupPosition
				&& mList.get(selectedPos) instanceof PersonAppGroupData) {
			return (PersonAppGroupData) mList.get(selectedPos);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return mList == null ? 0 : rows(mList.size());
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		PersonAppGroupData folder = openFolder(groupPosition);
		// A row without the open folder has no children; the open folder's row has as many child
		// rows as its apps need, e.g. 5 apps give 2.
		return folder == null ? 0 : rows(folder.subApps.size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change whenever the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new grid and builds a new adapter for
		// the row.
		GridView grid = (GridView) LayoutInflater.from(mContext).inflate(R.layout.my_appcentre_row, parent, false);
		grid.setAdapter(new MyAppGroupViewAdapter(mContext, mList, groupPosition, isExpanded, notis));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				// position is the cell within the row, so the list index is row * COLUMN +
				// position; e.g. the third cell of row 2 is 2 * 4 + 2 = 10.
				onEntryClick(groupPosition * COLUMN + position, groupPosition);
			}
		});
		grid.setOnItemLongClickListener(longClick(mList, groupPosition));
		return grid;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Called only for the open folder's row, since getChildrenCount is 0 elsewhere. The copy
		// gives the grid and its listeners a list of their own.
		final List<Object> subApps = new ArrayList<Object>(openFolder(groupPosition).subApps);
		GridView grid = (GridView) LayoutInflater.from(mContext).inflate(R.layout.my_appcentre_row, parent, false);
		grid.setAdapter(new MyAppGroupViewAdapter(mContext, subApps, childPosition, false, notis));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				// Child row cells map to subApps at childPosition * COLUMN + position, the same
				// arithmetic as for groups.
				openApp((PersonAppData) subApps.get(childPosition * COLUMN + position));
			}
		});
		grid.setOnItemLongClickListener(longClick(subApps, childPosition));
		return grid;
	}

	private void onEntryClick(int pos, int groupPosition) {
		Object entry = mList.get(pos);
		if (entry instanceof PersonAppData) {
			openApp((PersonAppData) entry);
		} else if (entry instanceof PersonAppGroupData) {
			// Tapping the open folder closes it; tapping another folder moves the opening there.
			// Every expanded group is collapsed first, so at most one row shows children.
			boolean wasOpen = expand && selectedPos == pos;
			for (int i = 0; i < getGroupCount(); i++) {
				if (elv.isGroupExpanded(i)) {
					elv.collapseGroup(i);
				}
			}
			expand = !wasOpen;
			if (expand) {
				selectedPos = pos;
				elv.expandGroup(groupPosition);
			}
			// Makes the list ask for child counts again using the new expand and selectedPos.
			notifyDataSetChanged();
		} else {
			// Entries that are neither an app nor a folder, such as the app store entry, open
			// MoreAppActivity.
			mContext.startActivity(new Intent(mContext, MoreAppActivity.class));
		}
	}

	private void openApp(PersonAppData data) {
		mAppController.openApp(data, name, enter_code, AccountData.getInstance().getBindphonenumber(), enter_id,
				empid);
	}

	/** A long press on an app asks whether to delete it from my apps. */
	private AdapterView.OnItemLongClickListener longClick(final List<Object> list, final int row) {
		return new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> p, View v, int position, long id) {
				// row * COLUMN + position indexes the list this grid shows: mList for group rows,
				// the folder's copy for child rows.
				Object entry = list.get(row * COLUMN + position);
				if (!(entry instanceof PersonAppData)) {
					// Returning false leaves the long press unconsumed, so folders and the store
					// entry get no dialog.
					return false;
				}
				final PersonAppData data = (PersonAppData) entry;
				new AlertDialog.Builder(mContext).setTitle(data.app_name).setMessage(R.string.app_centre_del_app)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delApp(data);
							}
						}).setNegativeButton(R.string.cancel, null).show();
				return true;
			}
		};
	}

	private void delApp(final PersonAppData data) {
		new NetInterfaceWithUI(mContext, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct result) {
				// Only status "0" deletes the app locally and broadcasts the change; any other
				// status keeps the app and shows a toast.
				if ("0".equals(result.getStatus())) {
					mAppController.delApp(data);
					mContext.sendBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
				} else {
					// finish may run off the UI thread, so the toast is posted to the main looper.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.moreapp_operate_fail, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).delPersonalApp(enter_code, empid, AccountData.getInstance().getBindphonenumber(), data.app_id);
	}
}
