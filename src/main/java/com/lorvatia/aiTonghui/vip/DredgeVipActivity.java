/*
 * Shows the user's VIP day count and leads to the VIP purchase screen. onCreate binds the views,
 * which also fills the day count from the "vipTime" intent extra. It then wires the buttons and
 * asks the server for the user record. A successful reply replaces the day count only when its VIP
 * value is above zero. Confirm opens SubmitActivity, the on-screen back button finishes, and the
 * system back key returns to PersonalActivity instead.
 */
package com.lorvatia.aiTonghui.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.personal.PersonalActivity;
import com.lorvatia.aiTonghui.personal.PersonalBean;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

//开通VIP
public class DredgeVipActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private TextView day;
	private Button confirm;
	/**
	 * Stays null until the user-record reply is parsed in getData.
	 */
	private PersonalBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dredge_vip);
		init();
		click();
		// Called last so that day is already bound when the asynchronous reply arrives.
		getData();
	}

	//加载信息
	private void getData() {
		final AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		final RequestParams params = HttpUtils.getParams();
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getUserMsg.do", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
						try {
							if (MyTools.checkReturnData(response, self)) {
								String data = response.getString("data");
								Gson gson=new Gson();
								bean=gson.fromJson(data, PersonalBean.class);
								// The VIP field arrives as a string. A non-numeric value throws
								// here and is caught below, so the day text from the intent stays.
								int vipTime=Integer.parseInt(bean.getVip());
								// Zero or less keeps the text set from the intent extra, so a
								// reply of "0" changes nothing on screen.
								if(vipTime>0){
								day.setText(bean.getVip());}
								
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

	@Override
	public void onBackPressed() {
		Intent intent=new Intent(self,PersonalActivity.class);
		// CLEAR_TOP returns to an existing PersonalActivity and removes this screen and any above
		// it, unlike back_btn, which only finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		day = (TextView) findViewById(R.id.day);
		confirm = (Button) findViewById(R.id.confirm);
		// Gives the screen a value at once, before getData's reply can overwrite it.
		day.setText(getIntent().getStringExtra("vipTime"));
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(self, SubmitActivity.class);
				startActivity(intent);
			}
		});
	}

}
