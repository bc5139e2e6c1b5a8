/*
 * Shows a pull-to-refresh list of shared posts, fetched page by page from the getShares endpoint.
 * getData loads page 1 and replaces the whole list. It runs on first display, on pull-down, after
 * returning from the publish screen, and on resume when GlobalData.babyShareDelete is set.
 * Reaching the last visible row appends the next page to the same dataList and refreshes the
 * current adapter. The two request paths share pageNo, dataList and adapter. Tapping a row opens
 * DetailActivity with that item's id.
 */
package com.lorvatia.aiTonghui.babyshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.lorvatia.aiTonghui.tools.SysApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BabyShareActivity extends Activity {
	/**
	 * Reference to the activity for use inside anonymous listeners and handlers, where this means
	 * the inner object.
	 */
	private Activity self = this;
	private ImageButton back_btn;
	private TextView publish;
	private PullToRefreshListView list;
	private BabyShareAdapter adapter;
	/**
	 * getData swaps in a new list and a new adapter together, and paging appends to whichever list
	 * is current, so the two stay paired.
	 */
	private List<BabyShareBean> dataList = new ArrayList<BabyShareBean>();
	private boolean isExit;
	/**
	 * Last page number loaded; getData resets it to 1, and it advances only when a next-page
	 * request returns items.
	 */
	private int pageNo = 1;
	/**
	 * Set while a next-page request is pending so repeated last-item events send no duplicate
	 * requests; both the success and failure callbacks clear it.
	 */
	private boolean isLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_babyshare);
		initView();
		initClick();
		initList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty marker triggers a full reload, and clearing it afterwards makes each setting
		// of the marker cause only one reload.
		if(!GlobalData.babyShareDelete.equals("")){
			getData();
		}
		GlobalData.babyShareDelete = "";
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the publish button; the list reloads when that screen returns,
		// whatever the resultCode.
		switch (requestCode) {
		case 1:
			getData();
			break;
		default:
			break;
		}
	}
	private void initView() {
		back_btn = (ImageButton)findViewById(R.id.back_btn);
		publish = (TextView) findViewById(R.id.publish);
	}
	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self, BabySharePublishedActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	private void initList() {
		list = (PullToRefreshListView) findViewById(R.id.list);
		getData();
		// Set a listener to be invoked when the list should be refreshed.
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                getData();
            }
        });
        list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Ignore the event while an earlier next-page request is still pending.
				if (isLoading) {
					return;
				}
				isLoading = true;
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();	//创建异步请求的客户端对象
				RequestParams params = HttpUtils.getParams();
				// Asks for the page after the last one loaded, e.g. with pageNo 2 this posts
				// pageNo 3.
				params.put("pageNo", pageNo+1);	//设置页码请求参数
				MyTools.log(params);
		        client.post("http://203.0.113.10:8080/aitonghui/getShares.do", params, new JsonHttpResponseHandler() {
			   		@Override
				    public void onStart() {
						
					}
					@Override
					public void onFinish() {
						
					}
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {// 请求成功时调用该回调函数
				    	isLoading = false;
				    	try {
							if(MyTools.checkReturnData(response, self)){
								String data = response.getString("data");
								Gson gson = new Gson();
								List<BabyShareBean> requestList =  gson.fromJson(data, new TypeToken<List<BabyShareBean>>() {}.getType());
								// An empty page leaves pageNo unchanged, so the same page is
								// requested again at the next scroll to the bottom.
								if(requestList.size() > 0){
									pageNo = pageNo + 1;
								}
								for(int i=0;i<requestList.size();i++){
									dataList.add(requestList.get(i));
								}
								// The current adapter already wraps dataList, so notifying it
								// shows the appended rows.
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
				    }
				    @Override
				    public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {		// 请求在失败时调用该回调函数
				    	// isLoading must be reset on failure too, or no further page would ever be
				    	// requested.
				    	isLoading = false;
				    	MyTools.checkOnFailure(statusCode, throwable, self);
				    }
				    @Override
				    public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
				    	isLoading = false;
				    	MyTools.checkOnFailure(statusCode, throwable, self);
				    }
				});
			}
		});
        // The adapter is set on the inner ListView; getData's success handler later installs its
        // own adapter through list.setAdapter.
        ListView actualListView = list.getRefreshableView();
        adapter = new BabyShareAdapter("0",dataList,self);
        actualListView.setAdapter(adapter);
        // 单击事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				MyTools.log(position-1+"");
				Intent intent=new Intent(self, DetailActivity.class);
				// Item positions are one higher than dataList indices, so position 1 opens
				// dataList.get(0).
				intent.putExtra("shareId", dataList.get(position-1).getId());
				startActivity(intent);
			}
		});
	}
	private void getData() {
		// A refresh always restarts paging at the first page.
		pageNo = 1;
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();	//创建异步请求的客户端对象
		RequestParams params = HttpUtils.getParams();
		params.put("pageNo", pageNo);	//设置页码请求参数
		MyTools.log(params);
        client.post("http://203.0.113.10:8080/aitonghui/getShares.do", params, new JsonHttpResponseHandler() {
        	private MyProgressBarDialog dialog;
	   		// The progress dialog lives only for this request; onFinish dismisses it and ends the
	   		// pull-to-refresh animation on both success and failure.
	   		@Override
		    public void onStart() {
	   			dialog = new MyProgressBarDialog(self);
			}
			@Override
			public void onFinish() {
				if(dialog != null)
					dialog.dismiss();
				list.onRefreshComplete();
			}
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {// 请求成功时调用该回调函数
		    	try {
					if(MyTools.checkReturnData(response, self)){
						String data = response.getString("data");
						Gson gson = new Gson();
						// Builds a new list and a new adapter around it, so later next-page
						// appends go to this new list.
						dataList =  gson.fromJson(data, new TypeToken<List<BabyShareBean>>() {}.getType());
						adapter = new BabyShareAdapter("0",dataList,self);
				        list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {		// 请求在失败时调用该回调函数
		    	// On either failure overload the current list is kept, and MyTools.checkOnFailure
		    	// handles the error.
		    	MyTools.checkOnFailure(statusCode, throwable, self);
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
		    	MyTools.checkOnFailure(statusCode, throwable, self);
		    }
		});
	}
	
}
