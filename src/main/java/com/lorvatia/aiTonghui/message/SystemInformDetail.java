/*
 * Shows one system message. It reads the messageId extra set by SystemInformActivity, posts it to
 * the detail endpoint, and on an accepted response fills the title and time views and renders the
 * message's HTML body in a WebView. init must run before the response arrives, because the success
 * handler writes to the title and time views that init looks up. Parsing errors are only logged,
 * leaving the views unchanged.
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

/**
 * 显示系统消息详情
 * 
 */
public class SystemInformDetail extends Activity {
	private Activity self = this;

	private ImageButton back_btn;// 返回按钮

	private TextView title,time;
	
	private WebView web_view;
	
	private MessageBean data; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_system_inform_detail);

		init();
		click();
		getData();

	}

	
	/**
	 * 从网络中获取数据
	 */
	private void getData() {
	
		
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// The id comes from the launching intent; getStringExtra returns null if the extra is
		// missing or was stored under another type.
		params.put("messageId", this.getIntent().getStringExtra("messageId"));
		MyTools.log(params);
		
		client.post("http://203.0.113.10:8080/aitonghui/getSystemMessagesDetail.do", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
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
								// The data field holds a single JSON object, so it is parsed
								// straight to MessageBean without a TypeToken.
								MessageBean mb = gson.fromJson(data,MessageBean.class);
								web_view = (WebView) findViewById(R.id.web_view);
								// The WebView is looked up only after a successful response. Its
								// text encoding is set to UTF-8 and zoom is turned off before the
								// HTML body is loaded, with no base URL and no history URL.
								web_view.getSettings().setDefaultTextEncodingName("utf-8");  
								web_view.getSettings().setSupportZoom(false);
								web_view.loadDataWithBaseURL(null, mb.getHtmlContent(), "text/html", 
										"utf-8", null);  
								title.setText(mb.getTitle());
								// Shows the bean's changeTime exactly as sent, with no formatting.
								time.setText(mb.getChangeTime());
								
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
	
	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
	}

	// 返回按钮点击事件
	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
