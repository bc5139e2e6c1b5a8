/*
 * Lets the user choose how many months of VIP to buy and passes the month count and total to
 * PaymentActivity. The price starts at 10 and is replaced by the server's "price" value when
 * getPrice.do answers successfully, while monthNum starts at 1. The minus and plus buttons change
 * monthNum. Each of those taps, and the price reply, rewrites the total as monthNum times
 * vipPrice, so the total shown always reflects whichever of them ran last.
 */
package com.lorvatia.aiTonghui.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

//结算
public class SubmitActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private TextView vip_price;
	private TextView month;
	private TextView total;
	private ImageView minus;
	private ImageView plus;
	private Button confirm;
	/**
	 * Used as the price until a price reply succeeds, and kept for good if none does.
	 */
	private double vipPrice=10;
	/**
	 * Kept at one or above by the minus handler's guard.
	 */
	private int monthNum=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_vip);
		init();
		click();
		getData();
	}
	
	//获取VIP价格
	private void getData() {
		final AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		final RequestParams params = HttpUtils.getParams();
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getPrice.do", params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// Created when the request starts and dismissed in onFinish, which the
						// handler runs after success or failure.
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						// Skips dismissal if the dialog was never created.
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
						try {
							if (MyTools.checkReturnData(response, self)) {
								JSONObject data = response.getJSONObject("data");
								String vipPriceStr = data.getString("price");
								// A non-numeric price throws and is caught below, which leaves the
								// previous vipPrice in place.
								vipPrice=Double.parseDouble(vipPriceStr);
								vip_price.setText("¥"+vipPrice);
								// Uses the current monthNum, so months picked before the reply are
								// repriced. For example, 3 months at a price of 12 shows "¥36.0".
								total.setText("¥"+monthNum*vipPrice);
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
		vip_price = (TextView) findViewById(R.id.vip_price);
		month = (TextView) findViewById(R.id.month);
		total = (TextView) findViewById(R.id.total);
		minus = (ImageView) findViewById(R.id.minus);
		plus = (ImageView) findViewById(R.id.plus);
		confirm = (Button) findViewById(R.id.confirm);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One month is the floor, so a tap at 1 does nothing.
				if(monthNum>1){
				monthNum--;
				month.setText(monthNum + "");
				total.setText("¥"+monthNum*vipPrice);
				}
			}
		});
		plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No upper bound. Each tap adds vipPrice to the total, so 2 months at the default
				// 10 shows "¥20.0".
				monthNum++;
				month.setText(monthNum + "");
				total.setText("¥"+monthNum*vipPrice);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(self,PaymentActivity.class);
				// Both values travel as strings, and the total uses double-to-string conversion,
				// so 2 × 10 arrives as "20.0".
				intent.putExtra("month", monthNum+"");
				intent.putExtra("total", monthNum*vipPrice+"");
				startActivity(intent);
			}
		});
	}

}
