/*
 * Shows a list of baby-share posts, each row holding the poster's name, avatar, title, text, time
 * and a grid of photos. getView recycles rows through DataHolder, sizes the photo grid from the
 * photo count and hands the photo paths to a new BabyShareListImageAdapter for each row. Tapping a
 * photo opens BabyShareBigImageActivity at that photo. When isPublisher is not "0", each row shows
 * a delete button that asks for confirmation, posts the share id to the server and, on an accepted
 * reply, removes the item from the shared data list and refreshes the list.
 */
package com.lorvatia.aiTonghui.babyshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.DensityUtil;
import com.lorvatia.aiTonghui.tools.GlobalData;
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

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BabyShareAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, not a copy, so a successful delete shrinks the caller's list as
	 * well.
	 */
	private List<BabyShareBean> data;
	private Activity self;
	
	/**
	 * Caches the child views of one row and is stored as the row's tag, so a recycled row skips
	 * the findViewById lookups.
	 */
	public final class DataHolder {
		public TextView title, name, content, time;
		public ImageView head_image;
		public Button delete;
		public GridView noScrollgridview;
	}

	/**
	 * "0" hides the delete button on every row and any other value shows it; it must not be null,
	 * since getView calls equals on it.
	 */
	private String isPublisher;
	
	public BabyShareAdapter(
			String isPublisher,
			List<BabyShareBean> data,
			Activity self) {
		this.data = data;
		this.mInflater = LayoutInflater.from(self);
		this.self = self;
		this.isPublisher = isPublisher;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final copy of the row position for the listeners below; the grid listener's own position
		// parameter means the tapped photo instead.
		final int onPosition = position;
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		
		final ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		
		DataHolder dataHolder = null;
		// The first use of a row inflates the layout and fills a DataHolder, while a recycled
		// convertView already carries one as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_babyshare_list_data,
					null);
			dataHolder = new DataHolder();
			dataHolder.head_image = (ImageView) convertView
					.findViewById(R.id.head_image);
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			dataHolder.title = (TextView) convertView.findViewById(R.id.title);
			dataHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			dataHolder.noScrollgridview = (GridView) convertView
					.findViewById(R.id.noScrollgridview);
			dataHolder.time = (TextView) convertView.findViewById(R.id.time);
			dataHolder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}
		// The click listener is set anew on every call, so a recycled row's button acts on its
		// current position.
		if(isPublisher.equals("0")){
			dataHolder.delete.setVisibility(View.GONE);
		}else{
			dataHolder.delete.setVisibility(View.VISIBLE);
			dataHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a wrap-content confirmation dialog from again_dialog; only its OK
					// button sends the delete request.
					final Dialog builder = new Dialog(self,
							R.style.Theme_dialog);
					View diaView = LayoutInflater.from(self).inflate(
							R.layout.again_dialog, null);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					builder.setContentView(diaView, params);
					((TextView) diaView.findViewById(R.id.title))
							.setText("确认删除");
					Button cancel = (Button) diaView.findViewById(R.id.cancel);
					Button Ok = (Button) diaView.findViewById(R.id.ok);
					
					Ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AsyncHttpClient client = HttpUtils
									.getAsyncHttpClient();
							RequestParams params = HttpUtils.getParams();
							params.put("shareId", data.get(onPosition).getId());
							MyTools.log(params);
							client.post("http://203.0.113.10:8080/aitonghui/"
									+ "removeShareHistory.do", params,
									new JsonHttpResponseHandler() {
										private MyProgressBarDialog dialog;

										@Override
										public void onStart() {
											// The progress dialog lives from onStart to onFinish,
											// so it closes after success and failure alike.
											dialog = new MyProgressBarDialog(self);
										}

										@Override
										public void onFinish() {
											if (dialog != null) {
												dialog.dismiss();
											}
										}

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject json) {
											try {
												// Only a reply that checkReturnData accepts removes
												// the row. The id is copied to
												// GlobalData.babyShareDelete before remove, because
												// remove shifts later items down one index and
												// data.get(onPosition) would then return the next
												// post.
												if (MyTools.checkReturnData(
														json, self)) {
													Toast.makeText(self, "删除成功", Toast.LENGTH_SHORT).show();
													GlobalData.babyShareDelete = data.get(onPosition).getId();
													data.remove(onPosition);
													BabyShareAdapter.this.notifyDataSetChanged();
												}
											} catch (Exception e) {
												MyTools.log("err");
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											// Both failure overloads, for a text or a JSON error
											// body, go to the same handler.
											MyTools.checkOnFailure(statusCode,
													throwable, self);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONObject errorResponse) {
											MyTools.checkOnFailure(statusCode,
													throwable, self);
										}
									});
							// The confirmation dialog closes as soon as the request is queued,
							// without waiting for the reply; the progress dialog covers the wait.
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
		}
		
		dataHolder.name.setText(data.get(position).getUser());
		dataHolder.time.setText(data.get(position).getChangeTime());
		dataHolder.title.setText(data.get(position).getTitle());
		dataHolder.content.setText(data.get(position).getContent());

		// The photo count picks the grid layout: each grid row is 110 dp tall and holds up to
		// three photos, e.g. five photos give three columns in two rows, 220 dp tall at full
		// width.
		int bannerDataSize = data.get(position).getPhotos().size();

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) dataHolder.noScrollgridview
				.getLayoutParams();// 取图片网格当前的布局参数

		// One to three photos get that many columns at 110 dp each, so the grid is only as wide as
		// its photos; four to nine use the full width. Counts above nine match no branch, leaving
		// the visibility and size already on the grid.
		if (bannerDataSize == 0) {
			dataHolder.noScrollgridview.setVisibility(View.GONE);
		} else if (bannerDataSize == 1) {
			dataHolder.noScrollgridview.setVisibility(View.VISIBLE);
			dataHolder.noScrollgridview.setNumColumns(1);
			linearParams.height = DensityUtil.dip2px(self, 110);
			linearParams.width = DensityUtil.dip2px(self, 110);
		} else if (bannerDataSize == 2) {
			dataHolder.noScrollgridview.setVisibility(View.VISIBLE);
			dataHolder.noScrollgridview.setNumColumns(2);
			linearParams.height = DensityUtil.dip2px(self, 110);
			linearParams.width = DensityUtil.dip2px(self, 220);
		} else if (bannerDataSize == 3) {
			dataHolder.noScrollgridview.setVisibility(View.VISIBLE);
			dataHolder.noScrollgridview.setNumColumns(3);
			linearParams.height = DensityUtil.dip2px(self, 110);
			linearParams.width = DensityUtil.dip2px(self, 330);
		} else if (bannerDataSize <= 6) {
			dataHolder.noScrollgridview.setVisibility(View.VISIBLE);
			dataHolder.noScrollgridview.setNumColumns(3);
			linearParams.height = DensityUtil.dip2px(self, 220);
			linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		} else if (bannerDataSize <= 9) {
			dataHolder.noScrollgridview.setVisibility(View.VISIBLE);
			dataHolder.noScrollgridview.setNumColumns(3);
			linearParams.height = DensityUtil.dip2px(self, 330);
			linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		dataHolder.noScrollgridview.setLayoutParams(linearParams); // 使设置好的布局参数应用到图片网格

		dataHolder.noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Sends the row's whole photo list plus the tapped photo index, which the
					// big-image activity opens first; the list is cast to Serializable to fit
					// putExtra.
					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position, long id) {//点击查看更大图片
						MyTools.log(position + "");
						Intent intent = new Intent(self, BabyShareBigImageActivity.class);
						intent.putExtra("photos", (Serializable)data.get(onPosition).getPhotos());
						intent.putExtra("ID", position);
						self.startActivity(intent);
					}
				});

		// The avatar path from the bean is relative and is appended to the server base address.
		imageloader.displayImage(
				"http://203.0.113.10:8080/aitonghui/" + data.get(position).getUserPhoto(),
				dataHolder.head_image, options);

		// A new adapter on every call, because a recycled grid may still be showing another row's
		// photos.
		BabyShareListImageAdapter adapter = new BabyShareListImageAdapter(
				self, data.get(position).getPhotos());
		dataHolder.noScrollgridview.setAdapter(adapter);
		return convertView;
	}
}
