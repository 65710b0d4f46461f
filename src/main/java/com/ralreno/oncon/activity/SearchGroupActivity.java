/*
 * Collects a group-search keyword and opens SearchGroupResultActivity with it under the "keyword"
 * extra. An empty field shows a centered tip toast instead, and the clear button empties the
 * field.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.widget.InfoToast;

/**
 * 搜索群页面
 */
public class SearchGroupActivity extends BaseActivity implements View.OnClickListener {
	private EditText groupKeyword;
	private Button clearInputBtn;
	private Button searchActionBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group);
		initView();

	}

	/**
	 * Only the clear and search buttons are given this activity as click listener here.
	 */
	private void initView() {
		groupKeyword = (EditText) findViewById(R.id.join_group_searchEdit);
		clearInputBtn = (Button) findViewById(R.id.join_group_search_clear);
		searchActionBtn = (Button) findViewById(R.id.join_group_searchBtn);
		clearInputBtn.setOnClickListener(this);
		searchActionBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.common_title_TV_left:
				this.finish();
				break;
			case R.id.join_group_searchBtn:
				String keyword = groupKeyword.getText().toString();
				// Only the exact empty string is rejected; a keyword of spaces is still sent.
				if (keyword != null && !"".equals(keyword)) {
					Intent intent = new Intent(this, SearchGroupResultActivity.class);
					intent.putExtra("keyword", keyword);
					startActivity(intent);
				} else {
					InfoToast.makeText(this, getString(R.string.join_group_tips), Gravity.CENTER, 0, 10, 1).show();
				}
				break;
			case R.id.join_group_search_clear:
				groupKeyword.setText("");

				break;
		}

	}
}
