/*
 * Browses an organization's department tree one level at a time, using local DepartmentHelper and
 * MemberHelper queries, and hands off to MemberActivity when a department has members to list.
 * setValues builds the rows for the current depth, caching each level's list in mMap and its
 * parent ID in pMap, both keyed by the depth counter which as a string. onItemClick descends by
 * raising which and calling setValues, and the back control lowers which and redisplays the cached
 * level. Three flags steer setValues: flag decides whether to requery, flag2 whether to rebuild
 * and cache the level, and flag3 whether the displayed list skips the first cached row.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.adapter.DepAdapter;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.DepartmentHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private DepAdapter adapter;
	private ListView dep_listview;
	private TitleView title;

	private DepartmentHelper depHelp;
	private MemberHelper memHelp;

	private ArrayList<DepartmentData> depList;
	private ArrayList<DepartmentData> deppList;
	private ArrayList<DepartmentData> needList;
	ArrayList<DepartmentData> alneed;
	private ArrayList<MemberData> memList;
	private ArrayList<MemberData> memmList;

	private DepartmentData dData;

	/**
	 * Department ID whose children are queried; "0" is the value used at depth 0.
	 */
	private String parent = "0";

	private HashMap<String, Object> mMap = new HashMap<String, Object>();

	private int which = 0;

	private HashMap<String, String> pMap = new HashMap<String, String>();

	private boolean flag = true;
	private boolean flag2 = true;
	private boolean flag3 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		initViews();
		setValues();
		setListeners();
	}

	public void initContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏 //必须放在setContentView之前
		setContentView(R.layout.activity_department);
	}

	public void initViews() {
		dep_listview = (ListView) findViewById(R.id.dep_listview);
		title = (TitleView) findViewById(R.id.department_title);
	}

	public void setValues() {
		Bundle extras = this.getIntent().getExtras();
		String enter_code = extras.getString("org_enter_code");
		String enter_name = extras.getString("org_enter_name");
		title.setTitle(enter_name);
		if (flag) {
			if (depHelp == null) {
				depHelp = new DepartmentHelper(AccountData.getInstance()
						.getUsername());
			}
			if (memHelp == null) {
				memHelp = new MemberHelper(AccountData.getInstance()
						.getUsername());
			}

			depList = depHelp.findDep(enter_code, parent);
			memList = memHelp.findAll(enter_code, parent);
		}
		if (flag2) {
			if (memList != null) {
				pMap.put(which + "",  parent);
				dData = new DepartmentData();
				dData.setDeptid(pMap.get(which + ""));
				// A pseudo-row named "zs" stands for the people directly under parent and carries
				// their count. For example, 3 direct members and 2 subdepartments give the rows
				// [zs(3), d1, d2].
				dData.setDeptname("zs");
				dData.setEnter_code(enter_code);
				dData.setCount(memList.size() + "");
				needList = new ArrayList<DepartmentData>();
				needList.add(dData);
				if (depList != null) {
					needList.addAll(depList);
				} else {
					// With direct members but no subdepartments there is nothing to browse, so the
					// member list opens and this screen finishes.
					Intent intent = new Intent();
					intent.setClass(this, MemberActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dep_enter_code", enter_code);
					bundle.putString("dep_dep_id", which + "");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			} else {
				if (depList != null) {
					needList = depList;
					pMap.put(which + "", parent);
				}
			}
			if (needList != null) {
				mMap.put(which + "", needList);
			}
		}
		if (mMap != null && mMap.size() > 0) {
			// Re-enables requerying for the next call; onItemClick clears the flag before
			// descending so that its own freshly loaded lists are used.
			flag = true;
			if (alneed == null) {
				alneed = new ArrayList<DepartmentData>();
			} else {
				alneed.clear();
			}
			ArrayList<DepartmentData> al = (ArrayList<DepartmentData>) mMap
					.get(which + "");
			DepartmentData dd = al.get(0);
			if ("zs".equals(dd.getDeptname())) {
				memHelp = new MemberHelper(AccountData.getInstance()
						.getUsername());
				memmList = memHelp.findAll(enter_code, dd.getDeptid());
				if (memmList == null) {
					// If the pseudo-row's department has no direct members, the row is hidden, so
					// [zs, d1, d2] displays as [d1, d2], and flag3 makes clicks add one to the
					// position.
					for (int i = 1; i < al.size(); i++) {
						alneed.add(al.get(i));
						flag3 = true;
					}
				} else {
					alneed.addAll(al);
					flag3 = false;
				}
			} else {
				alneed.addAll(al);
				flag3 = false;
			}
			if (adapter == null) {
				adapter = new DepAdapter(this, alneed);
				dep_listview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setListeners() {
		dep_listview.setOnItemClickListener(this);
	}

	public void clear() {
		if (mMap != null) {
			mMap.clear();
		}
		if (pMap != null) {
			pMap.clear();
		}
		if (depList != null) {
			depList.clear();
		}
		if (deppList != null) {
			deppList.clear();
		}
		if (needList != null) {
			needList.clear();
		}
		if (memList != null) {
			memList.clear();
		}
		if (memmList != null) {
			memmList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.dep_go_back:
			if (which == 0) {
				this.finish();
				mMap.clear();
				pMap.clear();
			} else {
				which = which - 1;
				// Skips rebuilding so the cached list for the lower depth is shown. flag is still
				// true from the last call, so depList and memList are requeried for the restored
				// parent.
				flag2 = false;

				depList = (ArrayList<DepartmentData>) mMap
						.get(which + "");
				parent = pMap.get(which + "");
				setValues();
			}
			break;
		case R.id.dep_go_home:
			clear();
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.dep_listview:
			DepartmentData depData = new DepartmentData();
			// Maps the displayed position back into the cached list, shifting it by one when the
			// pseudo-row was hidden.
			if (flag3) {
				depData = ((ArrayList<DepartmentData>) mMap
						.get(which + "")).get(position + 1);
			} else {
				depData = ((ArrayList<DepartmentData>) mMap
						.get(which + "")).get(position);
			}
			String enter_code = depData.getEnter_code();
			String dep_id = depData.getDeptid();
			if (depHelp == null) {
				depHelp = new DepartmentHelper(AccountData.getInstance()
						.getUsername());
			}
			if (memHelp == null) {
				memHelp = new MemberHelper(AccountData.getInstance()
						.getUsername());
			}
			// The pseudo-row carries the parent department's ID, so this lists only that
			// department's direct members.
			if ("zs".equals(depData.getDeptname())) {
				memmList = memHelp.findAll(enter_code, depData.getDeptid());
				if(memmList==null){
					this.toastToMessage(R.string.department_no_directly_person);
				}else{
					Intent intent = new Intent();
					intent.setClass(this, MemberActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dep_enter_code", enter_code);
					bundle.putString("dep_dep_id", dep_id);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				// A non-null result means the clicked department has subdepartments, so the view
				// descends one level instead of opening the member list.
				deppList = depHelp.findParent2(enter_code, dep_id);
				if (deppList != null) {
					depList = deppList;
					this.parent = dep_id;
					memmList = memHelp.findAll(enter_code, this.parent);
					if (memmList != null) {
						memList = memmList;
					}
					which = which + 1;
					flag = false;
					flag2 = true;
					setValues();
				} else {
					// A department with no subdepartments opens its members directly, or shows a
					// toast when it has none.
					memmList = memHelp.findAll(enter_code, depData.getDeptid());
					if(memmList==null){
						this.toastToMessage(R.string.department_no_person);
					}else{
						Intent intent = new Intent();
						intent.setClass(this, MemberActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dep_enter_code", enter_code);
						bundle.putString("dep_dep_id", dep_id);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
			break;
		}
	}
}
