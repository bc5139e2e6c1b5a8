/*
 * Lets the user write a post with a required title and text, attach up to nine gallery images, and
 * upload it. Picked images arrive in onActivityResult, which stores each content URI in dataList
 * and a reduced preview in thumbs at the same index. The grid adapter reads both lists. Publishing
 * decodes every URI again at full size, compresses it to JPEG and sends it as a string field. A
 * reply accepted by MyTools.checkReturnData closes the screen with RESULT_OK.
 */
package com.lorvatia.aiTonghui.babyshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

// 发布宝宝秀
public class BabySharePublishedActivity extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private TextView publish;
	private EditText share_title, content;
	private GridView noScrollgridview;
	/**
	 * Grows together with thumbs and stays index-aligned with it, because getView reads thumbs at
	 * a dataList position.
	 */
	private List<BabyShareImageItem> dataList = new ArrayList<BabyShareImageItem>();
	private List<Bitmap> thumbs = new ArrayList<Bitmap>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshare_published);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		publish = (TextView) findViewById(R.id.publish);
		share_title = (EditText) findViewById(R.id.share_title);
		content = (EditText) findViewById(R.id.content);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new BaseAdapter() {
			public int getCount() {
				// One extra cell holds the add button until nine images are picked; after that
				// there are nine image cells only. Example: 3 images give 4 cells, where positions
				// 0-2 are images and 3 is the add icon.
				return dataList.size() < 9 ? dataList.size() + 1 : 9;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.item_babyshare_image, parent, false);
				ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				if (position < dataList.size()) image.setImageBitmap(thumbs.get(position));
				else image.setImageResource(android.R.drawable.ic_input_add);
				return convertView;
			}
		};
		noScrollgridview.setAdapter(adapter);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 添加图片
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add cell sits at position dataList.size(). Once nine are picked no cell
				// does, so picking stops.
				if (position == dataList.size()) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 1);
				}
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = share_title.getText().toString();
				String text = content.getText().toString();
				// Title is checked first, so with both fields empty only the title prompt appears.
				if (MyTools.isnull(title)) {
					Toast.makeText(self, "请输入标题", Toast.LENGTH_SHORT).show();
					return;
				} else if (MyTools.isnull(text)) {
					Toast.makeText(self, "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
				RequestParams params = HttpUtils.getParams();
				params.put("title", title);
				params.put("content", text);
				try {
					// Each image becomes field photo0, photo1 and so on, in dataList order. Sample
					// 1 sends the full image, not the preview. ISO-8859-1 maps each byte to one
					// char, so the string has one char per JPEG byte at quality 80.
					for (int i = 0; i < dataList.size(); i++) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						decode(dataList.get(i).imagePath, 1).compress(Bitmap.CompressFormat.JPEG, 80, baos);
						params.put("photo" + i, new String(baos.toByteArray(), "ISO-8859-1"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				client.post("http://203.0.113.10:8080/aitonghui/addShare.do", params, new JsonHttpResponseHandler() {
					private MyProgressBarDialog dialog;

					@Override
					public void onStart() {
						// onFinish runs after either success or failure, so the dialog is
						// dismissed in both cases.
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
							// Only a reply accepted by checkReturnData closes the screen;
							// otherwise the form stays open.
							if (MyTools.checkReturnData(response, self)) {
								Toast.makeText(self, "发布成功", Toast.LENGTH_SHORT).show();
								// RESULT_OK tells the launching screen that a post was added.
								setResult(RESULT_OK);
								finish();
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
			}
		});
	}

	/**
	 * Reads the content URI through the ContentResolver. inSampleSize divides each side by sample,
	 * so 4 gives a quarter width and height. The stream is closed even if decoding throws, and a
	 * null result means undecodable data.
	 */
	private Bitmap decode(String path, int sample) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		InputStream in = getContentResolver().openInputStream(Uri.parse(path));
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A pick that returns no data or no URI adds nothing.
		if (requestCode == 1 && data != null && data.getData() != null) {
			try {
				BabyShareImageItem item = new BabyShareImageItem();
				item.imagePath = data.getData().toString();
				Bitmap bmp = decode(item.imagePath, 4);
				// An undecodable image is dropped, so dataList and thumbs keep the same length.
				if (bmp != null) {
					dataList.add(item);
					thumbs.add(bmp);
					adapter.notifyDataSetChanged();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
