/*
 * Adapts a SendWordBean's comment list to rows showing each comment's author, time, text and
 * avatar, with a nested list of that comment's replies. getView reuses row views through a
 * DataHolder tag and loads the avatar from a server-relative path through the shared ImageLoader.
 * It also builds a SendWordPraisesCommentAdapter per row from the comment's details, the record's
 * user and the comment's author.
 */
package com.lorvatia.aiTonghui.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.personal.SendWordBean;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class SendWordPraisesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SendWordBean.Comments> data;
	private SendWordBean bean;

	private Activity self;

	/**
	 * Rows come from bean.getComments(). bean itself is kept to reach the record's user and each
	 * comment's details.
	 */
	public SendWordPraisesAdapter(SendWordBean bean, Activity self) {
		this.bean = bean;
		this.data = bean.getComments();
		mInflater = LayoutInflater.from(self);
		this.self = self;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the comment; callers index bean.getComments() themselves.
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
		DataHolder dataHolder;
		// A recycled row already holds its DataHolder in its tag, so the view lookups run only
		// when a row is first inflated.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_detail_parises, null);
			dataHolder = new DataHolder();
			dataHolder.head_image = (ImageView) convertView
					.findViewById(R.id.head_image);
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			dataHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			dataHolder.time = (TextView) convertView.findViewById(R.id.time);
			dataHolder.list = (ListView) convertView.findViewById(R.id.list);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}

		dataHolder.name.setText(data.get(position).getUser());
		dataHolder.time.setText(data.get(position).getChangeTime());
		dataHolder.content.setText(data.get(position).getContent());
		imageloader.displayImage(
				"http://203.0.113.10:8080/aitonghui/" + data.get(position).getUserPhoto(),
				dataHolder.head_image, options);
		// The nested reply list gets the record's user as its first name and this comment's author
		// as its second. It is then resized so every reply shows inside this row.
		SendWordPraisesCommentAdapter commentAdapter = new SendWordPraisesCommentAdapter(
				bean.getComments().get(position).getDetails(), bean.getUser(),
				bean.getComments().get(position).getUser(), self);
		dataHolder.list.setAdapter(commentAdapter);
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
