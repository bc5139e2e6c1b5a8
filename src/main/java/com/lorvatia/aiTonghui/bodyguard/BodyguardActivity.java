/*
 * Shows a paged list of guardian records fetched from the server, with pull-to-refresh and
 * load-more on scroll. getData requests page 1 and replaces both the list and its adapter;
 * pull-to-refresh calls it again. Reaching the last item requests pageNo + 1 and appends the
 * results to the same dataList. pageNo, dataList, adapter and isLoading are shared by these
 * response handlers, which run later on the thread that posted the requests.
 */
package com.lorvatia.aiTonghui.bodyguard;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvatia.aiTonghui.R;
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

public class BodyguardActivity extends Activity {

	/**
	 * Kept so the anonymous listeners and response handlers can pass the activity, since inside
	 * them "this" is the inner object.
	 */
	private Activity self = this;
	private ImageButton back_btn;
	private PullToRefreshListView list;
	/**
	 * Same list object the adapter reads; getData swaps in a new list, while load-more appends to
	 * whichever list is current.
	 */
	private List<BodyguardBean> dataList = new ArrayList<BodyguardBean>();// 存放守护记录
	private BodyguardAdapter adapter;
	/**
	 * Number of the last page loaded; reset to 1 by getData and raised only after a non-empty
	 * extra page arrives.
	 */
	private int pageNo = 1;// 页码
	/**
	 * Blocks repeated last-item callbacks from starting a second load-more request while one is
	 * still pending.
	 */
	private boolean isLoading;
	private boolean isExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把该activity加入list中
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_bodyguard);

		initView();
		initClick();
		initList();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initList() {
		list = (PullToRefreshListView) findViewById(R.id.list);
		// The first request starts before the adapter is created below; its callbacks arrive after
		// this method returns, so adapter is set by then.
		getData();

		// Set a listener to be invoked when the list should be refreshed.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A refresh goes back to page 1, dropping any pages appended by load-more.
				getData();
			}
		});

		// 上拉加载更多
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The last-item callback can fire again while the list stays scrolled to the
				// bottom, so a pending request ends it here.
				if (isLoading) {
					return;
				}
				isLoading = true;
				AsyncHttpClient asyncHttpClient = HttpUtils
						.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				// Requests the page after the last one loaded, e.g. pageNo 2 asks for 3; pageNo
				// itself changes only once that page arrives.
				params.put("pageNo", pageNo + 1);
				MyTools.log(params);
				asyncHttpClient.post("http://203.0.113.10:8080/aitonghui/getGuardians.do", params,
						new JsonHttpResponseHandler() {
							// 开始请求时
							@Override
							public void onStart() {
							}

							public void onFinish() {
							}

							// 请求返回成功
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject json) {
								// Cleared before parsing, so a malformed response still allows the
								// next scroll to try again.
								isLoading = false;
								try {
									if (MyTools.checkReturnData(json, self)) {
										String data = json.getString("data");
										Gson gson = new Gson();
										List<BodyguardBean> requestList = gson
												.fromJson(
														data,
														new TypeToken<List<BodyguardBean>>() {
														}.getType());
										// An empty page leaves pageNo unchanged, so the next
										// scroll to the bottom asks for the same page again.
										if (requestList.size() > 0) {
											pageNo++;
										}
										for (int i = 0; i < requestList.size(); i++) {
											dataList.add(requestList.get(i));
										}
										// A plain notify is enough because the adapter holds this
										// same dataList reference.
										adapter.notifyDataSetChanged();
									}

								} catch (Exception e) {
									MyTools.log("err");
									e.printStackTrace();
								}
							}

							// 请求失败
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// Cleared on failure too; otherwise load-more would stay blocked
								// for the life of the activity.
								isLoading = false;
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}

							// 返回的第二种失败方法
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

		// The wrapper holds an inner ListView, and that inner view receives the adapter.
		ListView actualListView = list.getRefreshableView();
		// 为ListView设置Adapter

		adapter = new BodyguardAdapter(dataList, self);

		actualListView.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position is shifted down by one before logging, to account for one row ahead of
				// the data.
				MyTools.log(position - 1 + "");
			}
		});

	}

	// 获取列表数据
	private void getData() {
		// Reset so that a later load-more continues from page 2.
		pageNo = 1;
		AsyncHttpClient asyncHttpClient = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("pageNo", pageNo);
		MyTools.log(params);
		asyncHttpClient.post("http://203.0.113.10:8080/aitonghui/getGuardians.do", params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					// 开始请求时
					@Override
					public void onStart() {
						// Created in onStart and dismissed in onFinish, which follows both success
						// and failure; the null check covers a finish without a start.
						dialog = new MyProgressBarDialog(self);
					}

					public void onFinish() {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Stops the pull-to-refresh indicator whatever the outcome.
						list.onRefreshComplete();
					}

					// 请求返回成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								Gson gson = new Gson();
								// Replaces the list rather than clearing it; the new adapter below
								// is built on this list, so later appends and notifications reach
								// it.
								dataList = gson.fromJson(data,
										new TypeToken<List<BodyguardBean>>() {
										}.getType());
								adapter = new BodyguardAdapter(dataList, self);
								list.setAdapter(adapter);
							}

						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					// 请求失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure the rows already shown are kept unchanged.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					// 返回的第二种失败方法
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

				});

	}
}
