/*
 * Shows one kindergarten's detail screen. onCreate binds the views, attaches the click listeners,
 * then posts the id from the launching Intent to the server. A successful reply is parsed into the
 * bean field, and every later handler reads from it. Four tabs switch between a WebView holding
 * one HTML section and a grid of moment images. The banner and the grid both open
 * SchoolBigImageActivity with a list and an index, while the location and share buttons reuse the
 * first banner image.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchoolAbstractActivity extends Activity {
	/**
	 * Looked up only inside the success callback, not in init, so this stays null until the detail
	 * request succeeds.
	 */
	private BannerGalleryView gallery;
	private LinearLayout ovalLayout;
	private ImageButton back_btn, share_bt;
	private RelativeLayout abstract_tab1, abstract_tab2, abstract_tab3, abstract_tab4,location_btn,phone_layout;
	private TextView abstract_tab1_text, abstract_tab2_text, abstract_tab3_text,
			abstract_tab4_text,phone_number;
	private ImageView abstract_tab1_image, abstract_tab2_image,
			abstract_tab3_image, abstract_tab4_image;
	private WebView web_view;
	/**
	 * Null until a successful response is parsed; the share and location listeners return early
	 * while it is null, and tabs 1 to 3 skip loading HTML.
	 */
	private SchoolDetailBean bean;
	/**
	 * Lets the anonymous listeners and the HTTP handler reach the activity, since inside them this
	 * refers to the listener object.
	 */
	private Activity self=this;
	private GridView noScrollgridview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_abstract);
		init();
		click();
		getData();
	}
	/**
	 * Posts the kindergartenId taken from the Intent's "id" extra; the result arrives
	 * asynchronously in the handler below, so nothing after the call can rely on bean.
	 */
	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("kindergartenId", this.getIntent().getStringExtra("id"));
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getKindergartenIntroduceDetail.do", params,
				new JsonHttpResponseHandler() {
					// Created in onStart and dismissed in onFinish; the null check covers onFinish
					// running without a dialog having been made.
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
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
							// Only when MyTools.checkReturnData accepts the reply is the "data"
							// string parsed and the screen filled; otherwise the views keep their
							// layout defaults.
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
									// Assigning the field here is what makes later taps on the
									// tabs, share and location buttons act on real data.
									bean=new Gson().fromJson(data, SchoolDetailBean.class);
									gallery = (BannerGalleryView) findViewById(R.id.adgallery);
									ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
									gallery.setMyOnItemClickListener(new BannerGalleryView.MyOnItemClickListener() {
										
										@Override
										public void onItemClick(int curIndex) {
											Intent intent=new Intent(self,
													SchoolBigImageActivity.class);
											// The whole top list and the tapped index go as the
											// "list" and "ID" extras; the cast succeeds only if
											// the list's runtime type is Serializable.
											intent.putExtra("list", (Serializable)bean.getTop());
											intent.putExtra("ID",  curIndex);
											self.startActivity(intent);
										}
									});
									phone_number.setText(bean.getPhone());
									// Gives the gallery the top images plus the layout and the two
									// drawables it uses for the focused and normal position dots.
									gallery.start(self, bean.getTop(), 3000,
											ovalLayout, R.drawable.banner_dot_focused,
											R.drawable.banner_dot_normal);
									// Shows the introduction HTML at once, matching the state tab
									// 1 sets when tapped.
									web_view.setVisibility(View.VISIBLE);
									web_view.getSettings().setDefaultTextEncodingName(
											"utf-8");
									web_view.getSettings().setSupportZoom(false);
									web_view.loadDataWithBaseURL(null, bean.getHtmlIntroduce(), "text/html", "utf-8", null);
							}
						} catch (Exception e) {
							// Any parse or view error is logged and swallowed, so bean keeps
							// whatever value it had before.
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					// Both failure overloads, text body and JSON body, go to the same
					// MyTools.checkOnFailure call.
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

	/**
	 * Must run after setContentView, since every lookup casts a view from
	 * activity_school_abstract.
	 */
	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		share_bt = (ImageButton) findViewById(R.id.share_bt);
		abstract_tab1 = (RelativeLayout) findViewById(R.id.abstract_tab1);
		abstract_tab2 = (RelativeLayout) findViewById(R.id.abstract_tab2);
		abstract_tab3 = (RelativeLayout) findViewById(R.id.abstract_tab3);
		abstract_tab4 = (RelativeLayout) findViewById(R.id.abstract_tab4);

		abstract_tab1_text = (TextView) findViewById(R.id.abstract_tab1_text);
		abstract_tab2_text = (TextView) findViewById(R.id.abstract_tab2_text);
		abstract_tab3_text = (TextView) findViewById(R.id.abstract_tab3_text);
		abstract_tab4_text = (TextView) findViewById(R.id.abstract_tab4_text);
		phone_number = (TextView) findViewById(R.id.phone_number);

		abstract_tab1_image = (ImageView) findViewById(R.id.abstract_tab1_image);
		abstract_tab2_image = (ImageView) findViewById(R.id.abstract_tab2_image);
		abstract_tab3_image = (ImageView) findViewById(R.id.abstract_tab3_image);
		abstract_tab4_image = (ImageView) findViewById(R.id.abstract_tab4_image);
		
		location_btn=(RelativeLayout) findViewById(R.id.location_btn);

		web_view = (WebView) findViewById(R.id.web_view);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);

	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		share_bt.setOnClickListener(share_btClick);
		abstract_tab1.setOnClickListener(abstract_tab1Click);
		abstract_tab2.setOnClickListener(abstract_tab2Click);
		abstract_tab3.setOnClickListener(abstract_tab3Click);
		abstract_tab4.setOnClickListener(abstract_tab4Click);
		location_btn.setOnClickListener(location_btnClick);
		phone_layout.setOnClickListener(phoneLayoutClick);
	}
	/**
	 * Places the call straight away with ACTION_CALL, which needs the CALL_PHONE permission, using
	 * whatever text phone_number shows at that moment, so it is the layout's text until data
	 * arrives.
	 */
	private View.OnClickListener phoneLayoutClick =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String number = phone_number.getText().toString();
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
			startActivity(intent);
		}
		
	};
	private View.OnClickListener returnClick =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	private View.OnClickListener share_btClick =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (bean == null) {
				return;
			}
			showShare();
		}
		
	};

	/**
	 * Each tab handler colors its own label with R.color.bar and shows its indicator, resetting
	 * the other three to black and GONE; tabs 1 to 3 then show the WebView and hide the grid.
	 */
	private View.OnClickListener abstract_tab1Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			abstract_tab1_text.setTextColor(getResources().getColor(
					R.color.bar));
			abstract_tab1_image.setVisibility(View.VISIBLE);
			abstract_tab2_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab2_image.setVisibility(View.GONE);
			abstract_tab3_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab3_image.setVisibility(View.GONE);
			abstract_tab4_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab4_image.setVisibility(View.GONE);

			noScrollgridview.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);

			web_view.getSettings().setDefaultTextEncodingName("utf-8");
			web_view.getSettings().setSupportZoom(false);

			// When bean is null or the section is empty, nothing is loaded and the WebView keeps
			// whatever HTML the previous tab left there.
			if (bean != null &&!bean.getHtmlIntroduce().equals("")) {
				web_view.loadDataWithBaseURL(null, bean.getHtmlIntroduce(), "text/html", "utf-8",null);
			}
		}

	};

	private View.OnClickListener abstract_tab2Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			abstract_tab1_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab1_image.setVisibility(View.GONE);
			abstract_tab2_text.setTextColor(getResources().getColor(
					R.color.bar));
			abstract_tab2_image.setVisibility(View.VISIBLE);
			abstract_tab3_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab3_image.setVisibility(View.GONE);
			abstract_tab4_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab4_image.setVisibility(View.GONE);

			noScrollgridview.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);

			web_view.getSettings().setDefaultTextEncodingName("utf-8");
			web_view.getSettings().setSupportZoom(false);

			// Same guard as tab 1, applied to the features HTML.
			if (bean != null && !bean.getHtmlFeatures().equals("")) {
				web_view.loadDataWithBaseURL(null, bean.getHtmlFeatures(),
						"text/html", "utf-8",null);
			}
		}

	};

	private View.OnClickListener abstract_tab3Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			abstract_tab1_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab1_image.setVisibility(View.GONE);
			abstract_tab2_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab2_image.setVisibility(View.GONE);
			abstract_tab3_text.setTextColor(getResources().getColor(
					R.color.bar));
			abstract_tab3_image.setVisibility(View.VISIBLE);
			abstract_tab4_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab4_image.setVisibility(View.GONE);

			noScrollgridview.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);
			web_view.getSettings().setDefaultTextEncodingName("utf-8");
			web_view.getSettings().setSupportZoom(false);

			// Same guard, applied to the faculty HTML.
			if (bean != null &&  !bean.getHtmlFaculty().equals("")) {
				web_view.loadDataWithBaseURL(null, bean.getHtmlFaculty(),
						"text/html", "utf-8",null);
			}
		}

	};

	/**
	 * Hides the WebView and shows the moment grid stretched to fill its parent instead.
	 */
	private View.OnClickListener abstract_tab4Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			abstract_tab1_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab1_image.setVisibility(View.GONE);
			abstract_tab2_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab2_image.setVisibility(View.GONE);
			abstract_tab3_text.setTextColor(getResources().getColor(R.color.black));
			abstract_tab3_image.setVisibility(View.GONE);
			abstract_tab4_text.setTextColor(getResources().getColor(
					R.color.bar));
			abstract_tab4_image.setVisibility(View.VISIBLE);
			web_view.setVisibility(View.GONE);
			// The cast requires the grid's parent to be a RelativeLayout; a different parent would
			// throw here.
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) noScrollgridview
			.getLayoutParams(); // 取控件当前的布局参数
			noScrollgridview.setVisibility(View.VISIBLE);
			linearParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
			linearParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
			noScrollgridview.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
			// A new item listener is set on every tap of this tab, replacing the earlier one; it
			// passes the moment list and the tapped position as "list" and "ID".
			noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MyTools.log(position+"");
					Intent intent=new Intent(self,
							SchoolBigImageActivity.class);
					intent.putExtra("list", (Serializable)bean.getMoment());
					intent.putExtra("ID",  position);
					self.startActivity(intent);
				}
			});
			// A fresh adapter is built on each tap, but only when moments exist; with an empty
			// list the grid keeps any earlier adapter.
			if (bean != null &&  bean.getMoment().size() > 0) {
				SchoolAbstractListImageAdapter adapter=new SchoolAbstractListImageAdapter(self, bean.getMoment());
				noScrollgridview.setAdapter(adapter);
			}
		}

	};
	/**
	 * Sends the address from bean and the name from the launching Intent's "name" extra to
	 * SchoolMapActivity.
	 */
	private View.OnClickListener location_btnClick =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (bean == null) {
				return;
			}
			Intent intent = new Intent(self,
					SchoolMapActivity.class);
			intent.putExtra("address", bean.getAddress());
			intent.putExtra("name", getIntent().getStringExtra("name"));
			// The first banner image, if there is one, becomes the map screen's picture. Its
			// drawable must be a BitmapDrawable, or the cast throws.
			if (gallery.listImgs.size() > 0) {
				ImageView tempImage = gallery.listImgs.get(0);
				tempImage.setDrawingCacheEnabled(true);
				Bitmap bmp = ((BitmapDrawable) tempImage.getDrawable())
						.getBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				// The bitmap is compressed as JPEG at quality 100 into a byte array, which travels
				// in the Intent as the "image" extra.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
				byte[] bitmapByte =baos.toByteArray();
				intent.putExtra("image", bitmapByte);
				tempImage.setDrawingCacheEnabled(false);
			}
			startActivity(intent);
		}
		
	};
	/**
	 * Called only after share_btClick has checked that bean is non-null, so the bean reads below
	 * depend on that guard.
	 */
	private void showShare() {
		// Initializes ShareSDK on every share tap before the OnekeyShare dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// The first banner image, if there is one, is saved through MyTools.saveMyBitmap before
		// sharing. The share then reads an image from the fixed path below rather than from bmp.
		if (gallery.listImgs.size() > 0) {
			ImageView tempImage = gallery.listImgs.get(0);
			tempImage.setDrawingCacheEnabled(true);
			Bitmap bmp = ((BitmapDrawable) tempImage.getDrawable())
					.getBitmap();
			MyTools.saveMyBitmap(bmp);
			tempImage.setDrawingCacheEnabled(false);

			// imagePath是本地的图片路径
			oks.setImagePath("/sdcard/aitonghuiShareTempImage.png");
		}

		// The title link and the page URL are the same share address, built from the kindergarten
		// id.
		oks.setTitleUrl("http://203.0.113.10:8080/aitonghui/shareKindergarten.do?id="+bean.getKindergartenId());
		// The title comes from the launching Intent's "name" extra, not from the server data.
		oks.setTitle(this.getIntent().getStringExtra("name"));
		// The body is bean.getFaculty() passed through MyTools.left with 200.
		oks.setText(MyTools.left(bean.getFaculty(), 200));
		oks.setUrl("http://203.0.113.10:8080/aitonghui/shareKindergarten.do?id="+bean.getKindergartenId());

		// The callback runs for the chosen platform just before sharing and adjusts the parameters
		// by platform name.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 定制化信息
				if ("Wechat".equals(platform.getName())) {
					// Both WeChat targets share as a web page instead of the default.
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				// The moments target gets the same web-page share type as the chat target above.
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				if ("SinaWeibo".equals(platform.getName())) {
					// For SinaWeibo the text is replaced by the faculty text passed through
					// MyTools.left with 140, with the share link appended.
					paramsToShare.setText(MyTools.left(bean.getFaculty(), 140) + "http://203.0.113.10:8080/aitonghui/" + "shareKindergarten.do?id="+bean.getKindergartenId());
				}
			}
		});
		// Opens the share UI; the content set above is applied when the user picks a platform.
		oks.show(this);
	}
}
