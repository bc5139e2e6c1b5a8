/*
 * Lets a user move their account to a new phone number in two steps. The code button validates the
 * new number and asks the server whether it is registered. Only for an unregistered number does it
 * request a verification code, and then it starts a 60-second countdown that keeps the button
 * disabled. The reset button checks the code, old phone, password and new phone locally, then
 * posts all four and closes the screen on the success status. Every request shows a progress
 * dialog while it runs, and onDestroy cancels the countdown.
 */
package com.lorvatia.aiTonghui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePhoneActivity extends Activity {

	private ImageButton back_btn;
	private EditText old_phone;
	private EditText password;
	private EditText new_phone;
	private EditText verification;
	private Button get_verification;
	private Button reset;
	private Activity self = this;
	/**
	 * Countdown shared between the code request's success handler, which starts it, and onDestroy,
	 * which cancels it.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		initView();
		initClick();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		old_phone = (EditText) findViewById(R.id.old_phone);
		password = (EditText) findViewById(R.id.password);
		new_phone = (EditText) findViewById(R.id.new_phone);
		verification = (EditText) findViewById(R.id.verification);
		get_verification = (Button) findViewById(R.id.get_verification);
		reset = (Button) findViewById(R.id.reset);
		// 60000 ms in total with a tick every 1000 ms; it is built here so it exists before any
		// click can start it or onDestroy can cancel it.
		time = new TimeCount(60000, 1000);
	}

	private void initClick() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		get_verification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so a number typed with surrounding spaces still passes isMobileNo and
				// is sent without them.
				String newPhone = new_phone.getText().toString().trim();
				if (MyTools.isnull(newPhone)) {
					Toast.makeText(self, "请输入您的新手机号", Toast.LENGTH_SHORT)
							.show();
				} else if (!MyTools.isMobileNo(newPhone)) {
					Toast.makeText(self, "新手机号格式错误", Toast.LENGTH_SHORT)
							.show();
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					// Starts as an empty RequestParams, unlike the reset request, which begins
					// from HttpUtils.getParams().
					RequestParams params = new RequestParams();
					params.put("phone", newPhone);
					MyTools.log(params);
					client.post("http://203.0.113.10:8080/aitonghui/checkPhone.do", params,
							new JsonHttpResponseHandler() {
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
										String status = json.getString("status");
										// The flow goes on only with status "10000"; any other
										// status shows a code-failure toast and no code is
										// requested.
										if (status.equals("10000")) {
											String str = json
													.getString("registered");

											// Any "registered" value other than the string "true"
											// counts as unregistered and leads to a code request;
											// a registered number gets a toast instead.
											if (!str.equals("true")) {
												// These locals shadow the outer listener's client
												// and params, and the nested handler keeps its own
												// dialog field.
												AsyncHttpClient client = HttpUtils
														.getAsyncHttpClient();
												RequestParams params = new RequestParams();
												// The phone is read again from the field rather than
												// reused, so any edit made while the check was
												// running is what gets sent.
												params.put(
														"phone",
														new_phone.getText()
																.toString()
																.trim());
												MyTools.log(params);
												client.post(
														"http://203.0.113.10:8080/aitonghui/getVerificationCode.do",
														params,
														new JsonHttpResponseHandler() {
															private MyProgressBarDialog dialog = null;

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
																	MyTools.log(json);
																	// The countdown starts only when checkReturnData
																	// accepts the reply; otherwise a toast is shown and
																	// the button stays usable.
																	if (MyTools
																			.checkReturnData(
																					json,
																					self)) {
																		time.start();
																	} else {
																		Toast.makeText(
																				self,
																				"提示请输入正确的原手机号码或原密码才能获取验证码",
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																} catch (Exception e) {
																	MyTools.log("err");
																	e.printStackTrace();
																}
															}

															// Both failure overloads are overridden, so a
															// plain-text error body and a JSON one both reach
															// MyTools.checkOnFailure.
															@Override
															public void onFailure(
																	int statusCode,
																	Header[] headers,
																	String responseString,
																	Throwable throwable) {
																MyTools.checkOnFailure(
																		statusCode,
																		throwable,
																		self);
															}

															@Override
															public void onFailure(
																	int statusCode,
																	Header[] headers,
																	Throwable throwable,
																	JSONObject errorResponse) {
																MyTools.checkOnFailure(
																		statusCode,
																		throwable,
																		self);
															}
														});
											} else {
												Toast.makeText(self, "手机号码已注册",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(self, "验证码获取失败",
													Toast.LENGTH_SHORT).show();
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

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String verificationData = verification.getText().toString()
						.trim();
				String oldPhone = old_phone.getText().toString().trim();
				String passwordData = password.getText().toString().trim();
				String newPhone = new_phone.getText().toString().trim();
				// Checks run in a fixed order and stop at the first failure, so an empty code
				// field is reported before anything else is examined.
				if (MyTools.isnull(verificationData)) {
					Toast.makeText(self, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (MyTools.isnull(oldPhone)) {
					Toast.makeText(self, "请输入您的原手机号", Toast.LENGTH_SHORT)
							.show();
				} else if (!MyTools.isMobileNo(oldPhone)) {
					Toast.makeText(self, "原手机号格式错误", Toast.LENGTH_SHORT).show();
				} else if (MyTools.isnull(passwordData)) {
					Toast.makeText(self, "请输入您的原密码", Toast.LENGTH_SHORT).show();
				} else if (!isPass(passwordData)) {
					Toast.makeText(self, "密码长度应为6~20个数字或者字母",
							Toast.LENGTH_SHORT).show();
				} else if (MyTools.isnull(newPhone)) {
					Toast.makeText(self, "请输入您的新手机号", Toast.LENGTH_SHORT)
							.show();
				} else if (!MyTools.isMobileNo(newPhone)) {
					Toast.makeText(self, "新手机号格式错误", Toast.LENGTH_SHORT)
							.show();
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					// Starts from HttpUtils.getParams() and adds the four form fields below.
					RequestParams params = HttpUtils.getParams();
					params.put("oldPhone", oldPhone);
					params.put("password", passwordData);
					params.put("newPhone", newPhone);
					params.put("verificationCode", verificationData);
					client.post("http://203.0.113.10:8080/aitonghui/setPhone.do", params,
							new JsonHttpResponseHandler() {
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
										String status = json.getString("status");

										// On success the activity just closes; unlike the password
										// change, nothing is written to preferences.
										if (status.equals("10000")) {
											Toast.makeText(self, "修改成功",
													Toast.LENGTH_SHORT).show();
											finish();
										} else if (status.equals("10005")) {
											Toast.makeText(self, "原密码错误",
													Toast.LENGTH_SHORT).show();
										} else if (status.equals("10003")) {
											Toast.makeText(self, "原手机号码错误",
													Toast.LENGTH_SHORT).show();
										} else {
											// Statuses not handled above are passed to
											// MyTools.checkReturnData, and its return value is
											// ignored here.
											MyTools.checkReturnData(json, self);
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
									MyTools.checkOnFailure(statusCode,
											throwable, self);
								}
							});
				}
			}
		});
	}

	/**
	 * Returns true only when the whole string is 6 to 20 ASCII letters or digits: "abc123" passes,
	 * "abc12" is too short and "abc_123" fails on the underscore. The pattern is compiled on each
	 * call, and a null argument would throw, but the caller here passes trimmed field text.
	 */
	public static boolean isPass(String password) {
		String regex = "[0-9A-Za-z]{6,20}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any pending ticks from touching the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Inner rather than static, so it can reach get_verification and getResources of the enclosing
	 * activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the label, white text and clickability that onTick changed.
			get_verification.setText("获取验证码");
			get_verification.setClickable(true);
			get_verification.setTextColor(getResources().getColor(
					R.color.white));
		}

		/**
		 * Integer division floors the remaining time to whole seconds, so 45700 ms left shows
		 * "(45)"; clickability is cleared on every tick, so the button cannot send another request
		 * during the countdown.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			get_verification.setTextColor(getResources().getColor(
					R.color.gainsboro));
			get_verification.setClickable(false);
			get_verification.setText("(" + millisUntilFinished / 1000 + ")重获");
		}
	}
}
