/*
 * Lets the user change the nickname. The current name arrives as the "name" intent extra and is
 * shown as the input hint, and Save posts the typed text to the server. Input that MyTools.isnull
 * treats as empty gets a toast and sends no request. An accepted reply shows a toast and closes
 * the screen.
 */
package com.lorvatia.aiTonghui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class ChangeNameActivity extends Activity {
	private ImageButton back_btn;
	private EditText username;
	private Button save;

	private Activity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_name);

		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		username = (EditText) findViewById(R.id.username);
		// Used as a hint rather than as text, so the box starts empty and the user types the whole
		// new name. If the extra is missing, getStringExtra returns null and no hint shows.
		username.setHint(getIntent().getStringExtra("name"));
		save = (Button) findViewById(R.id.save);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 保存昵称
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = username.getText().toString();
				if (MyTools.isnull(name)) {
					Toast.makeText(self, "请输入新昵称", Toast.LENGTH_SHORT).show();
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					// Only the nickname is added here; the other parameters come from
					// HttpUtils.getParams.
					params.put("nickname", name);
					MyTools.log(params);
					client.post("http://203.0.113.1:8080/aitonghui/setNickname.do", params, new JsonHttpResponseHandler() {
						private MyProgressBarDialog dialog;

						@Override
						public void onStart() {
							// The progress dialog is created when the request starts; onFinish
							// dismisses it after either outcome.
							dialog = new MyProgressBarDialog(self);
						}

						@Override
						public void onFinish() {
							if (dialog != null) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								if (MyTools.checkReturnData(response, self)) {
									Toast.makeText(self, "保存成功", Toast.LENGTH_SHORT).show();
									// Closes without setting a result, so the screen that opened
									// this one has to reload the name itself to show the change.
									ChangeNameActivity.this.finish();
								}
							} catch (Exception e) {
								MyTools.log("err");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
							// Both onFailure overloads hand off to MyTools.checkOnFailure,
							// whatever body type the failed reply had.
							MyTools.checkOnFailure(statusCode, throwable, self);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
							MyTools.checkOnFailure(statusCode, throwable, self);
						}
					});
				}
			}
		});
	}

}
