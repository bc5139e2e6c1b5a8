/*
 * Shows a paged history of shares from the getShareHistorys endpoint in a pull-to-refresh list,
 * and opens the detail screen for a tapped entry. The first load and every pull run getData, which
 * asks for page 1 and replaces both the list and its adapter. Reaching the last row asks for page
 * pageNo+1 and appends the results to the current list. isLoading keeps more than one load-more
 * request from running at once, and both requests send userId only when the isPublisher extra is
 * "0".
 */
package com.lorvatia.aiTonghui.babyshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
public class HistoryActivity extends Activity {
	private boolean isExit;
	private ImageButton back_btn;
	private Activity self = this;

	private int typeId = 0;

	private List<BabyShareBean> dataList = new ArrayList<BabyShareBean>();
	private PullToRefreshListView list;
	private BabyShareAdapter adapter;
	
	/**
	 * Last page shown; getData resets it to 1, and load-more raises it only when the returned page
	 * has at least one entry.
	 */
	private int pageNo = 1;
	private boolean isLoading;
	/**
	 * Copied from the intent's isPublisher extra before each request and handed to the adapter;
	 * getStringExtra gives null when the extra is absent and equals would then throw, so callers
	 * must supply it.
	 */
	private String isPublisher="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshare_history);

		initView();

		initClick();

		initList();

	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
	}

	private void initClick() {
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initList() {

		list = (PullToRefreshListView) findViewById(R.id.list);
		
		// The request is asynchronous, so its reply arrives after the adapter below is set up;
		// getData reads isPublisher from the intent before returning, so that adapter already gets
		// the intent's value.
		getData();

		list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				getData();
			}
		});
		
		
		// Add an end-of-list listener
		list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

		    @Override
		    public void onLastItemVisible() {
		    	// Scrolling can report the last row repeatedly; the flag stays set until a success
		    	// or failure callback clears it.
		    	if (isLoading) {
		    		return;
		    	}
		    	isLoading = true;
		    	// 加载
		    	MyTools.log("加载");
		    	String userId=getIntent().getStringExtra("userId");
				isPublisher=getIntent().getStringExtra("isPublisher");
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				// Example: after page 1 and one non-empty load-more, pageNo is 2, so this asks for
				// page 3.
				params.put("pageNo", pageNo+1);
				if(isPublisher.equals("0")){
					params.put("userId",userId);
				}
				MyTools.log(params);
				client.post("http://203.0.113.10:8080/aitonghui/getShareHistorys.do", params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
						isLoading = false;
						try {
							if (MyTools.checkReturnData(json, self)) {
								String discoversList = json.getJSONObject("data").getString("history");

								List<BabyShareBean> requestList = new Gson().fromJson(discoversList,new TypeToken<List<BabyShareBean>>() { }.getType());

								// Example: if page 3 comes back empty, pageNo stays 2 and the next
								// scroll to the end asks for page 3 again.
								if (requestList.size() > 0) {
									pageNo++;
								}

								for (int i = 0; i < requestList.size(); i++) {
									// Appends to the list getData last installed, which is the
									// same object the current adapter holds, so
									// notifyDataSetChanged shows the new rows.
									dataList.add(requestList.get(i));
								}

								adapter.notifyDataSetChanged();
												
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						isLoading = false;
						// 输出错误信息
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						isLoading = false;
						// 输出错误信息
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
		    }
		});
		
		
		ListView actualListView = list.getRefreshableView();
		
		adapter = new BabyShareAdapter(isPublisher,dataList, self);
		actualListView.setAdapter(adapter);
		
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				// Click positions on the pull-to-refresh list include its header row, so the data
				// index is one less than the position.
				MyTools.log(position-1 + "");
				Intent intent = new Intent(self,DetailActivity.class);
				intent.putExtra("shareId", dataList.get(position-1).getId());
				startActivity(intent);
			}
		});


	}

	private void getData() {

		// A refresh always restarts paging from the first page.
		pageNo=1;
		
		String userId=getIntent().getStringExtra("userId");
		isPublisher=getIntent().getStringExtra("isPublisher");
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("pageNo", pageNo);
		if(isPublisher.equals("0")){
			params.put("userId",userId);
		}
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getShareHistorys.do", params, new JsonHttpResponseHandler() {
			private MyProgressBarDialog dialog;

			@Override
			public void onStart() {
				// Created when the request starts and dismissed in onFinish, which also ends the
				// pull-to-refresh animation after success and failure alike.
				dialog = new MyProgressBarDialog(self);
			}

			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
				
				list.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
				try {
					if (MyTools.checkReturnData(json, self)) {
						String discovers = json.getJSONObject("data").getString("history");
						// Replaces the list object rather than refilling it, so a new adapter must
						// be built around it; later load-more pages are appended to this new list.
						dataList = new Gson().fromJson(discovers,new TypeToken<List<BabyShareBean>>() { }.getType());

						adapter = new BabyShareAdapter(isPublisher,dataList, self);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// 输出错误信息
				MyTools.checkOnFailure(statusCode, throwable, self);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				// 输出错误信息
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
		});
	}
}
