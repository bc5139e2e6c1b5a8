/*
 * List adapter for school news. Each row shows a remote picture plus the title, text and time of a
 * SchoolDynamicBean. A new row's views are looked up once and cached in a DataHolder set as the
 * row's tag, and recycled rows reuse that holder.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class SchoolDynamicAdapter extends BaseAdapter {

	private List<SchoolDynamicBean> data;
	private LayoutInflater mInflater;
	private Activity self;

	public SchoolDynamicAdapter(List<SchoolDynamicBean> data, Activity self) {
		this.data = data;
		this.mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean; callers read the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageLoader imageloader = ImageLoader.getInstance();
		// Called on every row; the loader is a shared singleton.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		DataHolder dataHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_school_dynamic, parent, false);
			dataHolder = new DataHolder();
			dataHolder.image = (ImageView) convertView.findViewById(R.id.dynamic_image);
			dataHolder.title = (TextView) convertView.findViewById(R.id.dynamic_title);
			dataHolder.content = (TextView) convertView.findViewById(R.id.dynamic_content);
			dataHolder.time = (TextView) convertView.findViewById(R.id.dynamic_time);
			convertView.setTag(dataHolder);
		} else {
			// A recycled row already carries the holder attached when it was inflated.
			dataHolder = (DataHolder) convertView.getTag();
		}
		SchoolDynamicBean bean = data.get(position);
		// The photo path is relative, so the server base is prepended. All four views are set on
		// every call so reused rows show no stale data.
		imageloader.displayImage("http://203.0.113.10:8080/aitonghui/" + bean.getPhoto(), dataHolder.image,
				ImageLoaderTools.getOptions());
		dataHolder.title.setText(bean.getTitle());
		dataHolder.content.setText(bean.getContent());
		dataHolder.time.setText(bean.getChangeTime());
		return convertView;
	}

	/**
	 * Nested so the adapter can read its private fields directly.
	 */
	public final class DataHolder {
		private ImageView image;
		private TextView title;
		private TextView content;
		private TextView time;
	}
}
