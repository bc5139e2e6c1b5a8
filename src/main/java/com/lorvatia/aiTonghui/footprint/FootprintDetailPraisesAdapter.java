/*
 * Supplies one row per comment of a FootprintDetailBean to the detail screen's list, showing the
 * author, time, text and avatar. Each row nests its own ListView of the comment's replies, built
 * with FootprintDetailPraisesCommentAdapter from the footprint author's name and the comment
 * author's name. Rows are recycled through a DataHolder stored as the view tag.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class FootprintDetailPraisesAdapter extends BaseAdapter {
	private List<FootprintDetailBean.Comments> data;
	private LayoutInflater mInflater;
	private Activity self;
	private FootprintDetailBean bean;
	public FootprintDetailPraisesAdapter(FootprintDetailBean bean, Activity self) {
		this.bean = bean;
		// The comment list is taken from the bean once, and getCount and getView index it by
		// position.
		this.data = bean.getComments();
		mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position rather than the comment; the activity's click handler looks comments up
	 * by position itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder = null;
		// The options and the loader are prepared on every call, before the avatar is displayed
		// further down.
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		/** 创建ImageLoader对象 **/
		ImageLoader imageloader = ImageLoader.getInstance();
		/** 初始化图片下载组织者，准备就绪 **/
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_detail_parises, null);
			dataHolder = new DataHolder();
			dataHolder.head_image = (ImageView) convertView
					.findViewById(R.id.head_image);
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			dataHolder.content = (TextView) convertView.findViewById(R.id.content);
			dataHolder.time = (TextView) convertView.findViewById(R.id.time);
			dataHolder.list = (ListView) convertView.findViewById(R.id.list);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}
		dataHolder.name.setText(data.get(position).getUser());
		dataHolder.time.setText(data.get(position).getChangeTime());
		dataHolder.content.setText(data.get(position).getContent());
		// The avatar URL is the server base path with the comment's userPhoto appended, so
		// userPhoto must be a path relative to that base.
		imageloader.displayImage(
				"http://203.0.113.10:8080/aitonghui/" + data.get(position)
						.getUserPhoto(),
				dataHolder.head_image, options);
		// A new reply adapter is built on every bind because a recycled row may have shown a
		// different comment. The footprint's author becomes mainName and this comment's author
		// becomes assistantName.
		FootprintDetailPraisesCommentAdapter adapter=new FootprintDetailPraisesCommentAdapter
				(bean.getComments().get(position).getDetails(), bean.getUser(), bean.getComments().get(position).getUser(), self);
		dataHolder.list.setAdapter(adapter);
		// The nested list is resized after its adapter is replaced.
		MyTools.setListViewHeight(dataHolder.list);
		return convertView;
	}

	public final class DataHolder {
		public ImageView head_image;
		public TextView name;
		public TextView time;
		public TextView content;
		public ListView list;
	}
}
