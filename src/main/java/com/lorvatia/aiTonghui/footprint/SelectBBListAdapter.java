/*
 * Adapts a list of SelectBBListBean entries to rows showing a baby's photo, name, sex, age, record
 * count, and kindergarten with class. getView inflates a row only when no recycled view is offered
 * and caches its child views in a DataHolder set as the view's tag. On every call it refills each
 * field from the bean at that position.
 */
package com.lorvatia.aiTonghui.footprint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class SelectBBListAdapter extends BaseAdapter {

	private List<SelectBBListBean> data;
	private LayoutInflater mInflater;
	private Context self;

	
	public SelectBBListAdapter(List<SelectBBListBean> data, Context c) {
		this.data = data;
		mInflater = LayoutInflater.from(c);
		self = c;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position number, not the bean; SelectBBListActivity indexes its own list instead
	 * of calling this.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//设置图片
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		
		DataHolder dataHolder = null;
		// A recycled row already holds a DataHolder in its tag, so the findViewById lookups run
		// only once per inflated view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_bb_list, null);

			dataHolder = new DataHolder();
			dataHolder.image = (ImageView) convertView.findViewById(R.id.image);
			dataHolder.name = (TextView) convertView.findViewById(R.id.name);
			dataHolder.sex = (TextView) convertView.findViewById(R.id.sex);
			dataHolder.age = (TextView) convertView.findViewById(R.id.age);
			dataHolder.record = (TextView) convertView.findViewById(R.id.record);
			dataHolder.grade = (TextView) convertView.findViewById(R.id.grade);
			convertView.setTag(dataHolder);

		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}
		// The photo field is used as a path relative to the server's base address, which is
		// prefixed here before the image is loaded into the row.
		imageloader.displayImage("http://203.0.113.10:8080/aitonghui/"+data.get(position).getPhoto(), dataHolder.image, options);
		dataHolder.name.setText(data.get(position).getName());
		dataHolder.sex.setText(data.get(position).getSex());
		// An age of 3 is shown as "3岁".
		dataHolder.age.setText(data.get(position).getAge()+"岁");
		// A growth count of 5 gives ",共5条记录".
		dataHolder.record.setText(",共"+data.get(position).getGrowthCount()+"条记录");
		// Kindergarten and class are joined by a single space into one line of text.
		dataHolder.grade.setText(data.get(position).getKindergarten()+" "+data.get(position).getClasses());
		
		
		return convertView;
	}

	public final class DataHolder {
		private ImageView image;
		private TextView name;
		private TextView sex;
		private TextView age;
		private TextView record;
		private TextView grade;
		private Button relevance;
	}
	
}
