/*
 * Shows the list of notes ("寄语") for the baby stored under "footprintBaby" in the "data"
 * preferences. The two tab buttons leave for the other message screens. Each onResume fetches the
 * baby list: with none it offers to add a baby, with exactly one it stores that baby and disables
 * the title picker, and with several it keeps the picker active; both non-empty cases then call
 * initList. getData reloads page one into GlobalData.sendBeanList, while reaching the last row
 * appends the next page to that same list. GlobalData.sendInformPageNo and isLoading coordinate
 * the two requests.
 */
package com.lorvatia.aiTonghui.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.footprint.SelectBBListActivity;
import com.lorvatia.aiTonghui.footprint.SelectBBListBean;
import com.lorvatia.aiTonghui.personal.AddBabyActivity;
import com.lorvatia.aiTonghui.personal.SendWordBean;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 寄语消息页面
 */
public class SendInformActivity extends Activity {
	/**
	 * Lets the anonymous listeners and handlers reach the activity, where `this` would mean the
	 * listener itself.
	 */
	private Activity self = this;

	private ImageButton back_btn;
	private RelativeLayout tab1;
	private RelativeLayout tab2;
	private TextView title_text;
	private LinearLayout title_text_layout;

	private PullToRefreshListView list;
	private SendInformAdapter adapter;
	/**
	 * Blocks overlapping load-more requests; it is set before the post and cleared on success or
	 * on either failure callback.
	 */
	private boolean isLoading;

	/**
	 * Baby list from the last successful getBabys response; each response replaces the instance.
	 * The title click passes it to the picker through a Serializable cast.
	 */
	private List<SelectBBListBean> dataList = new ArrayList<SelectBBListBean>();

	/**
	 * Only binds views and listeners; loading waits for onResume, which always follows onCreate
	 * and calls getBabyList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendinform);
		init();
		click();

	}

	/**
	 * 获取宝宝列表
	 */
	private void getBabyList() {
		// Runs on every resume, so coming back from AddBabyActivity or the picker re-checks the
		// baby count and rebuilds the list; only page 1 of babies is requested.
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("pageNo", 1);
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getBabys.do", params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// The progress dialog opens on start and closes in onFinish, which covers
						// success and both failure paths.
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						if (dialog != null)
							dialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							MyTools.log(json);
							// The "data" field is parsed only when MyTools.checkReturnData accepts
							// the response; otherwise nothing on screen changes.
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								dataList = new Gson()
										.fromJson(
												data,
												new TypeToken<List<SelectBBListBean>>() {
												}.getType());
								// With no babies, a dialog asks the user to add one: OK opens
								// AddBabyActivity, and the next resume re-runs this request.
								// Cancel also closes this screen. initList is not called here, so
								// no note list is loaded.
								if (dataList.size() == 0) {
									final Dialog builder = new Dialog(self,
											R.style.Theme_dialog);// 实例化Dialog
									View diaView = LayoutInflater
											.from(self)
											.inflate(R.layout.again_dialog, null);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									builder.setContentView(diaView, params);
									TextView title = (TextView) diaView
											.findViewById(R.id.title);
									title.setText("您还没有宝宝，请先添加宝宝吧");
									Button cancel = (Button) diaView
											.findViewById(R.id.cancel);
									Button Ok = (Button) diaView
											.findViewById(R.id.ok);
									Ok.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(self,
													AddBabyActivity.class);
											startActivity(intent);
											builder.dismiss();
										}
									});
									cancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											builder.dismiss();
											self.finish();
										}
									});
									builder.show();
								} else {
									// 只有一个宝宝时不需要切换
									if (dataList.size() == 1) {
										// Saves the only baby as JSON under the key that getData
										// and the load-more listener read. commit writes
										// synchronously, so the value is in place before initList
										// calls getData just below.
										getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("footprintBaby", new Gson().toJson(dataList.get(0))).commit();
										// A no-op listener replaces the picker, since one baby
										// leaves nothing to switch to.
										title_text_layout
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {

													}
												});
									} else {
										// Re-attaches every listener, including the title picker,
										// which an earlier one-baby response may have replaced.
										// The selected baby is whatever was stored before; if none
										// is stored, getData only ends the refresh.
										click();
									}
									// Runs on each successful non-empty response, so each resume
									// re-registers the list listeners, builds a new adapter and
									// reloads page 1.
									initList();
								}

							}
						} catch (Exception e) {
							// Parse errors are logged and swallowed, and the screen keeps its
							// previous state.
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

	@Override
	protected void onResume() {
		super.onResume();
		getBabyList();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		tab1 = (RelativeLayout) findViewById(R.id.tab1);
		tab2 = (RelativeLayout) findViewById(R.id.tab2);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text_layout = (LinearLayout) findViewById(R.id.title_text_layout);
	}

	/**
	 * 初始化控件点击事件
	 */
	private void click() {
		// Also called again from the baby-list response when there are several babies; it
		// overwrites any earlier title listener.
		back_btn.setOnClickListener(returnClick);
		tab1.setOnClickListener(tab1Click);
		tab2.setOnClickListener(tab2Click);
		title_text_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, SelectBBListActivity.class);
				intent.putExtra("dataList", (Serializable) dataList);
				startActivity(intent);
			}
		});
	}

	private View.OnClickListener returnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener tab1Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab opens a sibling message screen and finishes this one, so Back does not
			// return here.
			Intent intent = new Intent(self, SystemInformActivity.class);
			startActivity(intent);
			finish();
		}
	};
	private View.OnClickListener tab2Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, DeanInformActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * 初始化列表
	 */
	private void initList() {
		// Requires a stored baby for any data to load; getData handles the case where none is
		// stored.
		list = (PullToRefreshListView) findViewById(R.id.list);
		// 加载第一页数据
		getData();
		// 下拉刷新
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// The label shows the abbreviated date and time of this pull in the device locale.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull-down always restarts from page 1 and replaces the whole list.
				getData();
			}
		});
		// 上拉加载更多
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onLastItemVisible() {
				MyTools.log("加载");
				SharedPreferences sp = getSharedPreferences("data",
						Context.MODE_PRIVATE);
				// Gson returns null for the empty default string, so with no stored baby the
				// scroll event is ignored.
				SelectBBListBean babyBean = new Gson().fromJson(
						sp.getString("footprintBaby", ""),
						SelectBBListBean.class);
				if (babyBean != null) {
					// Checked after the baby lookup, so the flag is only set when a request is
					// actually sent.
					if (isLoading) {
						return;
					}
					isLoading = true;
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					// Asks for the page after the last one loaded: after getData sets 1, the first
					// scroll requests 2. The counter only advances when a page returns items, so
					// an empty page makes the next scroll request the same page again.
					params.put("pageNo", GlobalData.sendInformPageNo + 1);
					params.put("babyId", babyBean.getId());
					MyTools.log(params);
					client.post("http://203.0.113.10:8080/aitonghui/getRecipes.do", params,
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
									// Cleared before parsing, so a parse exception cannot leave
									// loading stuck at true.
									isLoading = false;
									try {
										if (MyTools.checkReturnData(json, self)) {
											String data = json.getString("data");
											List<SendWordBean> requestList = new Gson()
													.fromJson(
															data,
															new TypeToken<List<SendWordBean>>() {
															}.getType());
											if (requestList.size() > 0) {
												GlobalData.sendInformPageNo++;
											}
											for (int i = 0; i < requestList
													.size(); i++) {
												// Appends to the shared list that the adapter holds
												// by reference. notifyDataSetChanged only shows the
												// new rows while the adapter's list is still
												// GlobalData.sendBeanList; getData keeps this true
												// by creating a new adapter each time it replaces
												// the list.
												GlobalData.sendBeanList
														.add(requestList.get(i));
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
										Header[] headers,
										String responseString, Throwable throwable) {
									isLoading = false;
									MyTools.checkOnFailure(statusCode,
											throwable, self);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									isLoading = false;
									MyTools.checkOnFailure(statusCode,
											throwable, self);
								}
							});
				}

			}
		});
		// 设置ListView的适配器
		ListView actualListView = list.getRefreshableView();
		adapter = new SendInformAdapter(GlobalData.sendBeanList, self);
		actualListView.setAdapter(adapter);
		// 设置点击事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions run one ahead of sendBeanList because the pull-to-refresh list counts
				// a header row, so position 1 maps to index 0.
				MyTools.log((position - 1) + "");
				Intent intent = new Intent(self, SendWordActivity.class);
				intent.putExtra("recipeId",
						GlobalData.sendBeanList.get(position - 1).getId());
				startActivity(intent);
			}
		});

	}

	/**
	 * 获取数据
	 */
	@SuppressWarnings("unchecked")
	private void getData() {
		// 读取当前选中的宝宝
		SharedPreferences sp = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Reads the currently selected baby; a missing key gives "" and Gson turns that into null.
		SelectBBListBean babyBean = new Gson().fromJson(
				sp.getString("footprintBaby", ""), SelectBBListBean.class);
		// With no baby, only the pull indicator is stopped; the title and list are left unchanged.
		if (babyBean == null) {
			list.onRefreshComplete();
		} else {
			title_text.setText(babyBean.getName());
			// Resets paging so the next load-more asks for page 2.
			GlobalData.sendInformPageNo = 1;
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
			RequestParams params = HttpUtils.getParams();
			params.put("pageNo", GlobalData.sendInformPageNo);
			params.put("babyId", babyBean.getId());
			MyTools.log(params);
			client.post("http://203.0.113.10:8080/aitonghui/getRecipes.do", params,
					new JsonHttpResponseHandler() {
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
							// Ending the refresh in onFinish stops the pull indicator after
							// success and after failure.
							list.onRefreshComplete();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject json) {
							try {
								if (MyTools.checkReturnData(json, self)) {
									String data = json.getString("data");
									// Replaces the shared list with a fresh page one. A new
									// adapter is bound to the new list so that later load-more
									// appends reach the visible adapter.
									GlobalData.sendBeanList = new Gson()
											.fromJson(
													data,
													new TypeToken<List<SendWordBean>>() {
													}.getType());
									adapter = new SendInformAdapter(
											GlobalData.sendBeanList, self);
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
}
