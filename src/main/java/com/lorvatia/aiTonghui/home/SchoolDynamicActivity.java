/*
 * Shows a pull-to-refresh list of a kindergarten's dynamic posts, fetched page by page from the
 * server. onCreate reads the kindergarten id and wires the back button. initList then fetches page
 * 1 through getData and registers three listeners: pulling down calls getData again, reaching the
 * last row requests page pageNo + 1 and appends it, and tapping a row opens
 * SchoolDynamicDetailActivity with that row's bean. dataList, adapter and pageNo are shared by
 * both request paths. getData replaces the list and adapter, while the load-more path appends to
 * whatever list the current adapter holds.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class SchoolDynamicActivity extends Activity {
	
	private ImageButton back_btn;
	/**
	 * Anonymous listeners and response handlers pass this field as their Context, because inside
	 * them this names the inner object.
	 */
	private Activity self = this;
	
	private PullToRefreshListView list;
	private List<SchoolDynamicBean> dataList = new ArrayList<SchoolDynamicBean>();
	private SchoolDynamicAdapter adapter;
	/**
	 * Number of the last page merged into dataList. getData resets it to 1, and it advances only
	 * when a load-more page comes back non-empty.
	 */
	private int pageNo = 1;
	/**
	 * Set while a load-more request is in flight, so repeated last-item callbacks don't send
	 * duplicate page requests. Cleared in onSuccess and in both onFailure handlers.
	 */
	private boolean isLoading;
	private String kindergartenId;
	
	private android.view.View.OnClickListener returnClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_dynamic);
		init();
		click();
		initList();
	}

	private void init() {
		// Id of the kindergarten whose posts are listed, sent with every page request.
		kindergartenId = getIntent().getStringExtra("id");
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		list = (PullToRefreshListView) findViewById(R.id.list);
	}
	
	private void click() {
		back_btn.setOnClickListener(returnClick);
	}
	
	private void initList() {
		getData();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh header's last-updated label is set to the current date and time in
				// abbreviated form before reloading.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getData();
			}
		});
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isLoading) {
					return;
				}
				isLoading = true;
				MyTools.log("加载");
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				params.put("kindergartenId", kindergartenId);
				// Asks for the page after the last one merged. If pageNo is 3, page 4 is
				// requested, and pageNo becomes 4 only if that page has items, so after an empty
				// page the next scroll asks for page 4 again.
				params.put("pageNo", (pageNo + 1));
				MyTools.log(params);
				client.post("http://203.0.113.10:8080/aitonghui/getKindergartenDynamic.do", params, new JsonHttpResponseHandler() {
					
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
						// Also ends the pull-to-refresh indicator, so the list leaves its loading
						// state whether the request succeeded or failed.
						list.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
						isLoading = false;
						try {
							// When checkReturnData returns false, nothing is appended and pageNo
							// stays as it was.
							if (!MyTools.checkReturnData(json, self)) {
								return;
							}
							String data = json.getString("data");
							// "data" holds a JSON array string, which Gson turns into
							// SchoolDynamicBean objects.
							List<SchoolDynamicBean> requestList = new Gson().fromJson(data, new TypeToken<List<SchoolDynamicBean>>(){}.getType());
							if (requestList.size() > 0) {
								pageNo++;
							}
							// New items are appended to the list the adapter holds, so
							// notifyDataSetChanged shows them below the existing rows.
							for (int i = 0; i < requestList.size(); i++) {
								dataList.add(requestList.get(i));
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						isLoading = false;
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
						isLoading = false;
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
			}
		});
		ListView actualListView = list.getRefreshableView();
		adapter = new SchoolDynamicAdapter(dataList, self);
		actualListView.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(self, SchoolDynamicDetailActivity.class);
				// The tapped row's image must hold a BitmapDrawable for the cast below. Its bitmap
				// is handed to MyTools.saveMyBitmap before the detail screen opens.
				ImageView tempImage = (ImageView) view.findViewById(R.id.dynamic_image);
				tempImage.setDrawingCacheEnabled(true);
				Bitmap bmp = ((BitmapDrawable)tempImage.getDrawable()).getBitmap();
				MyTools.saveMyBitmap(bmp);
				tempImage.setDrawingCacheEnabled(false);
				// Positions in the refreshable list count its leading header row, so the first
				// post arrives as position 1 and maps to index 0.
				intent.putExtra("bean", dataList.get(position - 1));
				startActivity(intent);
			}
		});
	}
	
	private void getData() {
		// A full reload starts again from page 1, discarding any pages loaded by scrolling.
		pageNo = 1;
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("kindergartenId", kindergartenId);
		params.put("pageNo", pageNo);
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getKindergartenDynamic.do", params, new JsonHttpResponseHandler() {
			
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
				list.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
				try {
					if (!MyTools.checkReturnData(json, self)) {
						return;
					}
					String data = json.getString("data");
					// The fetched page replaces dataList and a new adapter is built over it. Later
					// load-more appends therefore go into this same list and show through this
					// adapter.
					dataList = new Gson().fromJson(data, new TypeToken<List<SchoolDynamicBean>>(){}.getType());
					adapter = new SchoolDynamicAdapter(dataList, self);
					list.setAdapter(adapter);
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
