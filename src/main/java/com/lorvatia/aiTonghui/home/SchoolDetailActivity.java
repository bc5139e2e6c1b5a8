/*
 * Shows one kindergarten's page and acts as a hub to its sub-screens. The title comes from the
 * "name" extra at once. getData then posts the "id" extra to getKindergartenIntroduce.do, parses
 * the reply's "data" field into a SchoolDetailBean, and fills in the introduction text and the
 * first top image. The section panels open other screens and pass the same id, under "id" or
 * "kindergartenId" depending on the target. The bottom tab buttons and the select button open
 * other screens without extras.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.babyshare.BabyShareActivity;
import com.lorvatia.aiTonghui.footprint.FootprintHomeActivity;
import com.lorvatia.aiTonghui.personal.PersonalActivity;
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

public class SchoolDetailActivity extends Activity {
	private ImageButton back_btn, select_bt;
	private TextView school_content, dynamic_text,title_text;
	private ImageView school_image;
	private Button school_btn;
	private LinearLayout dynamic, visit, degree, recipe;
	private RelativeLayout tab_grow_btn, tab_msg_btn, tab_share_btn, tab_my_btn;
	private Activity self = this;
	/**
	 * Null until a successful reply is parsed. Each reply replaces it.
	 */
	private SchoolDetailBean bean;
	/**
	 * Set in getData from the "id" extra. onCreate runs getData before any click can arrive, so
	 * the click handlers below always see this value.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_detail);

		init();
		click();
		// init, click and getData must run in this order. click uses the views found by init, and
		// getData fills those same views when its reply arrives.
		getData();

	}

	/**
	 * Sends the kindergarten id and shows a progress dialog for the duration of the request. The
	 * page is updated only if MyTools.checkReturnData accepts the reply.
	 */
	private void getData() {
		id = getIntent().getStringExtra("id");
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("kindergartenId", id);
		MyTools.log(params);
		client.post("http://203.0.113.1:8080/aitonghui/getKindergartenIntroduce.do", params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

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
							if (MyTools.checkReturnData(json, self)) {
								// The "data" field is read as a string and then parsed by Gson
								// into the bean's fields.
								String data = json.getString("data");
								bean=new Gson().fromJson(data, SchoolDetailBean.class);
								DisplayImageOptions options=ImageLoaderTools.getOptions();
								ImageLoader imageloader=ImageLoader.getInstance();
								imageloader.init(ImageLoaderConfiguration.createDefault(self));
								// Only the first entry of the top list is shown. Its relative path
								// is appended to the server base, and an empty list leaves the
								// image unchanged.
								if (bean.getTop().size() > 0)
									imageloader.displayImage("http://203.0.113.1:8080/aitonghui/"
											+ bean.getTop().get(0), school_image, options);
								school_content.setText(bean.getIntroduce());
								}
						} catch (Exception e) {
							MyTools.log("err");
							e.printStackTrace();
						}
					}

					// Both failure overloads, for a non-JSON and a JSON error body, hand the
					// status and error to MyTools.checkOnFailure.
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
		select_bt = (ImageButton) findViewById(R.id.select_bt);
		school_content = (TextView) findViewById(R.id.school_content);
		dynamic_text = (TextView) findViewById(R.id.dynamic_text);
		title_text = (TextView) findViewById(R.id.title_text);
		school_image = (ImageView) findViewById(R.id.school_image);
		school_btn = (Button) findViewById(R.id.school_btn);
		dynamic = (LinearLayout) findViewById(R.id.dynamic);
		visit = (LinearLayout) findViewById(R.id.visit);
		degree = (LinearLayout) findViewById(R.id.degree);
		recipe = (LinearLayout) findViewById(R.id.recipe);
		tab_grow_btn = (RelativeLayout) findViewById(R.id.tab_grow_btn);
		tab_msg_btn = (RelativeLayout) findViewById(R.id.tab_msg_btn);
		tab_share_btn = (RelativeLayout) findViewById(R.id.tab_share_btn);
		tab_my_btn = (RelativeLayout) findViewById(R.id.tab_my_btn);
		
		// The title is set before the request is sent, so it shows even when the request fails.
		title_text.setText(getIntent().getStringExtra("name"));
	}

	private void click() {
		back_btn.setOnClickListener(returnClick);
		school_content.setOnClickListener(school_contentClick);
		school_image.setOnClickListener(school_imageClick);
		school_btn.setOnClickListener(school_btnClick);
		dynamic.setOnClickListener(dynamicClick);
		visit.setOnClickListener(visitClick);
		degree.setOnClickListener(degreeClick);
		recipe.setOnClickListener(recipeClick);
		tab_grow_btn.setOnClickListener(tab_grow_btnClick); 
		tab_msg_btn.setOnClickListener(tab_msg_btnClick);
		tab_share_btn.setOnClickListener(tab_share_btnClick);
		tab_my_btn.setOnClickListener(tab_my_btnClick);
		select_bt.setOnClickListener(selectClick);
	}

	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};
	
	private View.OnClickListener selectClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(self,SchoolListActivity.class);
			startActivity(intent);

		}
	};

	private View.OnClickListener school_contentClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			

		}
	};

	private View.OnClickListener school_imageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};

	/**
	 * The abstract screen gets both the name extra and the id, under "name" and "id".
	 */
	private View.OnClickListener school_btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, SchoolAbstractActivity.class);
			intent.putExtra("name", getIntent().getStringExtra("name"));
			intent.putExtra("id", id);
			startActivity(intent);
		}
	};

	/**
	 * This screen receives the id under the key "id". The visit, degree and recipe screens below
	 * receive it under "kindergartenId".
	 */
	private View.OnClickListener dynamicClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, SchoolDynamicActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);

		}
	};

	private View.OnClickListener visitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, SchoolVisitActivity.class);
			intent.putExtra("kindergartenId", id);
			startActivity(intent);

		}
	};

	/**
	 * SchoolDegreeActivity reads "kindergartenId" and sends it with the application it posts.
	 */
	private View.OnClickListener degreeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, SchoolDegreeActivity.class);
			intent.putExtra("kindergartenId", id);
			startActivity(intent);
			
		}
	};

	private View.OnClickListener recipeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, SchoolRecipeActivity.class);
			intent.putExtra("kindergartenId", id);
			startActivity(intent);

		}
	};
	/**
	 * The tab buttons start their screens without passing any kindergarten data.
	 */
	private View.OnClickListener tab_grow_btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, FootprintHomeActivity.class);
			startActivity(intent);

		}
	};
	
	private View.OnClickListener tab_msg_btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			

		}
	};
	
	private View.OnClickListener tab_share_btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, BabyShareActivity.class);
			startActivity(intent);
			
		}
	};
	
	private View.OnClickListener tab_my_btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(self, PersonalActivity.class);
			startActivity(intent);
			
	}
	};
}
