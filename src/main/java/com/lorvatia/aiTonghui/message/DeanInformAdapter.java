/*
 * Binds each message in a list to a row showing its title, content, change time and a photo loaded
 * from the server. Recycled rows are reused through a holder stored in the view tag. The adapter
 * keeps the list by reference, so rows added to that list appear after notifyDataSetChanged.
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
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class DeanInformAdapter extends BaseAdapter {

	private LayoutInflater mInflater;// 布局填充器
	private List<MessageBean> data = null;
	private Context self;

	public DeanInformAdapter(List<MessageBean> data, Context self) {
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
		// Returns the position itself, not the message; code that needs the bean reads the list
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		DataHolder dataHolder = null;
		// A new row is inflated and its child views are cached in a holder set as its tag; a
		// recycled row just reads that tag back.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_dean_inform_list, null);
			dataHolder = new DataHolder();

			dataHolder.image = (ImageView) convertView.findViewById(R.id.image);
			dataHolder.title = (TextView) convertView.findViewById(R.id.title);
			dataHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			dataHolder.time = (TextView) convertView
					.findViewById(R.id.time);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}

		dataHolder.title.setText(data.get(position).getTitle());
		dataHolder.content.setText(data.get(position).getContent());		
		dataHolder.time.setText(data.get(position).getChangeTime());		
		
		// The photo field is a path appended to the server's base address.
		imageloader.displayImage("http://203.0.113.10:8080/aitonghui/" + data.get(position).getPhoto(),
				dataHolder.image, options);
		return convertView;
	}

	/**
	 * Holds one row's child views, so getView looks them up only once per inflated row.
	 */
	public final class DataHolder {
		private ImageView image;
		private TextView title;
		private TextView content;
		private TextView time;

	}
}
