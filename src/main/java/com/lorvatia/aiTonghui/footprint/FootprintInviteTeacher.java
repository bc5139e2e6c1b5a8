/*
 * Binds a teacher to a baby in three steps: pick a school, pick one of that school's classes, then
 * type the teacher's full name and confirm. The school and class pickers are started for result
 * with request codes 1 and 2, and onActivityResult stores the beans they return in schoolBean and
 * teacherBean. Confirm checks both beans and the name in that order before posting the ids, the
 * typed name and the incoming "babyId" extra to the server. An accepted reply opens
 * FootprintHomeActivity, and failures go to MyTools.checkOnFailure.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.home.SchoolListBean;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;
import org.json.JSONObject;

public class FootprintInviteTeacher extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private TextView complete;
	private ImageView teacher_image;
	private TextView school_name;
	private TextView grade_name;
	private TextView teacher_name;
	private EditText teacher_true_name;
	private Button confirm;
	private RelativeLayout school_layout;
	private RelativeLayout grade_layout;
	/**
	 * Set by the school picker's result; it is null until then, and both the class picker and
	 * confirm require it.
	 */
	private SchoolListBean schoolBean;
	/**
	 * Set by the class picker's result and cleared whenever a new school is picked, so confirm
	 * cannot send a class chosen under an earlier school.
	 */
	private FootprintTeacherBean teacherBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_teacher);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		teacher_image = (ImageView) findViewById(R.id.teacher_image);
		complete = (TextView) findViewById(R.id.complete);
		school_name = (TextView) findViewById(R.id.shcool_name);
		grade_name = (TextView) findViewById(R.id.grade_name);
		teacher_name = (TextView) findViewById(R.id.teacher_name);
		teacher_true_name = (EditText) findViewById(R.id.teacher_true_name);
		confirm = (Button) findViewById(R.id.confirm);
		school_layout = (RelativeLayout) findViewById(R.id.school_layout);
		grade_layout = (RelativeLayout) findViewById(R.id.grade_layout);
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		school_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(self, FootprintSelectSchool.class);
				startActivityForResult(it, 1);
			}
		});
		grade_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Class picking needs the school id, so without a school only a prompt toast is
				// shown.
				if (schoolBean == null) {
					Toast.makeText(self, "请先选择学校", Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(self, FootprintSelectClasses.class);
					it.putExtra("kindergartenId", schoolBean.getId());
					startActivityForResult(it, 2);
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run school, then class, then name, so the toast names the first step
				// still missing.
				if (schoolBean == null) {
					Toast.makeText(self, "请先选择学校", Toast.LENGTH_SHORT).show();
				} else if (teacherBean == null) {
					Toast.makeText(self, "请先选择班级", Toast.LENGTH_SHORT).show();
				} else if (MyTools.isnull(teacher_true_name.getText()
						.toString())) {
					Toast.makeText(self, "请先输入老师的全名", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The client and base parameter set come from HttpUtils; the three ids come
					// from the two picked beans.
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					params.put("kindergartenId", schoolBean.getId());
					params.put("teacherId", teacherBean.getTeacherId());
					params.put("classId", teacherBean.getId());
					// the server checks the full name: the class list only holds it masked
					params.put("teacherTrueName", teacher_true_name.getText().toString());
					params.put("babyId",
							FootprintInviteTeacher.this.getIntent()
									.getStringExtra("babyId"));
					MyTools.log(params);
					client.post("http://203.0.113.10:8080/api/setBabyTeacher.do",
							params, new JsonHttpResponseHandler() {
								// Created in onStart and dismissed in onFinish, which runs after
								// either success or failure.
								private MyProgressBarDialog dialog;

								@Override
								public void onStart() {
									dialog=new MyProgressBarDialog(self);
								}

								@Override
								public void onFinish() {
									if(dialog != null){
										dialog.dismiss();
									}
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject json) {
									try {
										// Only when checkReturnData accepts the reply does the
										// user see the success toast and move to the home screen.
										// This activity is not finished and stays on the back
										// stack.
										if (MyTools.checkReturnData(json, self)) {
											Toast.makeText(self, "邀请成功",
													Toast.LENGTH_SHORT).show();
											Intent it = new Intent(self,
													FootprintHomeActivity.class);
											startActivity(it);
										}
									} catch (Exception e) {
										MyTools.log("err");
										e.printStackTrace();
									}
								}

								// Both failure overloads, for plain-text and for JSON error
								// bodies, go to the same handler.
								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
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
	}

	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FootprintInviteTeacher.this.finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any result that carries data counts as a choice, and a null
		// data intent changes nothing.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// The picker is expected to return its selection as a Serializable under "bean".
				schoolBean = (SchoolListBean) data.getSerializableExtra("bean");
				school_name.setText(schoolBean.getName());
				// a class of the school chosen before does not belong to this one
				teacherBean = null;
				grade_name.setText("");
				teacher_name.setText("");
				teacher_image.setImageDrawable(null);
			}
			break;
		case 2:
			if (data != null) {
				teacherBean = (FootprintTeacherBean) data
						.getSerializableExtra("bean");
				grade_name.setText(teacherBean.getName());
				// show only the first character of the teacher's name, mask the rest
				String teacherName=(String) teacherBean.getTeacherTrueName().subSequence(0, 1);
				for (int i = 1; i < teacherBean.getTeacherTrueName().length(); i++) {
					teacherName+="*";
				}
				teacher_name.setText(teacherName);
				DisplayImageOptions options = ImageLoaderTools.getOptions();
				ImageLoader imageloader = ImageLoader.getInstance();
				imageloader.init(ImageLoaderConfiguration.createDefault(self));
				// The teacher's photo path is relative and is joined to the server base, as the
				// adapter does for its images.
				imageloader.displayImage("http://203.0.113.10:8080/api/"
						+ teacherBean.getTeacherPhoto(), teacher_image, options);
			}
			break;
		}
	}

}
