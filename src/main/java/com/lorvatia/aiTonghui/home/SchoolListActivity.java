/*
 * Searches kindergartens by name, lists the results and opens SchoolDetailActivity for a tapped
 * one. onCreate runs a search straight away with whatever the search field holds, and the search
 * button repeats it. A non-empty result replaces listData and gets a fresh adapter and click
 * listener. An empty result only shows a toast, so the previous list stays on screen.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchoolListActivity extends Activity {
	
	private ImageButton back_btn;
	private EditText select_et;
	private Button select_btn;
	private ListView school_list;
	/**
	 * Context for the anonymous listeners and the response handler, where this would name the
	 * inner object.
	 */
	private Activity self = this;
	private SchoolListAdapter adapter;
	private List<SchoolListBean> listData = new ArrayList<SchoolListBean>();
	
	private android.view.View.OnClickListener backBtn = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private android.view.View.OnClickListener selectBtn = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getData();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_list);
		init();
		click();
		getData();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		select_et = (EditText) findViewById(R.id.select_et);
		select_btn = (Button) findViewById(R.id.select_btn);
		school_list = (ListView) findViewById(R.id.school_list);
	}

	private void click() {
		back_btn.setOnClickListener(backBtn);
		select_btn.setOnClickListener(selectBtn);
	}
	
	public void getData() {
		String selectString = select_et.getText().toString();
		// MyTools.isnull decides whether the text counts as blank. When it reports true, the name
		// parameter is sent as an empty string.
		if (MyTools.isnull(selectString)) {
			selectString = "";
		}
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("name", selectString);
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/searchKindergarten.do", params, new JsonHttpResponseHandler() {
			
			private MyProgressBarDialog dialog;
			@Override
			public void onStart() {
				dialog = new MyProgressBarDialog(self);
			}
			
			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
				try {
					if (!MyTools.checkReturnData(json, self)) {
						return;
					}
					String data = json.getString("data");
					List<SchoolListBean> tempListData = new Gson().fromJson(data, new TypeToken<List<SchoolListBean>>(){}.getType());
					// On an empty result, the toast tells the user that no matching kindergarten
					// was found and asks them to check the keyword. listData and the adapter keep
					// the earlier results.
					if (tempListData.size() == 0) {
						Toast.makeText(self, "没有找到相关幼儿园，请检查您查找的关键字", Toast.LENGTH_SHORT).show();
					} else {
						listData = tempListData;
						adapter = new SchoolListAdapter(listData, self);
						school_list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// The listener reads listData at click time, and listData is reassigned
						// together with the adapter, so it indexes the list behind the current
						// adapter. Position is used directly because this plain ListView has no
						// header row.
						school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								Intent intent = new Intent(self, SchoolDetailActivity.class);
								// Passes the tapped school's id and name as the extras "id" and
								// "name".
								intent.putExtra("id", listData.get(position).getId());
								intent.putExtra("name", listData.get(position).getName());
								startActivity(intent);
							}
						});
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
		});
	}
	
}
