/*
 * Personal center screen. onCreate registers the screen with SysApplication, binds the views and
 * gives each entry row its target screen. onResume calls getData every time the screen comes
 * forward, so changes made on the opened screens show on return. getData posts the userId from
 * HttpUtils.getParams to getUserMsg.do behind a progress dialog. It keeps the parsed PersonalBean
 * in bean and fills in the nickname, phone and VIP days. The row listeners read bean to pass the
 * current nickname and VIP value on to the change-name and VIP screens.
 */
package com.lorvatia.aiTonghui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.setting.AboutActivity;
import com.lorvatia.aiTonghui.setting.CheckUpdateActivity;
import com.lorvatia.aiTonghui.setting.ClauseActivity;
import com.lorvatia.aiTonghui.setting.FeedbackActivity;
import com.lorvatia.aiTonghui.setting.HelpActivity;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.lorvatia.aiTonghui.tools.SysApplication;
import com.lorvatia.aiTonghui.vip.DredgeVipActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

// 个人中心
public class PersonalActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private TextView nickname, phone_text, vip_text;
	/**
	 * Null until the first accepted response; the row listeners check it before adding extras.
	 */
	private PersonalBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets SysApplication.exit finish this screen along with the other activities it holds.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_personal);
		init();
		click();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		nickname = (TextView) findViewById(R.id.nickname);
		phone_text = (TextView) findViewById(R.id.phone_text);
		vip_text = (TextView) findViewById(R.id.vip_text);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		open(R.id.change_name, ChangeNameActivity.class);
		open(R.id.change_phone, ChangePhoneActivity.class);
		open(R.id.change_password, ChangePasswordActivity.class);
		open(R.id.my_baby, BBListActivity.class);
		open(R.id.dredge_vip, DredgeVipActivity.class);
		open(R.id.feedback, FeedbackActivity.class);
		open(R.id.help, HelpActivity.class);
		open(R.id.clause, ClauseActivity.class);
		open(R.id.about, AboutActivity.class);
		open(R.id.check_update, CheckUpdateActivity.class);
	}

	private void open(int id, final Class<?> cls) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, cls);
				// Extras go only to these two targets and only once bean is loaded. A tap before
				// the first load opens the screen without them.
				if (bean != null && cls == ChangeNameActivity.class) intent.putExtra("name", bean.getNickname());
				if (bean != null && cls == DredgeVipActivity.class) intent.putExtra("vipTime", bean.getVip());
				startActivity(intent);
			}
		});
	}

	// 加载个人信息
	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getUserMsg.do", params, new JsonHttpResponseHandler() {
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
						// bean is replaced on every accepted reload, so later taps pass the newest
						// nickname and VIP value.
						bean = new Gson().fromJson(response.getString("data"), PersonalBean.class);
						nickname.setText(bean.getNickname());
						phone_text.setText(bean.getPhone());
						// With vip "30" this reads "VIP剩余30天"; a missing vip prints "null".
						vip_text.setText("VIP剩余" + bean.getVip() + "天");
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
}
