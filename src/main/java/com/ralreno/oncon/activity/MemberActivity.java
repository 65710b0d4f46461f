/*
 * Lists the members of one department, chosen by the enterprise code and department ID extras,
 * loading them through a MemberHelper for the logged-in username. Tapping a row opens
 * ContactDetailActivity with that member serialized into the intent.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.adapter.SearchContactAdapter;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.MemberHelper;

import java.util.ArrayList;

public class MemberActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView memListview;
	private MemberHelper memHelp;
    private ArrayList<MemberData> memList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initContentView();
		initViews();
		// The helper is keyed by the current username and must exist before setValues, which
		// queries it.
		memHelp=new MemberHelper(AccountData.getInstance().getUsername());
		setValues();
	}
	public void initContentView(){
		setContentView(R.layout.activity_member);
	}
	public void initViews() 
	{		
		memListview=(ListView) findViewById(R.id.mem_listview);
		memListview.setOnItemClickListener(this);
    }
    public void setValues() {
        Bundle b = getIntent().getExtras();
        String enter_code = b.getString("dep_enter_code");
        String edp_id = b.getString("dep_dep_id");
        // If findAll returns null, no adapter is set and the list stays empty.
        memList = memHelp.findAll(enter_code,edp_id);
        if(memList!=null) {
            SearchContactAdapter adapter=new SearchContactAdapter(this,memList);
            memListview.setAdapter(adapter);
        }
    }
    public void setListeners() 
    {
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch(v.getId()){		
		case R.id.common_title_TV_left:
			finish();
			break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes memList directly because the adapter was built from this same list.
        MemberData mem = memList.get(position);
        Intent intent = new Intent(this, ContactDetailActivity.class);
        Bundle b = new Bundle();
        // The detail screen receives the member under the "memberToDetail" key, which requires
        // MemberData to be Serializable.
        b.putSerializable("memberToDetail", mem);
        intent.putExtras(b);
        startActivity(intent);
    }
}
