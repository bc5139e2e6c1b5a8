/*
 * Lets the user book a kindergarten visit by filling a form and submitting it. The day and
 * time-slot pickers store their choices in dayString and timeString. The confirm handler reads
 * those fields along with the text inputs. It checks them in a fixed order and stops at the first
 * problem with a toast. Once every check passes, it posts the fields with the kindergartenId from
 * the launching Intent to the appointment endpoint, and it closes the activity when the server
 * accepts the booking.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

/**
 * 预约参观
 * 
 */
public class SchoolVisitActivity extends Activity {

	private Activity self = this;

	private ImageButton back_btn;

	private EditText name;
	private EditText age;
	private EditText phone;
	private EditText people;
	private RelativeLayout day;
	private RelativeLayout time;
	private TextView day_text;
	private TextView time_text;
	private Button confirm;

	/**
	 * Stays null until a date is picked; confirmClick rejects the form while it is null.
	 */
	private String dayString;
	/**
	 * Stays null until one of the two slot buttons is tapped; confirmClick rejects the form while
	 * it is null.
	 */
	private String timeString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_visit);
		init();
		// Nothing is sent on creation; the only request is made from confirmClick.
		click();

	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);

		name = (EditText) findViewById(R.id.name);
		age = (EditText) findViewById(R.id.age);
		phone = (EditText) findViewById(R.id.phone);
		people = (EditText) findViewById(R.id.people);
		day = (RelativeLayout) findViewById(R.id.day);
		time = (RelativeLayout) findViewById(R.id.time);
		confirm = (Button) findViewById(R.id.confirm);
		day_text = (TextView) findViewById(R.id.day_text);
		time_text = (TextView) findViewById(R.id.time_text);

	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		day.setOnClickListener(dayClick);
		time.setOnClickListener(timeClick);
		confirm.setOnClickListener(confirmClick);
	}

	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SchoolVisitActivity.this.finish();
		}
	};

	private View.OnClickListener dayClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker opens on today's year, month and day.
			Calendar c = Calendar.getInstance();

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dateDialog = new DatePickerDialog(self,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1, and nothing is zero-padded:
							// monthOfYear 2 with dayOfMonth 5 ends in "-3-5".
							dayString = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							day_text.setText(dayString);
							// Switching the text to black marks the field as filled.
							day_text.setTextColor(getResources().getColor(
									R.color.black));

						}
					}, year, month, day);
			// 限定在当前日期后
			DatePicker datePicker = dateDialog.getDatePicker();
			// Formatting to "yyyy-MM-dd" drops the time of day, so the value given to setMinDate
			// comes from a date-only string rather than the current instant.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			long currentTime = MyTools.stringToLong(formatter.format(curDate),
					"yyyy-MM-dd");

			// Applied before the dialog is shown, so days before the minimum cannot be picked.
			datePicker.setMinDate(currentTime);
			dateDialog.show();

		}
	};

	private View.OnClickListener timeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A custom dialog that offers two fixed time slots, one per button.
			final Dialog builder = new Dialog(self, R.style.Theme_dialog);

			LayoutInflater layoutInflater = LayoutInflater.from(self);
			View diaView = layoutInflater.inflate(
					R.layout.school_visit_time_dialog, null);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			builder.setContentView(diaView, params);
			// Tapping outside closes the dialog and leaves timeString as it was, possibly still
			// null.
			builder.setCanceledOnTouchOutside(true);

			Button bt1 = (Button) diaView.findViewById(R.id.bt_1);
			Button bt2 = (Button) diaView.findViewById(R.id.bt_2);

			bt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The morning slot text becomes the second half of periodTime.
					timeString = "9:00-12:00";
					time_text.setText(timeString);
					time_text.setTextColor(getResources().getColor(
							R.color.btncolor));
					builder.dismiss();
				}
			});

			bt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					timeString = "14:00-17:00";
					time_text.setText(timeString);
					time_text.setTextColor(getResources().getColor(
							R.color.btncolor));
					builder.dismiss();
				}
			});

			builder.show();

		}
	};

	private View.OnClickListener confirmClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Read at submit time and not validated; a missing extra sends null.
			String kindergartenId = getIntent().getStringExtra(
					"kindergartenId");
			String babyName = name.getText().toString();
			String babyAge = age.getText().toString();
			String phoneString = phone.getText().toString();
			String attendance = people.getText().toString();
			// Built before the null checks, so it may hold "null" text here, but it is sent only
			// after dayString and timeString pass those checks, for example "<day> 14:00-17:00".
			String periodTime = dayString + " " + timeString;

			// Each check shows one toast and returns, so only the first failing field is reported
			// per tap.
			if (MyTools.isnull(babyName)) {
				Toast.makeText(self, "请输入宝宝姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (MyTools.isnull(babyAge)) {
				Toast.makeText(self, "请输入宝宝年龄", Toast.LENGTH_SHORT).show();
				return;
			}
			if (MyTools.isnull(phoneString)) {
				Toast.makeText(self, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}

			// The format check runs only after the emptiness check has passed.
			if (!MyTools.isMobileNo(phoneString)) {
				Toast.makeText(self, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}

			if (MyTools.isnull(attendance)) {
				Toast.makeText(self, "请输入参观人数", Toast.LENGTH_SHORT).show();
				return;
			}

			// The date and slot are checked after all the text fields.
			if (dayString == null) {
				Toast.makeText(self, "请选择日期", Toast.LENGTH_SHORT).show();
				return;
			}

			if (timeString == null) {
				Toast.makeText(self, "请选择时间段", Toast.LENGTH_SHORT).show();
				return;
			}

			AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
			RequestParams params = HttpUtils.getParams();
			params.put("kindergartenId", kindergartenId);
			params.put("babyName", babyName);
			params.put("babyAge", babyAge);
			params.put("phone", phoneString);
			params.put("attendance", attendance);
			params.put("periodTime", periodTime);

			MyTools.log(params);
			// Each tap that passes validation sends a new request.
			client.post("http://203.0.113.10:8080/aitonghui/setKindergartenAppointment.do", params,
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

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject json) {
							try {

								// Only an accepted response shows the success toast and finishes
								// the activity; otherwise the form stays open so the user can tap
								// confirm again.
								if (MyTools.checkReturnData(json, self)) {
									Toast.makeText(self, "您的预约信息已成功提交！",
											Toast.LENGTH_SHORT).show();
									SchoolVisitActivity.this.finish();

								}

							} catch (Exception e) {
								MyTools.log("err");

								e.printStackTrace();
							}
						}

						// fail

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							// Error responses with a JSON body or with a string body both go
							// through MyTools.checkOnFailure, and the form stays open.
							MyTools.checkOnFailure(statusCode, throwable, self);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							MyTools.checkOnFailure(statusCode, throwable, self);
						}
					});

		}
	};
}
