/*
 * Backs the detail screen's comment list: each row shows one top-level comment of the bean, with
 * its author, time, text and avatar. Each row also holds a nested list of that comment's replies,
 * built by DetailPraisesCommentAdapter. Rows reuse recycled views through a DataHolder stored in
 * the view's tag. The nested list's adapter and height are rebuilt on every bind.
 */
package com.lorvatia.aiTonghui.babyshare;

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

/**
 * 评论列表
 */
public class DetailPraisesAdapter extends BaseAdapter {
	private List<BabyShareDetailBean.Comments> data;
	private LayoutInflater mInflater;
	private Activity self;
	private BabyShareDetailBean bean;

	public DetailPraisesAdapter(BabyShareDetailBean bean, Activity self) {
		this.bean = bean;
		// The bean's own comment list is used as is, so the row count follows that list.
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
		// Returns the position itself rather than the comment; callers such as the activity's
		// click listener look comments up in the bean by position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		DataHolder dataHolder = null;
		// A new row is inflated and its child views cached only when no recycled view is supplied;
		// otherwise the cached holder is reused.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_detail_parises, null);
			dataHolder = new DataHolder();
			dataHolder.head_image = (ImageView) view
					.findViewById(R.id.head_image);
			dataHolder.name = (TextView) view.findViewById(R.id.name);
			dataHolder.content = (TextView) view.findViewById(R.id.content);
			dataHolder.time = (TextView) view.findViewById(R.id.time);
			dataHolder.list = (ListView) view.findViewById(R.id.list);
			view.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) view.getTag();
		}
		dataHolder.name.setText(data.get(position).getUser());
		dataHolder.time.setText(data.get(position).getChangeTime());
		dataHolder.content.setText(data.get(position).getContent());
		imageloader.displayImage(
				"http://203.0.113.1:8080/aitonghui/" + data.get(position).getUserPhoto(),
				dataHolder.head_image, options);
		// Passes the post author and the comment author along with this comment's replies, so each
		// reply row can be shown relative to both.
		DetailPraisesCommentAdapter adapter = new DetailPraisesCommentAdapter(
				bean.getComments().get(position).getDetails(), bean.getUser(),
				bean.getComments().get(position).getUser(), self);
		dataHolder.list.setAdapter(adapter);
		// 重新计算listview的高度
		MyTools.setListViewHeight(dataHolder.list);

		return view;
	}

	public final class DataHolder {
		public ImageView head_image;
		public TextView name;
		public TextView content;
		public TextView time;
		public ListView list;
	}
}
