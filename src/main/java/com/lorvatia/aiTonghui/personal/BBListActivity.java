/*
 * Shows the user's babies as a list fetched from the server, with ways to add, link or open one
 * baby. onCreate binds the views, wires the buttons and requests data, and onResume requests it
 * again. Each accepted response replaces dataList and builds a new BBListAdapter over that same
 * list object. The item click handler reads dataList when the click happens to pick the babyId it
 * sends to BBDetail.
 */
package com.lorvatia.aiTonghui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.babyshare.RelevanceActivity;
import com.lorvatia.aiTonghui.tools.GlobalData;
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

/*
 * 我的宝贝列表
 */
public class BBListActivity extends Activity {
	private ImageButton back_btn;
	private TextView add;
	private Button relevance;
	private ListView list;
	/**
	 * Holds the activity so anonymous listeners and HTTP handlers can pass it as a Context without
	 * writing BBListActivity.this.
	 */
	private Activity self = this;
	private RelativeLayout tab_bar;

	private BBListAdapter adapter;
	/**
	 * Starts empty and is replaced, not filled, by each successful fetch. The adapter gets this
	 * same list object, so a removal made by the adapter also shrinks it and positions stay in
	 * step.
	 */
	private List<BBListBean> dataList = new ArrayList<BBListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bblist);
		// Order matters: init must find the views before click attaches listeners to them and
		// before getData's handler sets the list adapter.
		init();
		click();
		getData();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		add = (TextView) findViewById(R.id.add);
		relevance = (Button) findViewById(R.id.relevance);
		list = (ListView) findViewById(R.id.list);
		tab_bar = (RelativeLayout) findViewById(R.id.tab_bar);

		// 角色编号大于2时隐藏添加按钮和底栏
		if (Integer.parseInt(GlobalData.userData.getRoleId()) > 2) {
			add.setVisibility(View.GONE);
			tab_bar.setVisibility(View.GONE);
		}
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		add.setOnClickListener(addClick);
		relevance.setOnClickListener(relevanceClick);
	}

	// 关联宝贝
	private View.OnClickListener relevanceClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, RelevanceActivity.class);
			startActivity(intent);
		}
	};

	// 添加宝贝
	private View.OnClickListener addClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, AddBabyActivity.class);
			startActivity(intent);
		}
	};

	// 返回
	private View.OnClickListener returnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Asks for the first page with a page size of 5000, so one call covers lists up to that size;
	 * the shared parameters come from HttpUtils.getParams.
	 */
	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("pageNo", 1);
		params.put("pageSize", 5000);
		MyTools.log(params);
		client.post("http://203.0.113.1:8080/aitonghui/getBabys.do", params, new JsonHttpResponseHandler() {
			private MyProgressBarDialog dialog;

			@Override
			public void onStart() {
				// The progress dialog is created when the request starts and dismissed in
				// onFinish, which the handler runs after success and failure alike.
				dialog = new MyProgressBarDialog(self);
			}

			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only a response accepted by MyTools.checkReturnData is parsed; otherwise the
					// list already on screen stays as it is.
					if (MyTools.checkReturnData(response, self)) {
						String data = response.getString("data");
						Gson gson = new Gson();
						// Gson reads the "data" string as a JSON array of BBListBean. A missing
						// key or a parse error throws, is caught below and logged, and leaves the
						// previous list in place.
						dataList = gson.fromJson(data, new TypeToken<List<BBListBean>>() {
						}.getType());
						// 列表
						adapter = new BBListAdapter(dataList, self);
						list.setAdapter(adapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								MyTools.log("" + position);
								Intent intent = new Intent(self, BBDetail.class);
								// dataList is read at click time, and because the adapter removes
								// from this same list, a position still maps to the right baby
								// after deletions.
								intent.putExtra("babyId", dataList.get(position).getId());
								BBListActivity.this.startActivity(intent);
							}
						});
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity returns to the foreground, for example after AddBabyActivity
		// or RelevanceActivity finish, so their changes show in the list.
		getData();
	}

}
