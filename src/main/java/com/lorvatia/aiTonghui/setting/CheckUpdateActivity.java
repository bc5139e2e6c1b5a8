/*
 * Checks for a newer app build: onCreate binds the views and buttons, then posts type 1 and the
 * installed version name to the checkVersion endpoint. The reply fills in the release notes and
 * stores result and versionPath in fields. The update button later reads those fields to open the
 * download address in a viewer or to show a toast saying the app is current.
 */
package com.lorvatia.aiTonghui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class CheckUpdateActivity extends Activity {

	private Activity self = this;

	private ImageButton back_btn;
	private TextView update_content;
	private Button cancel;
	private Button update;
	// true:需要更新
	private Boolean result = false;
	/**
	 * Empty until a successful reply; the update button only uses it when result is true.
	 */
	private String versionPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkupdate);

		init();
		click();
		// Runs after click(), so the buttons already respond while the request is pending; until
		// it succeeds, result stays false and update shows the toast.
		getVersion();
	}

	/**
	 * 获取版本
	 */
	private void getVersion() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("type", 1);
		params.put("version", MyTools.getAppVersionName(self));
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/checkVersion.do", params,
				new JsonHttpResponseHandler() {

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
							if (MyTools.checkReturnData(json, self)) {
								JSONObject data = json.getJSONObject("data");
								// result is read from the top-level object, while content and
								// versionPath come from the nested data object.
								result = json.getBoolean("result");
								update_content.setText(data
										.getString("content"));
								versionPath = data.getString("versionPath");
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Failures leave result false and versionPath empty, so update only shows
						// the toast.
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
		update_content = (TextView) findViewById(R.id.update_content);
		cancel = (Button) findViewById(R.id.cancel);
		update = (Button) findViewById(R.id.update);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// True only when the server said so; the address goes to Uri.parse and
				// ACTION_VIEW, so whichever installed app handles that URI opens it.
				if (result) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(versionPath);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					Toast.makeText(self, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
