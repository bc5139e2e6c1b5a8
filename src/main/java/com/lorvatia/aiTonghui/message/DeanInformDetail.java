/*
 * Shows one message in full. onCreate binds the header views, then posts the id passed in by the
 * list screen and fills the views from the response. The HTML body goes into a WebView, while the
 * title, change time and user id go into text views. init must run before getData because the
 * success callback writes to the text views that init finds.
 */
package com.lorvatia.aiTonghui.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeanInformDetail extends Activity {

	private ImageButton back_btn;
	private Activity self = this;
	private WebView web_view;
	private TextView title;
	private TextView time;
	private TextView user_id;

	
	private MessageBean data;

	/**
	 * @Fields returnClick : 点击返回按钮的方法
	 */
	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dean_inform_detail);
		init();
		click();

		getData();
	}

	/**
	 * 获得数据
	 */
	private void getData() {
		final AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// Reads the id that the list screen's row click stored under the key messageId.
		params.put("messageId",getIntent().getStringExtra("messageId"));
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getSystemMessagesDetail.do", params,
				new JsonHttpResponseHandler() {


					@Override
					public void onStart() {
					}

					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							// 获得返回参数
							if (MyTools.checkReturnData(json, self)) {


								String data = json.getString("data");
								
								MessageBean bean = new Gson()
										.fromJson(data,MessageBean.class);
								
								// The WebView is looked up here when the response succeeds, not in
								// init.
								web_view = (WebView) findViewById(R.id.web_view);
								web_view.getSettings().setDefaultTextEncodingName("utf-8"); 
								//缩放是否开放
								web_view.getSettings().setSupportZoom(false);
								// With a null base URL, relative links in the HTML have no base to
								// resolve against; the content is read as UTF-8.
								web_view.loadDataWithBaseURL(null, bean.getHtmlContent(), "text/html", "utf-8", null);	
								// A fixed suffix is appended to the message title.
								title.setText(bean.getTitle()+"寄语");
								time.setText(bean.getChangeTime());
								user_id.setText(bean.getUserId());
							}
						} catch (Exception e) {
							// A parse error is only logged, leaving the views empty.
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Network or status failures go to the shared failure handler, with this
						// activity as the context.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});

	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		user_id = (TextView) findViewById(R.id.user_id);
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);

	}
}
