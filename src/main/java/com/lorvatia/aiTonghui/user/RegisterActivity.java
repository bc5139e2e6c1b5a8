/*
 * Registers a new account by phone number in two stages. The verification button first posts the
 * phone to checkPhone.do; only when the reply's "registered" field is not "true" does it chain a
 * second post asking for a code, and it starts the 60-second TimeCount once
 * MyTools.checkReturnData accepts that reply. The confirm button checks all four fields locally,
 * then posts phone, password and code to register.do. On an accepted reply it saves the phone and
 * MyTools.digest of phone and password, parses "data" into GlobalData.userData and opens
 * RelevanceActivity. Every request shows a MyProgressBarDialog from onStart to onFinish and sends
 * failures to MyTools.checkOnFailure.
 */
package com.lorvatia.aiTonghui.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.lorvatia.aiTonghui.tools.UserData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	/**
	 * Kept so anonymous listeners and response handlers can pass the activity as a Context,
	 * because inside them this refers to the inner object.
	 */
	private Activity self = this;
	private ImageButton back_btn;
	private EditText username, verification, password, confirm_password;
	private Button get_verification, confirm;
	/**
	 * Drives the resend countdown shown on get_verification; it is created in init, started only
	 * after a code request is accepted, and cancelled in onDestroy.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// init must run before click, because click attaches listeners to the views that init
		// looks up.
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		username = (EditText) findViewById(R.id.username);
		verification = (EditText) findViewById(R.id.verification);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		get_verification = (Button) findViewById(R.id.get_verification);
		confirm = (Button) findViewById(R.id.confirm);

		time = new TimeCount(60000, 1000);// 实例化TimeCount定时器 第一个参数为定时的时间60s
											// 第二个参数为间隔执行的时间
	}

	private void click() {
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		get_verification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed so leading or trailing spaces do not make a valid number fail the format
				// check.
				final String phoneString = username.getText().toString().trim();
				// The empty check runs before the format check, so a blank field gets the more
				// specific "enter phone number" prompt instead of the format error.
				if (MyTools.isnull(phoneString)) {
					Toast.makeText(self, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				} else if (!MyTools.isMobileNo(phoneString)) {
					Toast.makeText(self, "手机号格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("phone", phoneString);
				MyTools.log(params);
				client.post("http://203.0.113.10:8080/aitonghui/checkPhone.do", params,
						new JsonHttpResponseHandler() {
							// One dialog per request, created in onStart and dismissed in
							// onFinish; the null check covers an onFinish that arrives without a
							// dialog having been made.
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

							public void onSuccess(int statusCode,
									Header[] headers, JSONObject json) {
								try {
									MyTools.log(json);
									// getString throws when "registered" is missing, and the catch
									// below only logs it, so in that case no code request is sent.
									String registered = json
											.getString("registered");
									// Only the exact string "true" counts as already registered;
									// any other value, such as "false" or "1", goes on to request
									// a code.
									if (registered.equals("true")) {
										Toast.makeText(self, "此手机号码已经注册",
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										AsyncHttpClient client = HttpUtils
												.getAsyncHttpClient();
										RequestParams params = new RequestParams();
										// The phone is read from the field again rather than from
										// phoneString, so whatever the field holds when checkPhone
										// answers is what gets sent.
										params.put("phone", username.getText()
												.toString().trim());
										MyTools.log(params);
										client.post(
												"http://203.0.113.10:8080/aitonghui/getVerificationCode.do",
												params,
												new JsonHttpResponseHandler() {
													private MyProgressBarDialog dialog;

													@Override
													public void onStart() {
														dialog = new MyProgressBarDialog(
																self);
													}

													@Override
													public void onFinish() {
														if (dialog != null) {
															dialog.dismiss();
														}
													}

													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															JSONObject json) {
														try {
															if (MyTools
																	.checkReturnData(
																			json,
																			self)) {
																// The countdown starts only after the server accepts
																// the code request, so a rejected or failed request
																// leaves the button usable at once.
																time.start();// 开始计时
															}
														} catch (Exception e) {
															MyTools.log("err");
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															String responseString,
															Throwable throwable) {
														// Both onFailure overloads are needed because the
														// library calls the String form for non-JSON error
														// bodies and the JSONObject form for JSON ones.
														MyTools.checkOnFailure(
																statusCode,
																throwable, self);
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															Throwable throwable,
															JSONObject errorResponse) {
														MyTools.checkOnFailure(
																statusCode,
																throwable, self);
													}
												});
									}
								} catch (Exception e) {
									MyTools.log("err");
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}
						});

			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phoneString = username.getText().toString().trim();
				final String passString = password.getText().toString().trim();
				String verificationString = verification.getText().toString()
						.trim();
				String confirm_passwordString = confirm_password.getText()
						.toString().trim();
				// The checks run in a fixed order and stop at the first problem, so only one toast
				// shows; for example, an empty password with an empty code reports only the
				// password.
				if (MyTools.isnull(phoneString)) {
					Toast.makeText(self, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				} else if (!MyTools.isMobileNo(phoneString)) {
					Toast.makeText(self, "手机号格式不正确", Toast.LENGTH_SHORT).show();
					return;
				} else if (MyTools.isnull(passString)) {
					Toast.makeText(self, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				} else if (!MyTools.isPass(passString)) {
					Toast.makeText(self, "密码长度应为6~20个数字或者字母",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (MyTools.isnull(verificationString)) {
					Toast.makeText(self, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				} else if (MyTools.isnull(confirm_passwordString)) {
					Toast.makeText(self, "请输入确认密码", Toast.LENGTH_SHORT).show();
					return;
				} else if (!passString.equals(confirm_passwordString)) {
					Toast.makeText(self, "密码不一致请重新确认", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("phone", phoneString);
				params.put("password", passString);
				// The code is sent as typed; nothing here requires that get_verification was
				// pressed first.
				params.put("verificationCode", verificationString);
				client.post("http://203.0.113.10:8080/aitonghui/register.do", params,
						new JsonHttpResponseHandler() {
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

							public void onSuccess(int statusCode,
									Header[] headers, JSONObject json) {
								try {
									if (MyTools.checkReturnData(json, self)) {
										// The "data" preferences file is where the phone and
										// derived password are kept; MODE_PRIVATE limits it to
										// this app.
										SharedPreferences sp = getSharedPreferences(
												"data", MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("phone", phoneString);
										// The stored password value is MyTools.digest computed
										// from the phone and the password, not the raw password
										// text.
										editor.putString("password", MyTools.digest(phoneString, passString));
										// commit writes synchronously and runs before "data" is
										// parsed, so the credentials are already saved even if the
										// parse below throws and RelevanceActivity is never
										// opened.
										editor.commit();// 提交修改
										String data = json.getString("data");
										// GlobalData.userData is a shared static, so the parsed
										// user becomes visible to every later screen that reads
										// it.
										GlobalData.userData = new Gson()
												.fromJson(data, UserData.class);
										Intent intent = new Intent(self,
												RelevanceActivity.class);
										// This activity is not finished here, so pressing back
										// from RelevanceActivity returns to the registration form.
										startActivity(intent);
									}
								} catch (Exception e) {
									MyTools.log("err");
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								MyTools.checkOnFailure(statusCode, throwable,
										self);
							}
						});

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super stops further onTick or onFinish calls from touching
		// get_verification after the screen is destroyed.
		time.cancel();
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button gets its original label back, becomes clickable
			// again and returns to full opacity.
			get_verification.setText("获取验证码");
			get_verification.setClickable(true);
			get_verification.setAlpha(1.0f);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is set off on every tick, so the button stays disabled for the whole
			// countdown, and the 0.5 alpha marks that state.
			get_verification.setClickable(false);
			// Integer division shows whole seconds left; for example, 45300 ms remaining shows as
			// 45.
			get_verification.setText("重获 (" + millisUntilFinished / 1000 + ")");
			get_verification.setAlpha(0.5f);
		}
	}
}
