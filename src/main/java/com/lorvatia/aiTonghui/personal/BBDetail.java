/*
 * Shows one baby's profile. onCreate binds the views, then getData posts the babyId from the
 * intent to getBabyDetail.do. A progress dialog covers the request from onStart to onFinish. When
 * MyTools.checkReturnData accepts the response, Gson parses its data field into BabyDetailBean,
 * Universal Image Loader loads the photo, and each text view gets a labelled value. The relatives
 * view lists only the relations that have a name. A rejected response or a network failure ends in
 * a toast from MyTools, and a parsing error is only logged.
 */
package com.lorvatia.aiTonghui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;
import org.json.JSONObject;

// 宝贝详情
public class BBDetail extends Activity {
	/**
	 * Captures the activity for the anonymous listener and response handler, where this would mean
	 * the handler itself.
	 */
	private Activity self = this;
	private ImageButton back_btn;
	private ImageView image;
	private TextView name, sex, age, birth, kindergarten, classes, growth_count, relatives;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbdetail);
		init();
		// Runs after init because the response handler writes into the views that init binds.
		getData();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		sex = (TextView) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);
		birth = (TextView) findViewById(R.id.birth);
		kindergarten = (TextView) findViewById(R.id.kindergarten);
		classes = (TextView) findViewById(R.id.classes);
		growth_count = (TextView) findViewById(R.id.growth_count);
		relatives = (TextView) findViewById(R.id.relatives);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		// The caller must pass babyId as a string extra; getStringExtra returns null when it is
		// absent.
		params.put("babyId", getIntent().getStringExtra("babyId"));
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getBabyDetail.do", params, new JsonHttpResponseHandler() {
			private MyProgressBarDialog dialog;

			@Override
			public void onStart() {
				// The dialog shows itself in its constructor, so creating it here is what puts it
				// on screen.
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
						BabyDetailBean.Baby b = new Gson().fromJson(response.getString("data"), BabyDetailBean.class).getBaby();
						ImageLoader imageloader = ImageLoader.getInstance();
						imageloader.init(ImageLoaderConfiguration.createDefault(self));
						imageloader.displayImage("http://203.0.113.10:8080/aitonghui/" + b.getPhoto(), image, ImageLoaderTools.getOptions());
						name.setText(b.getName());
						sex.setText("性别：" + b.getSex());
						age.setText("年龄：" + b.getAge() + "岁");
						birth.setText("生日：" + b.getBirth());
						kindergarten.setText("幼儿园：" + b.getKindergarten());
						classes.setText("班级：" + b.getClasses());
						growth_count.setText("共" + b.getGrowthCount() + "条记录");
						StringBuilder sb = new StringBuilder();
						String[][] people = { { "爸爸", b.getFatherName() }, { "妈妈", b.getMotherName() }, { "爷爷", b.getGrandpaName() },
								{ "奶奶", b.getGrandmaName() }, { "外公", b.getGrandfatherName() }, { "外婆", b.getGrandmotherName() },
								{ "老师", b.getTeacherName() } };
						for (String[] p : people) {
							// The separator goes in only once sb already holds text, so with only
							// father A and teacher B the result is "爸爸：A\n老师：B", with no leading
							// or trailing newline. MyTools.isnull skips blank and null names.
							if (!MyTools.isnull(p[1])) sb.append(sb.length() > 0 ? "\n" : "").append(p[0] + "：" + p[1]);
						}
						relatives.setText(sb.toString());
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}

			// Both overloads, one for a text body and one for a JSON body, end in the same toast.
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
