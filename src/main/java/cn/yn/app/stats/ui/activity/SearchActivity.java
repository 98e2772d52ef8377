/*
 * Search screen: it reads an optional target address and title from the starting intent, requires
 * a typed keyword, and starts one of two result screens with that keyword. Which screen opens
 * depends only on whether function_url is empty.
 */
package cn.yn.app.stats.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 搜索: a keyword opens SearchListOneActivity on the "function_url" this screen was opened with
 * (type "other2"), or SearchListActivity when there is none (the search buttons).
 */
public class SearchActivity extends CustomActivity {

	@ViewInject(R.id.home_center_tv_title)
	private TextView home_center_tv_title;
	@ViewInject(R.id.stats_search_et_key)
	private EditText stats_search_et_key;
	@ViewInject(R.id.stats_search_btn_search)
	private Button stats_search_btn_search;

	/**
	 * Null when the intent has no "function_url" extra; search() treats null and "" the same way.
	 */
	private String function_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_search_layout);
		initView();
	}

	private void initView() {
		// Must come after setContentView so the @ViewInject fields can find their views.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		function_url = intent.getStringExtra("function_url");
		String title = intent.getStringExtra("function_title");
		// Only a non-empty title replaces the title already in the layout.
		if (title != null && !title.equals("")) {
			home_center_tv_title.setText(title);
		}
		stats_search_btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = stats_search_et_key.getText().toString();
				// The keyword is not trimmed, so a string of spaces passes this check and is
				// searched as typed.
				if (key.length() == 0) {
					Toast.makeText(SearchActivity.this, "请输入关键字",
							Toast.LENGTH_SHORT).show();
				} else {
					search(key);
				}
			}
		});
	}

	private void search(String key) {
		Intent i;
		// For example, function_url "a" opens SearchListOneActivity and passes "a" along, while
		// null or "" opens SearchListActivity with no address.
		if (function_url != null && !function_url.equals("")) {
			i = new Intent(this, SearchListOneActivity.class);
			i.putExtra("function_url", function_url);
		} else {
			i = new Intent(this, SearchListActivity.class);
		}
		// Both lists read the keyword from "function_title".
		i.putExtra("function_title", key);
		startActivity(i);
	}
}
