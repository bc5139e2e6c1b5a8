/*
 * Binds SendWordBean items to rows of the note list. Each row shows the change time followed by
 * "寄语", the note text, and a photo loaded from a relative path joined to the server base. Row
 * views are reused through a DataHolder kept in the view tag. The adapter holds the caller's list
 * itself, so rows appended to it appear after notifyDataSetChanged.
 */
package com.lorvatia.aiTonghui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.personal.SendWordBean;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 寄语消息的适配器
 */
public class SendInformAdapter extends BaseAdapter {
	private List<SendWordBean> data;
	private LayoutInflater mInflater;
	private Context self;

	/**
	 * Keeps the given list itself rather than a copy.
	 */
	public SendInformAdapter(List<SendWordBean> data, Context self) {
		this.data = data;
		mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean; callers read the bean list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder = null;
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		// A row is inflated and its views looked up only when there is no recycled view; reused
		// rows get their holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_send_inform_list,
					null);
			dataHolder = new DataHolder();

			dataHolder.image = (ImageView) convertView.findViewById(R.id.image);
			dataHolder.title = (TextView) convertView.findViewById(R.id.title);
			dataHolder.content = (TextView) convertView
					.findViewById(R.id.content);

			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}

		// The title is the bean's change time with "寄语" appended.
		dataHolder.title.setText(data.get(position).getChangeTime() + "寄语");
		dataHolder.content.setText(data.get(position).getJiyu());
		// The stored photo value is a path that is appended to the server base to form the image
		// address.
		imageloader.displayImage("http://203.0.113.10:8080/aitonghui/"
				+ data.get(position).getPhoto(), dataHolder.image, options);
		return convertView;
	}

	public final class DataHolder {
		private ImageView image;
		private TextView title;
		private TextView time;
		private TextView content;
	}

}
