/*
 * Shows a paged list of messages fetched from the server: pulling to refresh reloads the first
 * page, and scrolling to the last row appends the next page. Both requests share
 * GlobalData.deanInformBeanList and GlobalData.deanInformPageNo, which keeps the list, the adapter
 * and the page counter in step. onCreate wires the views and tab listeners, starts the first
 * fetch, then builds the adapter. Because the fetch is asynchronous, its callback runs after the
 * adapter exists and replaces it. Tapping a row opens the detail screen with that message's id.
 */
package com.lorvatia.aiTonghui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeanInformActivity extends Activity {
	private ImageButton back_btn;
	private Activity self = this;

	
	private RelativeLayout tab1;

	private RelativeLayout tab3;
	private PullToRefreshListView list;
	private DeanInformAdapter adapter;
	/**
	 * Set while a load-more request is in flight, so repeated last-item events cannot start
	 * overlapping page requests; it is cleared in the success callback and in both failure
	 * callbacks.
	 */
	private boolean isLoading;
	
	/**
	 * @Fields returnClick : 点击返回按钮的方法
	 */
	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * @Fields tab1Click : 点击tab1的执行方法
	 */
	private View.OnClickListener tab1Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, SystemInformActivity.class);
			startActivity(intent);
			// Finishing after starting the other tab's screen swaps screens instead of stacking
			// them, so back does not return here.
			finish();
		}
	};

	/**
	 * @Fields tab3Click : 点击tab3的执行方法
	 */
	private View.OnClickListener tab3Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, SendInformActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deaninform);
		init();
		click();

		initList();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		tab1 = (RelativeLayout) findViewById(R.id.tab1);
		tab3 = (RelativeLayout) findViewById(R.id.tab3);
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		tab1.setOnClickListener(tab1Click);
		tab3.setOnClickListener(tab3Click);
	}

	private void initList() {

		list = (PullToRefreshListView) findViewById(R.id.list);

		// This first fetch is issued before the adapter below is created; that order works because
		// the response arrives later and its success handler builds its own adapter.
		getData();

		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE|
						DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull resets paging to page 1 and replaces the whole list rather than merging
				// into it.
				getData();

			}

		});

		// 滑到最后一项时加载下一页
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
				params.put("type", 2);
				// Asks for the page after the last one loaded, e.g. page 2 right after a refresh.
				params.put("pageNo", GlobalData.deanInformPageNo + 1);
				MyTools.log(params);
				client.post("http://203.0.113.10:8080/aitonghui/getSystemMessages.do", params,
						new JsonHttpResponseHandler() {

							@Override
							public void onStart() {
							}

							public void onFinish() {
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject json) {
								// Cleared before parsing, so an exception while parsing cannot
								// leave further loads blocked.
								isLoading = false;
								try {
									// 获得返回参数
									if (MyTools.checkReturnData(json, self)) {


										String data = json.getString("data");
										
										List<MessageBean> requestList = new Gson()
												.fromJson(data,
														new TypeToken<List<MessageBean>>() {
														}.getType());
										// The counter advances only when the page had rows; on an
										// empty page pageNo stays at 1 and the next scroll asks
										// for page 2 again.
										if (requestList.size() > 0) {
											GlobalData.deanInformPageNo++;
										}
										for (int i = 0; i < requestList.size(); i++) {
											// Appending to the shared list is enough because the
											// current adapter holds that same list, so
											// notifyDataSetChanged shows the new rows.
											GlobalData.deanInformBeanList.add(requestList.get(i));
										}
										adapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									MyTools.log("err");
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								isLoading = false;
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								isLoading = false;
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}
						});

			}
		});

		ListView actualListView = list.getRefreshableView();
		// 设置listview数据适配器
		adapter = new DeanInformAdapter(GlobalData.deanInformBeanList, self);
		actualListView.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one more than the bean index, so position 1 reads
				// element 0 of the shared list.
				MyTools.log(position - 1 + "");

				Intent intent = new Intent(self, DeanInformDetail.class);
				intent.putExtra("messageId", GlobalData.deanInformBeanList
						.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 获得数据
	 */
	private void getData() {
		// Every full fetch restarts paging at page 1, which load-more then builds on.
		GlobalData.deanInformPageNo = 1;
		final AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("type", 2);
		params.put("pageNo", GlobalData.deanInformPageNo);
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getSystemMessages.do", params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// The progress dialog belongs to this handler instance and is closed in
						// onFinish.
						dialog = new MyProgressBarDialog(self);
					}

					public void onFinish() {
						// onFinish runs after success and failure alike, so the dialog closes and
						// the pull indicator stops either way.
						if (dialog != null) {
							dialog.dismiss();
						}
						list.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							// 获得返回参数
							if (MyTools.checkReturnData(json, self)) {


								String data = json.getString("data");
								
								// The parsed list replaces the global one outright, so a new
								// adapter is set; the old adapter still points at the discarded
								// list.
								GlobalData.deanInformBeanList = new Gson()
										.fromJson(data,
												new TypeToken<List<MessageBean>>() {
												}.getType());

								adapter = new DeanInformAdapter(GlobalData.deanInformBeanList,
										self);
								list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Failures go to the shared failure handler and leave the current list as
						// it was.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});

	}
}
