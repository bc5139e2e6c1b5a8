/*
 * Form for adding a baby: a typed name, a girl or boy radio choice, a birth date from a date
 * picker, and the user's relation from a list. The pickers store their results in birth and
 * relationship, which stay null until chosen. Confirm checks name, then birth, then relation, and
 * only then posts all values. A reply accepted by MyTools.checkReturnData closes the screen.
 */
package com.lorvatia.aiTonghui.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

// 添加宝贝
public class AddBabyActivity extends Activity {
	/**
	 * Order matters: the chosen index plus one is sent as the relationship code, so 爸爸 is 1 and 外婆
	 * is 6.
	 */
	private static final String[] RELATIONS = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆" };
	private Activity self = this;
	private ImageButton back_btn;
	private EditText name;
	private RadioButton girl;
	private TextView birth_text, relative_name;
	private Button confirm;
	/**
	 * Both stay null until the user picks a date or a relation, and confirm treats null as a
	 * missing choice.
	 */
	private String birth, relationship;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_baby);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		name = (EditText) findViewById(R.id.name);
		girl = (RadioButton) findViewById(R.id.girl);
		birth_text = (TextView) findViewById(R.id.birth_text);
		relative_name = (TextView) findViewById(R.id.relative_name);
		confirm = (Button) findViewById(R.id.confirm);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 生日
		birth_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today's date.
				Calendar c = Calendar.getInstance();
				DatePickerDialog dateDialog = new DatePickerDialog(self, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int y, int m, int d) {
						// Calendar months are zero-based, so month index 2 with day 5 becomes
						// -03-05 after the year, and %02d pads to two digits.
						birth = String.format("%d-%02d-%02d", y, m + 1, d);
						birth_text.setText(birth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				// No date after now can be chosen.
				dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				dateDialog.show();
			}
		});
		// 与宝宝的关系
		relative_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(self).setItems(RELATIONS, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored as text of the one-based index, while the label shown is the list
						// entry itself.
						relationship = (which + 1) + "";
						relative_name.setText(RELATIONS[which]);
					}
				}).show();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String babyName = name.getText().toString();
				if (MyTools.isnull(babyName)) {
					Toast.makeText(self, "请输入宝宝姓名", Toast.LENGTH_SHORT).show();
				} else if (birth == null) {
					Toast.makeText(self, "请选择宝宝生日", Toast.LENGTH_SHORT).show();
				} else if (relationship == null) {
					Toast.makeText(self, "请选择与宝宝的关系", Toast.LENGTH_SHORT).show();
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					params.put("name", babyName);
					// Only the girl button is read, so 男 is sent whenever it is not checked.
					params.put("sex", girl.isChecked() ? "女" : "男");
					params.put("birth", birth);
					params.put("relationship", relationship);
					// Logs the full parameter set, including name and birth, through MyTools.log.
					MyTools.log(params);
					client.post("http://203.0.113.10:8080/aitonghui/addBaby.do", params, new JsonHttpResponseHandler() {
						private MyProgressBarDialog dialog;

						@Override
						public void onStart() {
							// Created when the request starts and dismissed in onFinish, which
							// follows both success and failure.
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
								// The screen closes only when checkReturnData accepts the reply.
								// An exception is logged and the form stays open.
								if (MyTools.checkReturnData(response, self)) {
									Toast.makeText(self, "添加成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (Exception e) {
								MyTools.log("err");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
							// Both failure overloads, for a text body and a JSON body, go to the
							// same handler.
							MyTools.checkOnFailure(statusCode, throwable, self);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
							MyTools.checkOnFailure(statusCode, throwable, self);
						}
					});
				}
			}
		});
	}
}
