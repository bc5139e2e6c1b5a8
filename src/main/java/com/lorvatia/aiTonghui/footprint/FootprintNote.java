/*
 * Collects a parent's phone number and asks the server to send that number an invitation for the
 * baby given in the "babyId" extra. Confirm first checks that the field is not empty and then that
 * it passes MyTools.isMobileNo, showing a toast for the first check that fails. Only a number that
 * passes both is posted, together with the baby id. A progress dialog covers the request, and an
 * accepted reply shows a success toast and opens FootprintHomeActivity.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.Intent;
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

public class FootprintNote extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private EditText phone;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint_note);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		phone = (EditText) findViewById(R.id.phone);
		confirm = (Button) findViewById(R.id.confirm);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FootprintNote.this.finish();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read once per tap, so the number that is posted is exactly the one that was
				// validated.
				String phoneString=phone.getText().toString();
				if(MyTools.isnull(phoneString)){
					Toast.makeText(self, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else if(!MyTools.isMobileNo(phoneString)){
					Toast.makeText(self, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				}else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					// FootprintInvite fills this extra with its invite code.
					params.put("babyId", getIntent().getStringExtra("babyId"));
					params.put("phone", phoneString);
					MyTools.log(params);
					client.post("http://203.0.113.10:8080/api/inviteBabyParents.do",
							params, new JsonHttpResponseHandler() {
								// Created in onStart and dismissed in onFinish, which the handler
								// calls after either outcome.
								private MyProgressBarDialog dialog;

								@Override
								public void onStart() {
									dialog=new MyProgressBarDialog(self);
								}

								@Override
								public void onFinish() {
									if(dialog != null){
										dialog.dismiss();
									}
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject json) {
									try {
										// checkReturnData decides whether the reply counts as
										// success; when it returns false, nothing further happens
										// in this handler.
										if (MyTools.checkReturnData(json, self)) {
											Toast.makeText(self, "邀请码发送成功",
													Toast.LENGTH_SHORT).show();
											Intent it=new Intent(self, FootprintHomeActivity.class);
											startActivity(it);
										}
									} catch (Exception e) {
										MyTools.log("err");
										e.printStackTrace();
									}
								}

								// Plain-text and JSON error bodies are both passed to
								// checkOnFailure in the same way.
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
