/*
 * Collects a suggestion with optional name, phone, QQ and email, and posts them to the setFeedback
 * endpoint when publish is tapped. Only the content field is checked before sending; the others go
 * as typed, empty or not. After MyTools.checkReturnData accepts the reply, a success toast is
 * shown and the activity closes; the back button closes it without sending.
 */
package com.lorvatia.aiTonghui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class FeedbackActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private EditText content;
	private EditText name;
	private EditText phone;
	private EditText qq;
	private EditText email;
	private TextView publish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		content = (EditText) findViewById(R.id.content);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		qq = (EditText) findViewById(R.id.qq);
		email = (EditText) findViewById(R.id.email);

		publish = (TextView) findViewById(R.id.publish);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Text is read at tap time, so the fields as they stand at each tap are what get
				// sent.
				String content_string = content.getText().toString();
				String name_string = name.getText().toString();
				String phone_string = phone.getText().toString();
				String qq_string = qq.getText().toString();
				String email_string = email.getText().toString();
				// When MyTools.isnull flags the content, a toast asks for it and no request goes
				// out; nothing else is validated.
				if (MyTools.isnull(content_string)) {
					Toast.makeText(self, "请输入您的建议内容,谢谢!",
							Toast.LENGTH_SHORT).show();
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					// A fresh parameter set is built per tap, so repeated taps each send their own
					// request from the current fields.
					RequestParams params = HttpUtils.getParams();
					params.put("name", name_string);
					params.put("phone", phone_string);
					params.put("qq", qq_string);
					params.put("email", email_string);
					params.put("content", content_string);
					MyTools.log(params);
					client.post("http://203.0.113.10:8080/aitonghui/setFeedback.do", params,
							new JsonHttpResponseHandler() {

								private MyProgressBarDialog dialog;

								@Override
								public void onStart() {
									// Shown around each request; onFinish dismisses it after
									// success or failure.
									dialog = new MyProgressBarDialog(self);
								}

								@Override
								public void onFinish() {
									if (dialog != null)
										dialog.dismiss();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject json) {
									try {
										if (MyTools.checkReturnData(json, self)) {
											Toast.makeText(self, "提交成功",
													Toast.LENGTH_SHORT).show();
											// finish only runs when the reply is accepted, so on
											// rejection or failure the typed text stays for
											// another try.
											finish();
										}
									} catch (Exception e) {
										MyTools.log("err");
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString, Throwable throwable) {
									// Non-JSON and JSON error bodies both go to the same failure
									// handler.
									MyTools.checkOnFailure(statusCode,
											throwable, self);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									MyTools.checkOnFailure(statusCode,
											throwable, self);
								}
							});
				}

			}
		});
	}
}
