/*
 * Shows the help page: init binds the views and posts the shared HttpUtils parameters to the
 * getHelp endpoint. The htmlContent of an accepted reply is rendered in the WebView, and the back
 * button finishes the activity. The reply arrives asynchronously, so the page is blank until then.
 */
package com.lorvatia.aiTonghui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class HelpActivity extends Activity {

	/**
	 * Gives the anonymous classes the activity as a Context, since this inside them refers to the
	 * inner object.
	 */
	private Activity self = this;
	private ImageButton back_btn;
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		web_view = (WebView) findViewById(R.id.web_view);
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getHelp.do", params, new JsonHttpResponseHandler() {

			private MyProgressBarDialog dialog;

			@Override
			public void onStart() {
				// onFinish dismisses this after either outcome, so the dialog is closed on success
				// and on failure.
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
					if (MyTools.checkReturnData(json, self)) {
						// getJSONObject and getString throw if data or htmlContent is missing; the
						// catch logs it and the WebView keeps its blank page.
						JSONObject data = json.getJSONObject("data");
						web_view.getSettings().setDefaultTextEncodingName(
								"utf-8");
						web_view.getSettings().setSupportZoom(false); // 设置是否可缩放
						web_view.loadDataWithBaseURL(null,
								data.getString("htmlContent"), "text/html",
								"utf-8", null);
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
				// Both failure overloads report through the same handler.
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
		});
	}

	private void click() {

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
