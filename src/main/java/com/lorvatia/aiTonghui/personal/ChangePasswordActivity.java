/*
 * Lets a user change their password: the reset button runs a chain of local input checks, and only
 * when all of them pass does it post the phone number, old password and new password to the
 * server. The status in the JSON reply picks a toast. On the success status the activity stores a
 * digest of the phone and new password under "password" in the private "data" preferences, then
 * closes. A progress dialog covers the request from start to finish, and transport failures go to
 * MyTools.checkOnFailure.
 */
package com.lorvatia.aiTonghui.personal;

import android.app.Activity;
import android.content.SharedPreferences;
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

public class ChangePasswordActivity extends Activity {

	private ImageButton back_btn;
	private EditText phone;
	private EditText old_password;
	private EditText new_password;
	private EditText confirm_password;
	private Button reset;
	/**
	 * Alias for the activity, so the anonymous listeners and handlers can pass it as a Context
	 * without writing ChangePasswordActivity.this.
	 */
	private Activity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// initView must run before initClick, because the listeners are attached to the views it
		// looks up; in the other order the first setOnClickListener call would throw a
		// NullPointerException.
		initView();
		initClick();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		phone = (EditText) findViewById(R.id.phone);
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		reset = (Button) findViewById(R.id.reset);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Phone and old password are final because the response handler below reads them;
				// the new password is not, and the handler reads it again from its field instead.
				final String phoneString = phone.getText().toString();
				final String old_passwordString = old_password.getText()
						.toString();
				String new_passwordString = new_password.getText().toString();
				String confirm_passwordData = confirm_password.getText()
						.toString();
				// Checks run in order and stop at the first failure with one toast, so an empty
				// phone field is reported even when every password field is also empty.
				if (MyTools.isnull(phoneString)) {
					Toast.makeText(self, "请输入您的原手机号码", Toast.LENGTH_SHORT)
							.show();
				} else if (!MyTools.isMobileNo(phoneString)) {
					Toast.makeText(self, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				} else if (MyTools.isnull(old_passwordString)) {
					Toast.makeText(self, "请输入您的原密码", Toast.LENGTH_SHORT).show();
				} else if (!MyTools.isPass(old_passwordString)) {
					Toast.makeText(self, "密码长度应为6~20个数字或者字母",
							Toast.LENGTH_SHORT).show();
				} else if (MyTools.isnull(new_passwordString)) {
					Toast.makeText(self, "请输入您的新密码", Toast.LENGTH_SHORT).show();
				} else if (!MyTools.isPass(new_passwordString)) {
					Toast.makeText(self, "密码长度应为6~20个数字或者字母",
							Toast.LENGTH_SHORT).show();
				} else if (MyTools.isnull(confirm_passwordData)) {
					Toast.makeText(self, "请输入确认密码", Toast.LENGTH_SHORT).show();
				} else if (!new_passwordString.equals(confirm_passwordData)) {
					Toast.makeText(self, "密码不一致请重新确认", Toast.LENGTH_SHORT)
							.show();
				} else if (old_passwordString.equals(new_passwordString)) {
					Toast.makeText(self, "新密码不能与旧密码相同", Toast.LENGTH_SHORT)
							.show();
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					// Parameters start from whatever HttpUtils.getParams() already holds, and the
					// three fields below are added to it.
					RequestParams params = HttpUtils.getParams();
					params.put("phone", phoneString);
					params.put("oldPassword", old_passwordString);
					params.put("newPassword", new_passwordString);
					client.post("http://203.0.113.10:8080/aitonghui/setPassword.do", params,
							new JsonHttpResponseHandler() {
								// Created in onStart and dismissed in onFinish; the null check
								// makes onFinish do nothing if no dialog was made.
								private MyProgressBarDialog dialog = null;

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
										MyTools.log(json);
										// getString throws if "status" is missing, which lands in
										// the catch below and leaves the user with no toast at
										// all.
										String status = json.getString("status");

										// Status values are compared as strings: "10000" takes the
										// success path, "10005" and "10003" get their own toasts,
										// and any other value falls to a generic network-error
										// toast.
										if (status.equals("10000")) {
											Toast.makeText(self, "修改成功",
													Toast.LENGTH_SHORT).show();
											SharedPreferences sp = getSharedPreferences(
													"data", MODE_PRIVATE);
											SharedPreferences.Editor editor = sp
													.edit();
											// Stores MyTools.digest of phone and new password
											// rather than the raw text; commit writes
											// synchronously before finish closes the screen.
											editor.putString("password", MyTools.digest(
													phoneString, new_password.getText()
															.toString()));
											editor.commit();
											finish();
										} else if (status.equals("10005")) {
											Toast.makeText(self, "原密码错误",
													Toast.LENGTH_SHORT).show();
										} else if (status.equals("10003")) {
											Toast.makeText(self, "原手机号码错误",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(self, "网络异常",
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										MyTools.log("err");
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									// Only the overload for a JSON error body is overridden in
									// this handler.
									MyTools.checkOnFailure(statusCode, throwable, self);
								}
							});
				}
			}
		});
	}
}
