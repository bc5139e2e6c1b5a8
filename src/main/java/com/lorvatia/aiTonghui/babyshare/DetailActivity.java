/*
 * Shows one shared post, whose id comes from the launching intent's "shareId" extra, and lets the
 * user like it, comment on it, reply to a comment, open the author's history and share it. getData
 * fetches the post, replaces bean and rebuilds every view from it. The like and comment handlers
 * post to the server and then call getData again, so the screen always shows server state rather
 * than local edits. The fields commentId and isPublisher carry state between the comment list, the
 * send button and later responses. Until the first successful fetch, bean is null and most
 * handlers return early.
 */
package com.lorvatia.aiTonghui.babyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.DensityUtil;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONObject;

public class DetailActivity extends Activity {

	private ImageButton back_btn, share_bt;
	private ImageView head_image, heart, review, praise_icon_image;
	private TextView name, age, history, time, title, content, praises_text;
	private GridView noScrollgridview;
	private BabyShareListImageAdapter adapter;
	/**
	 * Kept so the anonymous listeners and HTTP handlers can use the activity as a Context without
	 * writing DetailActivity.this.
	 */
	private Activity self = this;
	private EditText comment_et;
	private Button send;
	/**
	 * Empty means the next send posts a top-level comment on the post; a comment's id means it
	 * posts a reply to that comment instead.
	 */
	private String commentId = "";
	/**
	 * Null until getData first succeeds; afterwards it is only replaced, never cleared, so
	 * handlers that pass the null check can rely on it.
	 */
	private BabyShareDetailBean bean;
	private ListView list;
	private DetailPraisesAdapter commentAdapter;
	private LinearLayout praises_layout;
	private RelativeLayout comment_all_layout;
	/**
	 * Updated from every detail response; the value "0" blocks choosing a comment to reply to, and
	 * it is also passed on to the history screen.
	 */
	private String isPublisher = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshare_detail);
		// Views must be looked up before initClick attaches listeners to them, and before
		// getData's response fills them.
		initView();
		initClick();
		getData();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		share_bt = (ImageButton) findViewById(R.id.share_bt);
		head_image = (ImageView) findViewById(R.id.head_image);
		heart = (ImageView) findViewById(R.id.heart);
		review = (ImageView) findViewById(R.id.review);
		praise_icon_image = (ImageView) findViewById(R.id.praise_icon_image);
		name = (TextView) findViewById(R.id.name);
		age = (TextView) findViewById(R.id.age);
		history = (TextView) findViewById(R.id.history);
		// Underlines the history label so it reads as a tappable link.
		history.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		time = (TextView) findViewById(R.id.time);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		comment_et = (EditText) findViewById(R.id.comment_et);
		send = (Button) findViewById(R.id.send);
		praises_text = (TextView) findViewById(R.id.praises_text);
		list = (ListView) findViewById(R.id.list);
		praises_layout = (LinearLayout) findViewById(R.id.praises_layout);
		comment_all_layout = (RelativeLayout) findViewById(R.id.comment_all_layout);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Toggles the user's like on the post; the request sends the post id with type 1.
		heart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				params.put("id", bean.getId());
				params.put("type", 1);
				MyTools.log(params);
				client.post("http://203.0.113.1:8080/aitonghui/addPraise.do", params,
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
									Header[] headers, JSONObject json) {
								try {
									if (MyTools.checkReturnData(json, self)) {
										// Flips the local flag between "0" and "1" for the toast,
										// but the getData call that follows replaces bean with the
										// server's copy anyway.
										if (bean.getIsPraise().equals("0")) {
											bean.setIsPraise("1");
											Toast.makeText(self, "点赞成功", Toast.LENGTH_SHORT)
													.show();
										} else {
											bean.setIsPraise("0");
											Toast.makeText(self, "取消点赞", Toast.LENGTH_SHORT)
													.show();
										}
										getData();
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
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}
						});
			}
		});
		review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus is requested again after focusability is forced on, so the field takes
				// focus even if it was not focusable at first; the soft keyboard is then shown for
				// it.
				comment_et.requestFocus();
				comment_et.setFocusable(true);
				comment_et.setFocusableInTouchMode(true);
				comment_et.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) comment_et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(comment_et, 0);
			}
		});
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				Intent intent = new Intent(self, HistoryActivity.class);
				intent.putExtra("userId", bean.getUserId());
				intent.putExtra("isPublisher", isPublisher);
				// Request code 1 is the one onActivityResult checks to detect that this post was
				// deleted from the history screen.
				startActivityForResult(intent, 1);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				// Chooses the request by commentId: empty posts a new comment on the post,
				// otherwise it posts a reply to the chosen comment.
				if (commentId.equals("")) {
					String contentString = comment_et.getText().toString();
					// Input that MyTools.isnull rejects gets a prompt toast and no request is
					// sent.
					if (MyTools.isnull(contentString)) {
						Toast.makeText(self, "请填写评论内容", Toast.LENGTH_SHORT)
								.show();
					} else {
						AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
						RequestParams params = HttpUtils.getParams();
						params.put("id", bean.getId());
						params.put("content", contentString);
						// Type 1 matches the type sent with likes from this screen.
						params.put("type", 1);
						MyTools.log(params);
						client.post("http://203.0.113.1:8080/aitonghui/addComment.do",
								params, new JsonHttpResponseHandler() {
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
											Header[] headers, JSONObject json) {
										try {
											if (MyTools.checkReturnData(json,
													self)) {
												Toast.makeText(self, "评论成功", Toast.LENGTH_SHORT)
														.show();
												// The refetch rebuilds the comment list so the new
												// comment appears; the input is cleared only on
												// success, so failed text stays editable.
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
						AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
						RequestParams params = HttpUtils.getParams();
						// A reply is keyed by the comment's id rather than the post's, and sends
						// no type.
						params.put("id", commentId);
						params.put("content", contentString);
						MyTools.log(params);
						client.post("http://203.0.113.1:8080/aitonghui/addCommentDetail.do",
								params, new JsonHttpResponseHandler() {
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
											Header[] headers, JSONObject json) {
										try {
											if (MyTools.checkReturnData(json,
													self)) {
												getData();
												// Resetting commentId puts the send button back into
												// top-level comment mode after a successful reply.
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
		share_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				showShare();
			}
		});
	}

	private void showShare() {
		// Builds a one-tap share of the post, with its title, text and a link page keyed by the
		// post id.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// When the post has photos, the bitmap already shown in the first grid cell is saved and
		// also offered by URL, so no new download is needed. This assumes that cell's drawable is
		// a BitmapDrawable.
		if (bean.getPhotos().size() > 0) {
			ImageView tempImage = adapter.listImgs.get(0);
			tempImage.setDrawingCacheEnabled(true);
			Bitmap bmp = ((BitmapDrawable) tempImage.getDrawable()).getBitmap();
			// 调用以下代码，进行bitmap的保存
			MyTools.saveMyBitmap(bmp);
			tempImage.setDrawingCacheEnabled(false);
			oks.setImagePath("/sdcard/aitonghuiShareTempImage.png");
			oks.setImageUrl(bean.getPhotos().get(0));
		}
		oks.setTitleUrl("http://203.0.113.1:8080/aitonghui/shareYuer.do?id="
				+ bean.getId());
		oks.setTitle(bean.getTitle());
		// The shared text is the post content cut down by MyTools.left with a limit of 200.
		oks.setText(MyTools.left(bean.getContent(), 200));
		oks.setUrl("http://203.0.113.1:8080/aitonghui/shareYuer.do?id="
				+ bean.getId());

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform,
					cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
				// Both WeChat targets are switched to webpage shares so the link, not just the
				// text, is sent.
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				// For Sina Weibo the text is rebuilt with a limit of 140 and the share link
				// appended, since that platform takes text rather than a separate URL field.
				if ("SinaWeibo".equals(platform.getName())) {
					// 此处执行分享的内容修改操作
					paramsToShare.setText(MyTools.left(bean.getContent(), 140)
							+ "http://203.0.113.1:8080/aitonghui/" + "shareYuer.do?id="
							+ bean.getId());
				}
			}
		});
		oks.show(this);
	}

	/**
	 * Fetches the post named by the intent's "shareId" and rebuilds the whole screen from the
	 * reply; every successful like, comment or reply calls this again.
	 */
	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("shareId", getIntent().getStringExtra("shareId"));
		MyTools.log(params);
		client.post("http://203.0.113.1:8080/aitonghui/getShareDetail.do", params,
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
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							// Read before the success check and defaulted to the current value, so
							// a reply without the key keeps the earlier setting.
							isPublisher = json.optString("isPublisher", isPublisher);
							DisplayImageOptions options = ImageLoaderTools
									.getOptions();
							ImageLoader imageloader = ImageLoader.getInstance();
							// The shared ImageLoader is initialised on every response before it is
							// used for the avatar.
							imageloader.init(ImageLoaderConfiguration
									.createDefault(self));

							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								// The "data" string is parsed into a fresh bean, which replaces
								// the one the click handlers read.
								bean = new Gson().fromJson(data,
										BabyShareDetailBean.class);

								name.setText(bean.getUser());
								age.setText("宝宝" + bean.getBabyAge() + "岁");
								time.setText(bean.getChangeTime());
								title.setText(bean.getTitle());
								content.setText(bean.getContent());
								// 图片
								int bannerDataSize = bean.getPhotos().size();
								RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) noScrollgridview
										.getLayoutParams(); // 取控件当前的布局参数
								// The grid has three columns and 110dp per row. For example, 5
								// photos need 2 rows, so 220dp; 1–3 photos give 110dp and 7–9 give
								// 330dp. No photos hides the grid, and more than 9 keeps whatever
								// height it had.
								if (bannerDataSize == 0) {
									noScrollgridview.setVisibility(View.GONE);
								} else if (bannerDataSize <= 3) {
									noScrollgridview.setVisibility(View.VISIBLE);
									noScrollgridview.setNumColumns(3);
									linearParams.height = DensityUtil
											.dip2px(self, 110);
									linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
								} else if (bannerDataSize <= 6) {
									noScrollgridview.setVisibility(View.VISIBLE);
									noScrollgridview.setNumColumns(3);
									linearParams.height = DensityUtil
											.dip2px(self, 220);
									linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
								} else if (bannerDataSize <= 9) {
									noScrollgridview.setVisibility(View.VISIBLE);
									noScrollgridview.setNumColumns(3);
									linearParams.height = DensityUtil
											.dip2px(self, 330);
									linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
								}
								noScrollgridview.setLayoutParams(linearParams);
								noScrollgridview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												MyTools.log(position + "");
												Intent intent = new Intent(
														self,
														BabyShareBigImageActivity.class);
												// The big-image screen gets the whole photo list
												// plus the tapped index under "ID", so it can open
												// on that photo.
												intent.putExtra("photos",
														(Serializable) bean
																.getPhotos());
												intent.putExtra("ID", position);
												self.startActivity(intent);
											}
										});
								// 头像
								imageloader
										.displayImage("http://203.0.113.1:8080/aitonghui/"
												+ bean.getUserPhoto(),
												head_image, options);
								// 图片赋值
								adapter = new BabyShareListImageAdapter(self,
										bean.getPhotos());
								noScrollgridview.setAdapter(adapter);
								// 点赞
								String str = "";
								// Joins liker names with commas, for example ["A","B"] gives
								// "A,B"; an empty list leaves the string empty.
								for (int i = 0; i < bean.getPraises().size(); i++) {
									if (i == 0) {
										str = bean.getPraises().get(i);
									} else {
										str += "," + bean.getPraises().get(i);
									}
								}
								if (!str.equals("")) {
									praises_layout.setVisibility(View.VISIBLE);
								} else {
									praises_layout.setVisibility(View.GONE);
								}
								// The whole comment area is hidden only when there are neither
								// comments nor likes; the like row alone hides whenever there are
								// no likes.
								if (bean.getComments().size() == 0
										&& str.equals("")) {
									comment_all_layout
											.setVisibility(View.GONE);
								} else {
									comment_all_layout
											.setVisibility(View.VISIBLE);
								}
								praises_text.setText(str);
								// 评论
								commentAdapter = new DetailPraisesAdapter(bean,
										self);
								list.setAdapter(commentAdapter);
								// Called after the adapter is set so the height it computes
								// reflects the new comments.
								MyTools.setListViewHeight(list);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Unless isPublisher is "0", tapping a comment selects it
										// as the reply target: commentId switches send to reply
										// mode, and the hint shows the comment's author.
										if (!isPublisher.equals("0")) {
											commentId = bean.getComments().get(
													position).getId();
											comment_et.setHint(bean
													.getComments()
													.get(position).getUser());
										}
									}
								});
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// The history screen only opens once bean is loaded, so bean is set here; if the id
			// recorded in GlobalData.babyShareDelete is this post's, the post is gone and this
			// screen closes.
			if (bean.getId().equals(GlobalData.babyShareDelete)) {
				finish();
			}
			break;

		default:
			break;
		}

	}
}
