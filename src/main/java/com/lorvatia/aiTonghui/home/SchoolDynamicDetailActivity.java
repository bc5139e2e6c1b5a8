/*
 * Shows one dynamic post in full and lets the user share it. onCreate must call init before
 * getData, because init reads the SchoolDynamicBean passed as extra "bean" and takes dynamicId
 * from it for the detail request. On success, the response's HTML content is rendered in a
 * WebView, and its title and change time fill the text views. The share button builds a
 * OnekeyShare dialog from the same bean's photo, title, content and id.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchoolDynamicDetailActivity extends Activity {

	private ImageButton back_btn;
	/**
	 * Used as the Context inside the anonymous click listeners and the response handler, where
	 * this would name the inner object.
	 */
	private Activity self = this;
	private WebView web_view;
	private TextView title_text;
	private TextView time_text;
	private ImageButton share_bt;
	private SchoolDynamicBean bean;
	private String dynamicId;
	
	private android.view.View.OnClickListener returnClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private android.view.View.OnClickListener share_btClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showShare();
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_dynamic_detail);
		init();
		click();
		getData();
	}
	
	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("dynamicId", dynamicId);
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getKindergartenDynamicDetail.do", params, new JsonHttpResponseHandler() {
			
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
			public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
				try {
					if (!MyTools.checkReturnData(json, self)) {
						return;
					}
					// "data" is a JSON object with htmlContent, title and changeTime. A missing
					// key throws a JSONException, which the catch below logs, and the views set
					// after that point stay unset.
					JSONObject data = json.getJSONObject("data");
					web_view.getSettings().setDefaultTextEncodingName("utf-8");
					web_view.getSettings().setSupportZoom(false);
					// The HTML is loaded from a string with a null base URL, so relative links and
					// images in it resolve against about:blank.
					web_view.loadDataWithBaseURL(null, data.getString("htmlContent"), "text/html" ,"utf-8", null);
					title_text.setText(data.getString("title"));
					time_text.setText(data.getString("changeTime"));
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

	private void init() {
		bean = (SchoolDynamicBean) getIntent().getSerializableExtra("bean");
		// The bean extra must be present; if it is missing, bean is null and this call throws.
		dynamicId = bean.getId();
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		share_bt = (ImageButton) findViewById(R.id.share_bt);
		web_view = (WebView) findViewById(R.id.web_view);
		title_text = (TextView) findViewById(R.id.title_text);
		time_text = (TextView) findViewById(R.id.time_text);
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		share_bt.setOnClickListener(share_btClick);
	}
	
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// Local image path for the share, set alongside the bean's photo URL as the remote image.
		oks.setImagePath("/sdcard/aitonghuiShareTempImage.png");
		oks.setImageUrl(bean.getPhoto());
		// title标题，微信、QQ和QQ空间等平台使用 
		oks.setTitleUrl("http://203.0.113.10:8080/aitonghui/shareKindergartenDynamic.do?id="+bean.getId());
		oks.setTitle(bean.getTitle());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(MyTools.left(bean.getContent(), 200));
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://203.0.113.10:8080/aitonghui/shareKindergartenDynamic.do?id="+bean.getId());
		// Runs for the chosen platform just before sharing and adjusts the parameters by platform
		// name.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Both WeChat targets send the post as a web page link.
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				if ("SinaWeibo".equals(platform.getName())) {
					// The Weibo text carries the shortened content with the share link appended
					// directly, with no separator between them.
					paramsToShare.setText(MyTools.left(bean.getContent(), 140)+"http://203.0.113.10:8080/aitonghui/shareKindergartenDynamic.do?id="+bean.getId());
				}
			}
		});
		oks.show(this);
	}
}
