/*
 * Shows the system-message list (request type 1) as a pull-to-refresh list with paging, and lets
 * the user switch tabs or open one message. getData loads page 1, replaces
 * GlobalData.systemMessBeanList and builds a new adapter around it. Reaching the last row fetches
 * page GlobalData.systemMessPageNo + 1 and appends it to that same shared list, so
 * notifyDataSetChanged is enough to show the new rows. The page number and the list live in
 * GlobalData, not in the activity, and isLoading keeps at most one next-page request pending.
 * Tapping a row passes that message's id to SystemInformDetail.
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
import com.lorvatia.aiTonghui.tools.SysApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 处理系统发送的信息
 * 
 */
public class SystemInformActivity extends Activity {
	/**
	 * Holds the activity for use inside anonymous listeners and response handlers, where this
	 * refers to the inner object.
	 */
	private Activity self = this;

	private ImageButton back_btn;// 返回按钮

	private RelativeLayout tab2,tab3;
	
	private PullToRefreshListView list;// 分页消息列表
	private SystemInformAdapter adapter;// 消息列表数据适配器
	/**
	 * True while a next-page request is pending. It is set before the post and cleared on success
	 * and on both failure callbacks, so a failed request does not block later scrolling.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_sysinform);

		// init must run before click, because click attaches listeners to the views that init
		// looks up; initList then starts the first load.
		init();
		click();
		initList();

	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);

		tab2 = (RelativeLayout) findViewById(R.id.tab2);
		tab3 = (RelativeLayout) findViewById(R.id.tab3);
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		
		tab2.setOnClickListener(tab2Click);
		tab3.setOnClickListener(tab3Click);
	}

	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener tab2Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switching tab starts the other screen and finishes this one, so pressing back there
			// does not return here.
			Intent intent = new Intent(self, DeanInformActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	private View.OnClickListener tab3Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, SendInformActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private void initList() {
		list = (PullToRefreshListView) this.findViewById(R.id.list);

		// The first page is requested before the adapter below exists; the request is
		// asynchronous, so its success handler runs later and installs its own adapter.
		getData();

		// 下拉刷新
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// Pulling down always restarts from page 1 through getData, which resets the page
			// counter and replaces the list rather than appending to it.
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds the last-updated label from the current moment, with date, time and
				// abbreviated names.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 更新下刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 加载数据
				getData();
			}
		});
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Returns early while a request is pending, so repeated triggers do not request
				// the same page twice.
				if (isLoading) {
					return;
				}
				isLoading = true;
				// 加载下一页数据
				MyTools.log("加载");
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				params.put("type", 1);
				// Asks for the page after the last one loaded; the counter itself only advances
				// once that page comes back non-empty.
				params.put("pageNo", GlobalData.systemMessPageNo + 1);
				MyTools.log(params);

				client.post("http://203.0.113.10:8080/aitonghui/getSystemMessages.do", params,
						new JsonHttpResponseHandler() {

							private MyProgressBarDialog dialog;

							@Override
							public void onStart() {
							}

							@Override
							public void onFinish() {
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject json) {
								// The flag is cleared before parsing, so a parse exception caught
								// below still lets a later scroll retry.
								isLoading = false;
								try {
									if (MyTools.checkReturnData(json, self)) {
										// 返回结果为正确
										String data = json.getString("data");

										// 解析成java对象
										Gson gson = new Gson();
										// The data field is parsed as a JSON array of MessageBean;
										// the TypeToken supplies the generic List type Gson needs.
										// Example: with page 1 loaded, this requests page 2. If
										// page 2 has rows, the counter becomes 2 and the next
										// scroll asks for page 3. If it has none, the counter
										// stays 1 and the next scroll asks for page 2 again.
										List<MessageBean> requestList = gson
												.fromJson(
														data,
														new TypeToken<List<MessageBean>>() {
														}.getType());

										// 如果查询结果为空，不更新页面页码
										if (requestList.size() > 0)
											GlobalData.systemMessPageNo++;
										
										// Rows are appended to GlobalData.systemMessBeanList, the
										// same list object the current adapter holds, which is why
										// notifyDataSetChanged alone shows them.
										for (int i = 0; i < requestList.size(); i++) 
											GlobalData.systemMessBeanList.add(requestList.get(i));
										adapter.notifyDataSetChanged();

									}
								} catch (Exception e) {
									// Any failure while checking or parsing is only logged, and
									// the list stays as it was.
									MyTools.log("err");
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								isLoading = false;
								// Both failure overloads (plain-text body and JSON body) reset the
								// flag and pass the status and error to MyTools.checkOnFailure.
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
		// The adapter goes on the inner ListView that PullToRefreshListView wraps.
		ListView actualListView = list.getRefreshableView();
		
		// 实例化数据适配器
		adapter = new SystemInformAdapter(GlobalData.systemMessBeanList, self);
		actualListView.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The reported position is shifted by one before indexing: a tap reported at
				// position 1 opens element 0 of the shared list.
				MyTools.log(position - 1 + "");
				Intent intent = new Intent(self, SystemInformDetail.class);
				intent.putExtra("messageId", GlobalData.systemMessBeanList.get(position - 1).getId());
				startActivity(intent);
			}
		});
		

	}

	/**
	 * 获取数据，第一页
	 */
	private void getData() {
		// 设置当前查询页码为第一页
		GlobalData.systemMessPageNo  = 1;
		
		// The page counter was just reset to 1, so the first next-page scroll after this asks for
		// page 2.
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("type", 1);
		params.put("pageNo", GlobalData.systemMessPageNo);
		MyTools.log(params);
		
		client.post("http://203.0.113.10:8080/aitonghui/getSystemMessages.do", params,
				new JsonHttpResponseHandler() {

					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// A progress dialog is created when the request starts and dismissed in
						// onFinish, which follows both success and failure; onRefreshComplete
						// there also ends the pull-down refresh animation.
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						if (dialog != null)
							dialog.dismiss();
						list.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {
								// 返回结果为正确
								String data = json.getString("data");

								// 解析成java对象
								Gson gson = new Gson();
								// The downloaded page replaces the shared list instead of being
								// appended to it, so a refresh drops any pages loaded earlier. A
								// new adapter is built because the old one still holds the
								// previous list object.
								GlobalData.systemMessBeanList = gson.fromJson(data,
										new TypeToken<List<MessageBean>>() {
										}.getType());

								adapter = new SystemInformAdapter(
										GlobalData.systemMessBeanList, self);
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
