/*
 * Shows a paged growth timeline for one child, chosen from the user's children list, which is
 * fetched again on every resume. getBabyList posts for the children: with none it offers to add
 * one; otherwise it sets how the title behaves and calls initList, which binds the pull-to-refresh
 * list and calls getData. getData reads the chosen child as JSON from the "data" preferences under
 * "footprintBaby". If no child is stored, it may instead start the selection screen with request
 * code 4, whose result comes back into getData. Paging appends to the shared bean, guarded by
 * pageNo and isLoading, and crop results end in a cover photo upload that reloads the list.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.babyshare.BabyShareActivity;
import com.lorvatia.aiTonghui.home.SchoolDetailActivity;
import com.lorvatia.aiTonghui.personal.AddBabyActivity;
import com.lorvatia.aiTonghui.personal.PersonalActivity;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.lorvatia.aiTonghui.tools.SysApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FootprintHomeActivity extends Activity {
	/**
	 * Lets the anonymous listeners and response handlers pass the activity as a Context and call
	 * its methods.
	 */
	private Activity self = this;
	private ImageButton back_btn;
	private TextView publish;
	private LinearLayout title_text_layout;
	private RelativeLayout tab_msg_btn, tab_share_btn, tab_my_btn;
	private TextView title_text;
	private PullToRefreshListView list;
	/**
	 * Holds the last cropped bitmap taken from the crop result in setPicToView.
	 */
	private Bitmap photo = null;
	private FootprintHomeAdapter adapter;
	/**
	 * Selected child; getData and every last-item callback re-read it from preferences, so a
	 * choice made on the selection screen takes effect on the next request.
	 */
	private SelectBBListBean babyBean = null;
	/**
	 * Timeline built from page 1 by getData. The paging handler adds later pages to this object's
	 * growths list and then calls notifyDataSetChanged on the adapter that was built from it.
	 */
	private FootprintBean bean;
	/**
	 * Last page loaded. Paging asks for pageNo + 1 and advances only on a non-empty reply; for
	 * example, after pages 1 and 2 it holds 2 and the next scroll asks for 3, and an empty page 3
	 * is asked for again.
	 */
	private int pageNo = 1;
	/**
	 * Set while a paging request is in flight so repeated last-item callbacks do not start
	 * overlapping fetches; both success and failure clear it.
	 */
	private boolean isLoading;
	/**
	 * Children from getBabyList. It starts empty so the size checks in getData work before the
	 * first reply, and it is passed to the selection screen as a Serializable extra.
	 */
	private List<SelectBBListBean> dataList = new ArrayList<SelectBBListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_footprint_homel);

		// click attaches listeners to the views that init looks up, so init must run first.
		init();
		click();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate means returning from AddBabyActivity or the
		// selection screen reloads the children and, through initList, the timeline.
		getBabyList();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		publish = (TextView) findViewById(R.id.publish);
		title_text_layout = (LinearLayout) findViewById(R.id.title_text_layout);

		tab_msg_btn = (RelativeLayout) findViewById(R.id.tab_msg_btn);
		tab_share_btn = (RelativeLayout) findViewById(R.id.tab_share_btn);
		tab_my_btn = (RelativeLayout) findViewById(R.id.tab_my_btn);

		title_text = (TextView) findViewById(R.id.title_text);
	}

	private void click() {
		title_text_layout.setOnClickListener(title_text_layoutClick);
		back_btn.setOnClickListener(returnClick);
		publish.setOnClickListener(publishClick);
		tab_msg_btn.setOnClickListener(tab_msg_btnClick);
		tab_share_btn.setOnClickListener(tab_share_btnClick);
		tab_my_btn.setOnClickListener(tab_my_btnClick);
	}

	/**
	 * Runs after every successful children fetch and every photo upload, each time re-registering
	 * the listeners on the same view and reloading page 1.
	 */
	private void initList() {
		list = (PullToRefreshListView) findViewById(R.id.list);
		getData();
		list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Abbreviated date and time of this pull, shown as the last-updated text in the
				// refresh header.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull always restarts at page 1, so getData replaces the timeline and drops any
				// appended pages.
				getData();
			}
		});

		list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override public void onLastItemVisible() {
				MyTools.log("加载");
				// With no stored child, nothing is requested and isLoading stays false.
				SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
				babyBean = new Gson().fromJson(sp.getString("footprintBaby", ""), SelectBBListBean.class);
				if(babyBean != null && !isLoading) {
					isLoading = true;
					title_text.setText(babyBean.getName());
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					params.put("babyId", babyBean.getId());
					// Requests the next page without moving pageNo yet; the success handler moves
					// it only if items arrive.
					params.put("pageNo", pageNo + 1);
					MyTools.log(params);
					client.post("http://203.0.113.10:8080/aitonghui/getGrowths.do", params,
						new JsonHttpResponseHandler() {

							public void onStart() {
							}

							public void onFinish() {
								// Ends the refresh indicator whether the request succeeded or
								// failed.
								list.onRefreshComplete();
							}

							@Override public void onSuccess(int statusCode, Header[] headers,
									JSONObject json) {
								isLoading = false;
								try {
									if (MyTools.checkReturnData(json, self)) {
										String data = json.getString("data");
										FootprintBean tempBean = new Gson().fromJson(data, FootprintBean.class);
										if(tempBean.getGrowths().size() > 0) pageNo = pageNo + 1;
										for(int i = 0; i < tempBean.getGrowths().size(); i++) {
											// Appends in place rather than replacing bean, so the
											// items already shown keep their positions.
											bean.getGrowths().add(tempBean.getGrowths().get(i));
										}
										adapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									MyTools.log("err");
									e.printStackTrace();
								}
							}

							@Override public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								isLoading = false;
								MyTools.checkOnFailure(statusCode, throwable, self);
							}

							@Override public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, JSONObject errorResponse) {
								isLoading = false;
								MyTools.checkOnFailure(statusCode, throwable, self);
							}
						});
				}
			}
		});

		ListView refreshableView = list.getRefreshableView();
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// GrowthsDetail
				MyTools.log("" + (position - 1));
				Intent intent = new Intent(self, FootprintDetailActivity.class);
				// Subtracts one from the clicked position to index growths, so position 1 opens
				// the first growth.
				intent.putExtra("growthId", bean.getGrowths().get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches page 1 of the user's children, showing a progress dialog from onStart until
	 * onFinish.
	 */
	private void getBabyList() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("pageNo", 1);
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getBabys.do", params,
			new JsonHttpResponseHandler() {
				private MyProgressBarDialog dialog;
				public void onStart() {
					dialog = new MyProgressBarDialog(self);
				}

				public void onFinish() {
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override public void onSuccess(int statusCode, Header[] headers,
						JSONObject json) {
					try {
						MyTools.log(json);
						if (MyTools.checkReturnData(json, self)) {
							String data = json.getString("data");
							// The type token keeps the element type, so the parsed items are
							// SelectBBListBean rather than generic maps.
							dataList = new Gson().fromJson(data, new TypeToken<List<SelectBBListBean>>(){}.getType());
							// With no children, the dialog's Ok button opens AddBabyActivity, and
							// onResume re-runs this fetch on return; Cancel closes this activity.
							if(dataList.size() == 0) {
								Dialog builder = new Dialog(self, R.style.Theme_dialog);
								LayoutInflater inflater = LayoutInflater.from(self);
								View diaView = inflater.inflate(R.layout.again_dialog, null);
								LayoutParams params = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT
								);
								builder.setContentView(diaView, params);
								
								TextView title = (TextView) diaView.findViewById(R.id.title);
								title.setText("您还没有宝宝，请先添加宝宝吧");
								Button cancel = (Button) diaView.findViewById(R.id.cancel);
								Button Ok = (Button) diaView.findViewById(R.id.ok);

								Ok.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(self, AddBabyActivity.class);
										startActivity(intent);
										builder.dismiss();
									}
								});
								cancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										builder.dismiss();
										self.finish();
									}
								});

								builder.show();
							} else {
								// With exactly one child, the title gets a listener that does
								// nothing, so the selection screen cannot be opened; with more,
								// the selecting listener is restored.
								if(dataList.size() == 1) {
									title_text_layout.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {

										}
									});
								} else {
									title_text_layout.setOnClickListener(title_text_layoutClick);
								}
								// Only a non-empty children list reaches the timeline.
								initList();
							}
						}
					} catch (Exception e) {
						MyTools.log("err");
						e.printStackTrace();
					}
				}

				@Override public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					MyTools.checkOnFailure(statusCode, throwable, self);
				}

				@Override public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					MyTools.checkOnFailure(statusCode, throwable, self);
				}
			});
	}

	/**
	 * Loads page 1 for the stored child, or first resolves a child by sending the user to the
	 * selection screen or by auto-selecting the only one.
	 */
	private void getData() {
		// Every full load restarts paging, so the next scroll asks for page 2.
		pageNo = 1;
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		babyBean = new Gson().fromJson(sp.getString("footprintBaby", ""), SelectBBListBean.class);
		System.out.println(babyBean);
		if(babyBean == null) {
			// Users with role "3" or "4", or with more than one child, must choose on the
			// selection screen; the early return skips the request, and result code 4 calls this
			// method again.
			if(GlobalData.userData.getRoleId().equals("3") ||
				GlobalData.userData.getRoleId().equals("4") || dataList.size() > 1) {
				Intent intent = new Intent(self, SelectBBListActivity.class);
				intent.putExtra("dataList", (Serializable) dataList);
				startActivityForResult(intent, 4);
				return;
			} else {
				if(dataList.size() == 1) {
					// A single child is chosen without asking and stored, so later getData and
					// paging calls find it in preferences.
					babyBean = dataList.get(0);
					getSharedPreferences("data", MODE_PRIVATE).edit().putString("footprintBaby", new Gson().toJson(babyBean)).commit();
				}
			}
		}
		title_text.setText(babyBean.getName());

		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("babyId", babyBean.getId());
		params.put("pageNo", pageNo);
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getGrowths.do", params,
			new JsonHttpResponseHandler() {

				public void onStart() {
				}

				public void onFinish() {
					list.onRefreshComplete();
				}

				@Override public void onSuccess(int statusCode, Header[] headers,
						JSONObject json) {
					try {
						if (MyTools.checkReturnData(json, self)) {
							String data = json.getString("data");
							// Replaces bean and sets a fresh adapter, discarding any pages
							// appended earlier.
							bean = new Gson().fromJson(data, FootprintBean.class);
							adapter = new FootprintHomeAdapter(bean, self);
							list.setAdapter(adapter);
						}
					} catch (Exception e) {
						MyTools.log("err");
						e.printStackTrace();
					}
				}

				@Override public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					MyTools.checkOnFailure(statusCode, throwable, self);
				}

				@Override public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					MyTools.checkOnFailure(statusCode, throwable, self);
				}
			});
	}

	/**
	 * Opens the selection screen with the current children; the result comes back as request code
	 * 4.
	 */
	private OnClickListener title_text_layoutClick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(self, SelectBBListActivity.class);
			intent.putExtra("dataList", (Serializable) dataList);
			startActivityForResult(intent, 4);
		}
	};

	private OnClickListener publishClick = new OnClickListener() {
		public void onClick(View v) {
			// Publishing needs a selected child, so taps before one is known do nothing.
			if(babyBean != null){
				Intent intent = new Intent(self, FootprintPublishedActivity.class);
				intent.putExtra("babyId", babyBean.getId());
				startActivity(intent);
			}
		}
	};

	private OnClickListener returnClick = new OnClickListener() {
		public void onClick(View v) {
			self.finish();
		}
	};

	private OnClickListener tab_msg_btnClick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(self, SchoolDetailActivity.class);
			startActivity(intent);
		}
	};
	private OnClickListener tab_share_btnClick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(self, BabyShareActivity.class);
			startActivity(intent);
		}
	};
	private OnClickListener tab_my_btnClick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(self, PersonalActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Code 1 crops an image picked by Uri, code 2 crops the fixed camera file on external storage,
	 * code 3 uploads the crop result, and code 4 follows the child selection.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 1:
				if(data != null) startPhotoZoom(data.getData());
				break;
			case 2:
				File temp = new File(Environment.getExternalStorageDirectory() + "/aitonghui_footprintTitle.jpg");
				if(temp.exists()) startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:
				if(data != null) setPicToView(data);
				break;
			case 4:
				// leaving the choice without a baby chosen leaves the timeline, which needs one
				if(getSharedPreferences("data", MODE_PRIVATE).contains("footprintBaby")) getData();
				else finish();
				break;
		}
	}

	/**
	 * Asks a crop activity for a 2:1 area scaled to 400 by 200. With return-data set, the bitmap
	 * comes back in the result extras under "data", handled as request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	/**
	 * Compresses the cropped bitmap to JPEG at quality 100 and posts it with the child's id.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if(extras != null) {
			photo = extras.getParcelable("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
			RequestParams params = HttpUtils.getParams();
			params.put("babyId", babyBean.getId());
			try {
				// ISO-8859-1 maps each byte to exactly one char, so every byte value of the JPEG
				// survives the conversion to a String parameter.
				params.put("photo", new String(baos.toByteArray(), "ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MyTools.log(params);
			client.post("http://203.0.113.10:8080/aitonghui/updateGrowthPhoto.do", params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					public void onStart() {
						dialog = new MyProgressBarDialog(self);
					}

					public void onFinish() {
						if (dialog != null) {
							dialog.dismiss();
						}

						// Also ends the list's refresh indicator once the upload finishes.
						list.onRefreshComplete();
					}

					@Override public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							if (MyTools.checkReturnData(json, self)) {
								// After a successful upload, page 1 is reloaded and the temporary
								// camera file used by request code 2 is deleted.
								initList();
								File temp = new File(Environment.getExternalStorageDirectory() + "/aitonghui_footprintTitle.jpg");
								temp.delete();
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
		}
	}
}
