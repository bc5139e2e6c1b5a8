/*
 * Renders each baby as a list row with photo, name, sex, age, record count and class, and lets the
 * user delete a baby after confirming in a dialog. Rows are recycled: a DataHolder stored as the
 * view's tag keeps the looked-up child views, so a reused row only rebinds its text, image and
 * delete listener. A confirmed delete posts the baby's id to the server. When the reply is
 * accepted, the entry is removed from the shared list and notifyDataSetChanged redraws the rows
 * with their new positions.
 */
package com.lorvatia.aiTonghui.personal;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatia.aiTonghui.R;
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

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BBListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied: BBListActivity passes its own dataList, so data.remove here
	 * changes that list too.
	 */
	private List<BBListBean> data;

	private Activity self;

	public BBListAdapter(List<BBListBean> data, Activity self) {
		this.data = data;
		this.mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	@Override
	public int getCount() {
		// The row count follows the list size directly, so the list must not be null; an empty
		// list shows no rows.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied into a final local so the delete listener, which runs later, captures the
		// position this row had when it was bound.
		final int onPosition = position;
		DataHolder dataHolder = null;

		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		// The shared ImageLoader is given a default configuration for this activity before
		// displayImage uses it below.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children are looked up once and kept in the tag. Otherwise the saved holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bb_list, null);
			dataHolder = new DataHolder();
			dataHolder.image = (ImageView) convertView.findViewById(R.id.image);
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			dataHolder.sex = (TextView) convertView.findViewById(R.id.sex);
			dataHolder.age = (TextView) convertView.findViewById(R.id.age);
			dataHolder.record = (TextView) convertView.findViewById(R.id.record);
			dataHolder.grade = (TextView) convertView.findViewById(R.id.grade);
			dataHolder.delete = (Button) convertView.findViewById(R.id.delete);

			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}

		// The photo value is appended to a fixed server base path to form the image URL.
		imageloader.displayImage("http://203.0.113.1:8080/aitonghui/" + data.get(position).getPhoto(), dataHolder.image, options);
		dataHolder.name.setText(data.get(position).getName());
		dataHolder.sex.setText(data.get(position).getSex());
		// For example, an age of "3" shows as "3岁", and a growthCount of "12" makes the record
		// line ",共12条记录".
		dataHolder.age.setText(data.get(position).getAge() + "岁");
		dataHolder.record.setText(",共" + data.get(position).getGrowthCount() + "条记录");
		dataHolder.grade.setText(data.get(position).getKindergarten() + " " + data.get(position).getClasses());

		// 删除宝贝
		dataHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确认删除对话框
				final Dialog builder = new Dialog(self, R.style.Theme_dialog);
				LayoutInflater inflater = LayoutInflater.from(self);
				View diaView = inflater.inflate(R.layout.again_dialog, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The confirm dialog uses a custom layout sized to its content; both of its
				// buttons close it.
				builder.setContentView(diaView, params);
				((TextView) diaView.findViewById(R.id.title)).setText("确认删除");
				Button cancel = (Button) diaView.findViewById(R.id.cancel);
				Button Ok = (Button) diaView.findViewById(R.id.ok);

				Ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
						RequestParams params = HttpUtils.getParams();
						// The id is read when OK is pressed, using the position captured when the
						// row was bound.
						params.put("babyId", data.get(onPosition).getId());
						MyTools.log(params);
						client.post("http://203.0.113.1:8080/aitonghui/removeBaby.do", params, new JsonHttpResponseHandler() {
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
										Toast.makeText(self, "删除成功", Toast.LENGTH_SHORT).show();
										// Removes the entry at the captured position.
										// notifyDataSetChanged then makes the ListView call
										// getView again, so each remaining row rebinds with its
										// new position.
										data.remove(onPosition);
										notifyDataSetChanged();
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

						// The confirm dialog closes right after the request is sent rather than
						// when the reply arrives; the progress dialog covers the wait.
						builder.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
				builder.show();
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row skips findViewById. Its private fields are
	 * reachable from the adapter because it is a nested class.
	 */
	public final class DataHolder {
		private ImageView image;
		private TextView name;
		private TextView sex;
		private TextView age;
		private TextView record;
		private TextView grade;
		private Button delete;
	}
}
