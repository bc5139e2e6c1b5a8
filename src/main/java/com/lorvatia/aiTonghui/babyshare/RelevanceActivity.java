/*
 * Links the user to a baby through an invitation code and a chosen relationship. Each edit of the
 * code field posts the code to getAssociatedBaby, and a reply that still matches the field shows
 * the baby's name and stores the server's relationship names in dataList. Tapping the relationship
 * row opens a popup with one button per stored name, and a choice sets both relativeNumBer and the
 * relative_name label. Confirm checks that a code and a choice exist, turns the label text into a
 * relationship number, posts it with the code to associatedBaby and closes the screen on success.
 */
package com.lorvatia.aiTonghui.babyshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.DensityUtil;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class RelevanceActivity extends Activity {

	private Activity self = this;
	private ImageButton back_btn;
	private EditText invitation_code;
	private TextView hint_text, relative_name;
	private RelativeLayout relevance_relative;
	private Button skip, confirm;

	/**
	 * Empty means no relationship chosen yet; a popup choice sets it to the 1-based position in
	 * dataList, and confirm only checks that it is non-empty.
	 */
	private String relativeNumBer = ""; // 与宝宝关系 选的序号

	/**
	 * Relationship names from the last accepted code lookup; null before any lookup succeeds or
	 * after a reply fails to parse, in which case the popup shows a toast instead of opening.
	 */
	private List<String> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relevance);

		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		invitation_code = (EditText) findViewById(R.id.invitation_code);
		hint_text = (TextView) findViewById(R.id.hint_text);
		relevance_relative = (RelativeLayout) findViewById(R.id.relevance_relative);
		skip = (Button) findViewById(R.id.skip);
		confirm = (Button) findViewById(R.id.confirm);

		relative_name = (TextView) findViewById(R.id.relative_name);

		invitation_code.addTextChangedListener(watcher);

	}

	private void click() {
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		relevance_relative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The constructor both builds and shows the popup, so nothing keeps the object.
				new relativePopupWindows(self, relevance_relative);
			}
		});

		skip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyTools.isnull(invitation_code.getText().toString())) {
					Toast.makeText(self, "请填写邀请码", Toast.LENGTH_SHORT).show();
				} else if (MyTools.isnull(relativeNumBer)) {
					Toast.makeText(self, "请选择与宝宝的关系", Toast.LENGTH_SHORT).show();
				} else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
					RequestParams params = HttpUtils.getParams();
					params.put("babyId", invitation_code.getText().toString());
					// The number sent comes from the label text, not from relativeNumBer: for
					// example a label of 奶奶 sends 4. A label matching none of the six names leaves
					// relationship out of the request.
					switch (relative_name.getText().toString()) {
					case "爸爸":
						params.put("relationship", "1");
						break;
					case "妈妈":
						params.put("relationship", "2");
						break;
					case "爷爷":
						params.put("relationship", "3");
						break;
					case "奶奶":
						params.put("relationship", "4");
						break;
					case "外公":
						params.put("relationship", "5");
						break;
					case "外婆":
						params.put("relationship", "6");
						break;
					}
					MyTools.log(params);
					client.post("http://203.0.113.10:8080/aitonghui/associatedBaby.do", params, new JsonHttpResponseHandler() {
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
						public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
							try {
								// Leaves the screen only when MyTools.checkReturnData accepts the
								// reply; otherwise the user stays on the form.
								if (MyTools.checkReturnData(json, self)) {
									Toast.makeText(self, "关联成功", Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (Exception e) {
								MyTools.log("err");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// 输出错误信息
							MyTools.checkOnFailure(statusCode, throwable, self);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							// 输出错误信息
							MyTools.checkOnFailure(statusCode, throwable, self);
						}
					});

				}
			}
		});

	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, including each typed character, so several lookups can be in
			// flight at once.
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
			RequestParams params = HttpUtils.getParams();
			// Captured so the reply can be matched against the field's text when it arrives.
			final String code = invitation_code.getText().toString();
			params.put("babyId", code);

			MyTools.log(params);
			client.post("http://203.0.113.10:8080/aitonghui/getAssociatedBaby.do", params, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					// Replies for a code the user has since changed are dropped, so a slow earlier
					// lookup cannot overwrite the result for the current code.
					if (!code.equals(invitation_code.getText().toString())) {
						return;
					}
					try {
						if (MyTools.checkReturnData(json, self)) {
							JSONObject data = json.getJSONObject("data");
							String parentList = data.getString("parentList");
							String name = data.getString("babyName");

							hint_text.setText("宝宝姓名:" + name);

							dataList = new Gson().fromJson(parentList, new TypeToken<List<String>>() {
							}.getType());
						}
					} catch (Exception e) {
						// A missing data object or field, or a list that will not parse, lands
						// here: the hint asks for a valid code, and the earlier lookup result and
						// relationship choice are dropped.
						MyTools.log("err");
						hint_text.setText("请输入正确邀请码");
						dataList = null;
						relativeNumBer = "";
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// 输出错误信息
					MyTools.checkOnFailure(statusCode, throwable, self);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// 输出错误信息
					MyTools.checkOnFailure(statusCode, throwable, self);
				}
			});

		}
	};

	public class relativePopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		@SuppressLint({ "InflateParams", "Recycle" })
		public relativePopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.popup_relevance, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			// Without a successful lookup there are no names to offer, and the window is then
			// never shown.
			if (dataList != null) {
				for (int i = 0; i < dataList.size(); i++) {
					View btnView = View.inflate(mContext, R.layout.item_relevance, null);

					btnView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bggray));
					RelativeLayout btnRel = (RelativeLayout) btnView.findViewById(R.id.btn_relativelayout);
					// Each row is 51dp tall and holds a 50dp button inset 10dp on each side.
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(self, 51));
					btnRel.setLayoutParams(rlp);

					Button btn = (Button) btnView.findViewById(R.id.btn);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(self, 50));
					lp.setMargins(DensityUtil.dip2px(self, 10), 0, DensityUtil.dip2px(self, 10), 0);
					btn.setLayoutParams(lp);
					btn.setText(dataList.get(i));

					final int index = i;
					final String name = dataList.get(i);
					btn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Stored 1-based, so the first listed name gives "1".
							relativeNumBer = (index + 1) + "";
							relative_name.setText(name);
							dismiss();
						}
					});
					ll_popup.addView(btnRel);
				}

				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.WRAP_CONTENT);
				// A background is set so that, with focus and outside touches enabled, tapping
				// outside or pressing back dismisses the popup on older platform versions.
				setBackgroundDrawable(new BitmapDrawable());
				setFocusable(true);
				setOutsideTouchable(true);
				setContentView(view);
				showAsDropDown(parent);
				update();
			} else {
				Toast.makeText(self, "请填写邀请码", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
