/*
 * Binds a list of MessageBean to list rows, each showing a title, a content line and an image
 * loaded from a server path built from the bean's photo value. It keeps the caller's list by
 * reference, so rows the caller adds appear after notifyDataSetChanged. getCount follows the list
 * size, and getItem and getItemId both return the position itself.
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

/**
 * 通知分页列表的数据适配器
 * 
 */
public class SystemInformAdapter extends BaseAdapter {
	/**
	 * Assigned directly from the constructor argument, not copied; SystemInformActivity appends to
	 * this same list.
	 */
	private List<MessageBean> data;
	private LayoutInflater mInflater;
	private Context self;

	public SystemInformAdapter(List<MessageBean> data, Context self) {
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
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.
		        createDefault(self);
		imageloader.init(configuration);
		// A row view is inflated only when there is none to recycle. Its child views are looked up
		// once and kept in a DataHolder stored as the view's tag, and recycled views reuse that
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_system_inform_list,
					null);
			dataHolder = new DataHolder();
			dataHolder.image = (ImageView) convertView.findViewById(R.id.image);
			dataHolder.title = (TextView) convertView.findViewById(R.id.title);
			dataHolder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}

		// 为item赋值
		dataHolder.title.setText(data.get(position).getTitle());
		dataHolder.content.setText(data.get(position).getContent());
		// The image URL is the server base path ending in aitonghui/ followed by the photo value;
		// for example, a photo of a/b.png is loaded from that base plus a/b.png.
		imageloader.displayImage("http://203.0.113.10:8080/aitonghui/" + data.get(position).getPhoto(), 
				dataHolder.image, options);
		
		return convertView;
	}

	// 分页列表内容控件
	public final class DataHolder {
		private ImageView image;
		private TextView time, title, content;
	}
}
