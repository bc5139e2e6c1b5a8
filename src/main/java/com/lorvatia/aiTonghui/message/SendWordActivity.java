/*
 * Shows one read-only SendWordBean record, fetched by the recipeId intent extra, and lets the
 * viewer post comments or replies to it. onCreate binds the views in init, wires the back and send
 * buttons in click, then calls getData. The success handler of getData parses the JSON into bean
 * and beanContents, fills the jiyu and kits texts, builds the rating rows once, sizes the photo
 * grid and attaches the comment list. Tapping a comment sets commentId, and the send button uses
 * it to post either a top-level comment or a reply; both paths call getData again on success to
 * refresh the screen.
 */
package com.lorvatia.aiTonghui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.home.SchoolBigImageActivity;
import com.lorvatia.aiTonghui.personal.SendWordBean;
import com.lorvatia.aiTonghui.tools.DensityUtil;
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
 * 查看家校通讯的内容
 * 
 */
public class SendWordActivity extends Activity {

	/**
	 * Alias for the activity, used inside anonymous handlers where this would mean the handler
	 * object.
	 */
	private Activity self = this;

	private ImageButton back_btn;
	private GridView noScrollgridview;// 图片列表
	private ListView list;
	/**
	 * Rating titles. The list is empty until the first successful load and then holds eleven
	 * labels, so its emptiness also serves as the first-load flag checked in getData.
	 */
	private List<String> strings = new ArrayList<String>();
	/**
	 * Grows by one empty Content per title in initRadioLayout.
	 */
	private List<SendWordBean.Content> contentList = new ArrayList<>();

	private LinearLayout radio_layout;
	private TextView jiyu_text, kits_text;
	private Button send;
	private EditText comment_et;

	private SendWordBean bean;
	/**
	 * Per-item ratings parsed from bean's content string. They are read by index in step with
	 * strings, so entry i belongs to title i.
	 */
	private List<SendWordBean.Content> beanContents;
	private SendWordPraisesAdapter commentAdapter;
	/**
	 * Updated from each getRecipe response and kept as it was when the key is absent. The value
	 * "0" stops comment rows from being picked as reply targets.
	 */
	private String isPublisher = "";
	/**
	 * Id of the comment being replied to; empty means the next send posts a top-level comment.
	 * Tapping a comment row sets it, and a successful reply clears it.
	 */
	private String commentId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_send_word);
		init();
		click();
		// getData must come after init, because its success handler writes straight into the bound
		// views.
		getData();
	}

	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("recipeId", getIntent().getStringExtra("recipeId"));
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getRecipe.do", params,
				new JsonHttpResponseHandler() {

					// One dialog per request: it is created in onStart and dismissed in onFinish,
					// which runs after either success or failure. The null check covers a dialog
					// that was never created.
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
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Read before checkReturnData, so the publisher flag updates even when
							// that check rejects the data; optString falls back to the previous
							// value when the key is missing.
							isPublisher = response.optString("isPublisher", isPublisher);
							if (MyTools.checkReturnData(response, self)) {
								String data = response.getString("data");
								bean = new Gson().fromJson(data,
										SendWordBean.class);
								// bean's content field is itself a JSON array string, hence this
								// second Gson pass, with a TypeToken to keep the list's element
								// type.
								beanContents = new Gson().fromJson(
										bean.getContent(),
										new TypeToken<List<SendWordBean.Content>>() {
										}.getType());
								jiyu_text.setText(bean.getJiyu());
								kits_text.setText(bean.getKits());

								// 评分项只在首次加载时生成，避免刷新后重复添加
								if (strings.isEmpty()) {
									// setTitleString must run before initRadioLayout, which loops
									// over strings. initRadio reads beanContents at the same
									// index, so content needs at least eleven entries; otherwise
									// the exception lands in the catch below and the photo grid
									// and comments are not set up.
									setTitleString();
									initRadioLayout();
								}
								// Grid size follows the photo count: one row per three photos at
								// 110dp a row, and for up to three photos the width shrinks to
								// 110dp per column. Example: 5 photos fall in the <=6 branch,
								// giving three columns, 220dp tall, full width. More than nine
								// photos matches no branch and leaves the params as they were.
								int bannerDataSize = bean.getPhotos().size();
								LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) noScrollgridview
										.getLayoutParams();

								if (bannerDataSize == 0) {
									// 没有
									noScrollgridview.setVisibility(View.GONE);
								} else if (bannerDataSize == 1) {
									// 一行一列
									noScrollgridview.setVisibility(View.VISIBLE);
									noScrollgridview.setNumColumns(1);
									linearParams.height = DensityUtil
											.dip2px(self, 110);
									linearParams.width = DensityUtil.dip2px(
											self, 110);
								} else if (bannerDataSize == 2) {
									// 一行二列
									noScrollgridview.setVisibility(View.VISIBLE);
									noScrollgridview.setNumColumns(2);
									linearParams.height = DensityUtil
											.dip2px(self, 110);
									linearParams.width = DensityUtil.dip2px(
											self, 220);
								} else if (bannerDataSize == 3) {
									// 一行三列
									noScrollgridview.setVisibility(View.VISIBLE);
									noScrollgridview.setNumColumns(3);
									linearParams.height = DensityUtil
											.dip2px(self, 110);
									linearParams.width = DensityUtil.dip2px(
											self, 330);
								} else if (bannerDataSize <= 6) {
									// 二行三列
									noScrollgridview.setVisibility(View.VISIBLE);
									noScrollgridview.setNumColumns(3);
									linearParams.height = DensityUtil
											.dip2px(self, 220);
									linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
								} else if (bannerDataSize <= 9) {
									// 三行三列
									noScrollgridview.setVisibility(View.VISIBLE);
									noScrollgridview.setNumColumns(3);
									linearParams.height = DensityUtil
											.dip2px(self, 330);
									linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
								}

								// Reapplied so the edited height and width take effect.
								noScrollgridview.setLayoutParams(linearParams);

								noScrollgridview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												MyTools.log("" + position);
												Intent intent = new Intent(
														self,
														SchoolBigImageActivity.class);
												intent.putExtra(
														"list",
														(Serializable) bean
																.getPhotos());
												// The viewer receives the whole photo list plus the
												// tapped index, so it can open at that photo.
												intent.putExtra("ID", position);
												self.startActivity(intent);
											}
										});

								// The image adapter is attached only when there are photos; with
								// none, the grid is already hidden.
								if (bean != null && bean.getPhotos().size() > 0) {
									SendWordListImageAdapter adapter = new SendWordListImageAdapter(
											self, bean.getPhotos());
									noScrollgridview.setAdapter(adapter);
								}
								// A new comment adapter is built on every load, so a refresh after
								// posting shows the fresh bean's comments.
								commentAdapter = new SendWordPraisesAdapter(
										bean, self);
								list.setAdapter(commentAdapter);
								MyTools.setListViewHeight(list);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Row positions index bean.getComments() directly because
										// the comment adapter's rows are that same list. Tapping a
										// row makes it the reply target and shows its author as
										// the input hint.
										if (!isPublisher.equals("0")) {
											commentId = bean.getComments()
													.get(position).getId();
											comment_et
													.setHint(bean.getComments()
															.get(position)
															.getUser());
										}
									}
								});
							}
						} catch (Exception e) {
							// Any parse or UI error ends processing here: fields already set stay,
							// and the later steps are skipped.
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both failure overloads, for plain-text and JSON error bodies, go to the
						// same handling.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
	}

	/**
	 * Adds one empty Content to contentList and one rating row to radio_layout per title, in title
	 * order.
	 */
	private void initRadioLayout() {
		for (int i = 0; i < strings.size(); i++) {
			contentList.add(new SendWordBean.Content());
			initRadio(i, radio_layout, strings.get(i));
		}
	}

	/**
	 * Inflates a read-only rating row: the title, four disabled radio buttons and a disabled note
	 * field. The item's value picks the checked button, with "1" to "4" mapping to radio_1 to
	 * radio_4. Any other value leaves none checked, and a null value makes the string switch
	 * throw.
	 */
	private void initRadio(int i, LinearLayout radio_layout, String string) {
		View linearLayout = LayoutInflater.from(self).inflate(
				R.layout.activity_send_word_radio_item, null);
		TextView title_text = (TextView) linearLayout
				.findViewById(R.id.title_text);
		title_text.setText(string);
		RadioGroup main_radio = (RadioGroup) linearLayout
				.findViewById(R.id.main_radio);
		RadioButton rb1 = (RadioButton) linearLayout.findViewById(R.id.radio_1);
		RadioButton rb2 = (RadioButton) linearLayout.findViewById(R.id.radio_2);
		RadioButton rb3 = (RadioButton) linearLayout.findViewById(R.id.radio_3);
		RadioButton rb4 = (RadioButton) linearLayout.findViewById(R.id.radio_4);
		rb1.setEnabled(false);
		rb2.setEnabled(false);
		rb3.setEnabled(false);
		rb4.setEnabled(false);
		switch (beanContents.get(i).getValue()) {
		case "1":
			rb1.setChecked(true);
			break;
		case "2":
			rb2.setChecked(true);
			break;
		case "3":
			rb3.setChecked(true);
			break;
		case "4":
			rb4.setChecked(true);
			break;
		}
		EditText et_text = (EditText) linearLayout.findViewById(R.id.et_text);
		et_text.setEnabled(false);
		et_text.setText(beanContents.get(i).getNote());
		// Rows are appended, so their order on screen matches the order of strings.
		radio_layout.addView(linearLayout);

	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		radio_layout = (LinearLayout) findViewById(R.id.radio_layout);
		jiyu_text = (TextView) findViewById(R.id.jiyu_text);
		kits_text = (TextView) findViewById(R.id.kits_text);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		list = (ListView) findViewById(R.id.list);

		comment_et = (EditText) findViewById(R.id.comment_et);
		send = (Button) findViewById(R.id.send);
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing can be sent until a load has succeeded and set bean.
				if (bean == null) {
					return;
				}
				// commentId decides the target. When it is empty, the comment goes to the record
				// itself with bean's id and type 3; otherwise it goes as a reply to the selected
				// comment.
				if (commentId.equals("")) {
					String contentString = comment_et.getText().toString();
					// Empty input is refused with a toast before any request is made.
					if (MyTools.isnull(contentString)) {
						Toast.makeText(self, "请填写评论内容", Toast.LENGTH_SHORT)
								.show();
					} else {
						AsyncHttpClient client = HttpUtils
								.getAsyncHttpClient();
						RequestParams params = HttpUtils.getParams();
						params.put("id", bean.getId());
						params.put("content", contentString);
						params.put("type", 3);
						MyTools.log(params);
						client.post("http://203.0.113.10:8080/aitonghui/addComment.do", params,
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
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										try {
											if (MyTools.checkReturnData(
													response, self)) {
												// Reloading rebuilds the comment list so the new
												// comment appears. The input is cleared only on
												// success, so a failed send keeps the text.
												getData();
												comment_et.setText("");
											}
										} catch (Exception e) {
											MyTools.log("err");
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										MyTools.checkOnFailure(statusCode,
												throwable, self);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											Throwable throwable,
											JSONObject errorResponse) {
										MyTools.checkOnFailure(statusCode,
												throwable, self);
									}
								});
					}
				} else {
					String contentString = comment_et.getText().toString();
					if (MyTools.isnull(contentString)) {
						Toast.makeText(self, "请填写评论内容", Toast.LENGTH_SHORT)
								.show();
					} else {
						AsyncHttpClient client = HttpUtils
								.getAsyncHttpClient();
						RequestParams params = HttpUtils.getParams();
						// The reply is posted against the selected comment's id, not the record's.
						params.put("id", commentId);
						params.put("content", contentString);
						MyTools.log(params);
						client.post("http://203.0.113.10:8080/aitonghui/addCommentDetail.do", params,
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
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										try {
											if (MyTools.checkReturnData(
													response, self)) {
												getData();
												// Clearing commentId after a successful reply
												// returns the send button to top-level comments. On
												// failure, the reply target and text are kept for a
												// retry.
												commentId = "";
												comment_et.setText("");
											}
										} catch (Exception e) {
											MyTools.log("err");
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										MyTools.checkOnFailure(statusCode,
												throwable, self);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											Throwable throwable,
											JSONObject errorResponse) {
										MyTools.checkOnFailure(statusCode,
												throwable, self);
									}
								});
					}
				}
			}
		});
	}

	/**
	 * The back button simply closes the activity.
	 */
	private View.OnClickListener returnClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Fixes the eleven rating titles. Their order must match the order of entries in bean's
	 * content list, since the rows pair them by index.
	 */
	private void setTitleString() {
		// 情绪管理
		strings.add("情绪管理");
		// "与人交往"
		strings.add("与人交往");
		// "指令意识"
		strings.add("指令意识");
		// "进餐饮水"
		strings.add("进餐饮水");
		strings.add("如厕情况");
		strings.add("睡眠情况");
		strings.add("礼貌习惯");
		strings.add("积极运动");
		strings.add("愉快游戏");
		strings.add("乐意学习");
		strings.add("富有自信");
	}

}
