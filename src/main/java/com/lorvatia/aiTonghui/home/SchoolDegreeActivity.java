/*
 * Collects an application for a kindergarten place and posts it to the server. The form holds the
 * baby's name and age, the parent's name and phone, and an expected entrance day chosen from a
 * date picker. init must run before click, because click attaches listeners to the views that init
 * looks up. On confirm the inputs are checked in a fixed order. Only when every check passes are
 * they sent, together with the kindergartenId extra, to setKindergartenDegree.do. A successful
 * reply closes the screen.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchoolDegreeActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_degree);

		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		name = (EditText) findViewById(R.id.name);
		age = (EditText) findViewById(R.id.age);
		parent = (EditText) findViewById(R.id.parent);
		phone = (EditText) findViewById(R.id.phone);
		time = (RelativeLayout) findViewById(R.id.time);
		confirm = (Button) findViewById(R.id.confirm);
		time_text = (TextView) findViewById(R.id.time_text);
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		time.setOnClickListener(timeClick);
		confirm.setOnClickListener(confirmClick);
	}

	private ImageButton back_btn;
	private TextView time_text;
	private EditText name, age, parent, phone;
	private RelativeLayout time;
	private Button confirm;
	private Activity self = this;
	/**
	 * Stays null until a date is picked, and confirmClick refuses to submit while it is null.
	 */
	private String dayString;

	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};
	
	private View.OnClickListener timeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker opens on today's year, month and day.
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dateDialog = new DatePickerDialog(self,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int y, int m,
								int d) {
							// Calendar months count from 0, hence m + 1. m = 2 gives "-3-". Month
							// and day are not zero-padded.
							dayString = y + "-" + (m + 1) + "-" + d;
							time_text.setText(dayString);
							time_text.setTextColor(getResources().getColor(R.color.black));
						}
					}, year, month, day);
			DatePicker dp = dateDialog.getDatePicker();
			// The current time is reduced to a yyyy-MM-dd string and turned back into milliseconds
			// by MyTools.stringToLong. That value becomes the picker's earliest selectable date,
			// so past days cannot be chosen.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date curDate = new Date(System.currentTimeMillis()); 
			String curDay = sdf.format(curDate);
			long currentTime = MyTools.stringToLong(curDay, "yyyy-MM-dd");
			dp.setMinDate(currentTime);
			dateDialog.show();

		}
	};
	
	private View.OnClickListener confirmClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// SchoolDetailActivity passes this value under the same "kindergartenId" key when it
			// opens this screen.
			String kindergartenId = getIntent().getStringExtra("kindergartenId");
			String babyName = name.getText().toString();
			String babyAge = age.getText().toString();
			String phoneString = phone.getText().toString();
			String parentString = parent.getText().toString();
			String entranceTime = dayString;

			// The checks run top to bottom. The first failure shows its toast and nothing is sent,
			// so an empty name is reported before a bad phone number.
			if (MyTools.isnull(babyName)) {
				Toast.makeText(self, "请输入宝宝姓名", Toast.LENGTH_SHORT).show();
			} else if (MyTools.isnull(babyAge)) {
				Toast.makeText(self, "请输入宝宝年龄", Toast.LENGTH_SHORT).show();
			} else if (MyTools.isnull(parentString)) {
				Toast.makeText(self, "请输入父母姓名", Toast.LENGTH_SHORT).show();
			} else if (MyTools.isnull(phoneString)) {
				Toast.makeText(self, "请输入父母电话", Toast.LENGTH_SHORT).show();
			} else if (MyTools.isMobileNo(phoneString) == false) {
				Toast.makeText(self, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			} else if (dayString == null) {
				Toast.makeText(self, "请选择预计入园时间", Toast.LENGTH_SHORT).show();
			} else {
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				params.put("kindergartenId", kindergartenId);
				params.put("babyName", babyName);
				params.put("babyAge", babyAge);
				params.put("phone", phoneString);
				params.put("parentName", parentString);
				params.put("entranceTime", entranceTime);
				MyTools.log(params);
				client.post("http://203.0.113.1:8080/aitonghui/setKindergartenDegree.do", params,
						new JsonHttpResponseHandler() {
							private MyProgressBarDialog dialog;

							// The progress dialog is created when the request starts and dismissed
							// in onFinish. The null check covers onFinish running without onStart.
							public void onStart() {
								dialog = new MyProgressBarDialog(self);
							}

							public void onFinish() {
								if (dialog != null)
									dialog.dismiss();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject json) {
								try {
									// The toast and finish happen only when
									// MyTools.checkReturnData accepts the reply. Otherwise the
									// form stays open with its input.
									if (MyTools.checkReturnData(json, self)) {
										Toast.makeText(self, "您的申请信息已成功提交！", Toast.LENGTH_SHORT)
												.show();
										finish();
									}
								} catch (Exception e) {
									MyTools.log("err");
									e.printStackTrace();
								}
							}

							// One overload receives a non-JSON error body and the other a JSON
							// one. Both hand the status and error to MyTools.checkOnFailure.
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
		}

	};

}
