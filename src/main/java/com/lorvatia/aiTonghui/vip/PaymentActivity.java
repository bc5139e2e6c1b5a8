/*
 * Confirms a VIP purchase. init reads the month count and the total from the intent extras and
 * shows them. The pay button first runs BillingStandIn.answer.pay with both values. Only if that
 * call returns true does it post the month to payVip.do behind a progress dialog. An accepted
 * response toasts success and closes the screen; a rejected or failed one leaves the user on this
 * screen with a toast from MyTools.
 */
package com.lorvatia.aiTonghui.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import billing.BillingStandIn;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

// 支付
public class PaymentActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private TextView month, total;
	private Button pay;
	/**
	 * Kept as the raw strings from the intent: they are shown, passed to the pay call and sent
	 * without parsing. A missing extra shows as "null" in the labels.
	 */
	private String monthString, totalString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		month = (TextView) findViewById(R.id.month);
		total = (TextView) findViewById(R.id.total);
		pay = (Button) findViewById(R.id.pay);
		monthString = getIntent().getStringExtra("month");
		totalString = getIntent().getStringExtra("total");
		month.setText("开通VIP" + monthString + "个月");
		total.setText("合计：¥" + totalString);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BillingStandIn.answer.pay(monthString, totalString)) {
					Toast.makeText(self, "支付未完成", Toast.LENGTH_SHORT).show();
					// Returning here means nothing is posted, so the server hears about the
					// purchase only after the pay call reports success.
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				// Only the month goes to the server, next to the userId from getParams; the total
				// is not sent.
				params.put("month", monthString);
				MyTools.log(params);
				client.post("http://203.0.113.10:8080/aitonghui/payVip.do", params, new JsonHttpResponseHandler() {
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

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if (MyTools.checkReturnData(response, self)) {
								Toast.makeText(self, "开通成功", Toast.LENGTH_SHORT).show();
								// The screen is finished only on an accepted response, so on an
								// error it stays open with the toast showing.
								finish();
							}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
			}
		});
	}
}
