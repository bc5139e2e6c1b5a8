/*
 * Shows the daily recipe list for one kindergarten. onCreate binds the views, wires the back
 * button, then posts the kindergartenId it received to the recipe endpoint. On an accepted
 * response, the JSON "data" field is parsed by Gson into a SchoolRecipeBean. Its recipes and
 * photos then go to SchoolRecipeAdapter, which fills the ListView. A progress dialog is created
 * when the request starts and dismissed when it finishes, and HTTP failures are handed to
 * MyTools.checkOnFailure.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 园所食谱
 * 
 */
public class SchoolRecipeActivity extends Activity {

	private Activity self = this;

	private ImageButton back_btn;

	private ListView list;
	private SchoolRecipeAdapter adapter;
	/**
	 * Starts as an empty bean and is replaced by the parsed result only when a response passes
	 * checkReturnData.
	 */
	private SchoolRecipeBean bean = new SchoolRecipeBean();

	private String kindergartenId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_recipe);
		// init must run before click and getData, because both read fields that init assigns:
		// back_btn and kindergartenId.
		init();
		click();
		getData();

	}

	private void init() {
		// If the launching Intent carries no "kindergartenId" extra this is null, and it is still
		// put into the request unchanged.
		kindergartenId = getIntent().getStringExtra("kindergartenId");

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		list = (ListView) findViewById(R.id.list);

	}

	private void click() {
		back_btn.setOnClickListener(returnClick);

	}

	private View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SchoolRecipeActivity.this.finish();
		}
	};

	private void getData() {

		AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
		RequestParams params = HttpUtils.getParams();
		params.put("kindergartenId", kindergartenId);
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getKindergartenRecipe.do", params,
				new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// Kept in a field of the handler so onFinish can dismiss the same dialog
						// that onStart created.
						dialog = new MyProgressBarDialog(self);
					}

					@Override
					public void onFinish() {
						// Guards the dismiss in case no dialog was created for this request.
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {

							// Only an accepted response is parsed; otherwise the ListView keeps
							// whatever adapter it had, which is none on first load.
							if (MyTools.checkReturnData(json, self)) {
								String data = json.getString("data");
								Gson gson = new Gson();
								// The "data" value is read as a string and parsed again by Gson,
								// so its keys must match the field names in SchoolRecipeBean.
								bean = gson.fromJson(data, SchoolRecipeBean.class);
								// The adapter adds two placeholder entries to bean.getRecipes()
								// itself, so the bean's list grows by two here.
								adapter = new SchoolRecipeAdapter(
										bean.getRecipes(), bean.getPhotos(), self);
								list.setAdapter(adapter);
							}

						} catch (Exception e) {
							// Any exception, such as a missing "data" key or a null recipes list
							// reaching the adapter, is only logged, and the list stays as it was.
							MyTools.log("err");

							e.printStackTrace();
						}
					}

					// fail

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// The handler has two failure overloads, one for a JSON error body and one
						// for a raw string body, and both route to the same check.
						MyTools.checkOnFailure(statusCode, throwable, self);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyTools.checkOnFailure(statusCode, throwable, self);
					}
				});
	}
}
