/*
 * Lists the replies under one comment, showing each reply's time and text beside two names that
 * are fixed for the whole adapter. The names come from the constructor, so every row repeats the
 * same main name and assistant name. Views are recycled through a DataHolder kept as the view tag.
 */
package com.lorvatia.aiTonghui.footprint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;

import java.util.List;

public class FootprintDetailPraisesCommentAdapter extends BaseAdapter {
	private List<FootprintDetailBean.Comments.Details> data;
	private LayoutInflater mInflater;
	private Context self;
	/**
	 * The empty strings are only defaults; the constructor always overwrites both fields.
	 */
	private String mainName="",assistantName="";
	public FootprintDetailPraisesCommentAdapter(List<FootprintDetailBean.Comments.Details> data, String mainName,String assistantName, Context self) {
		this.data = data;
		mInflater = LayoutInflater.from(self);
		this.self = self;
		this.mainName=mainName;
		this.assistantName=assistantName;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_detail_parises_comment, null);
			dataHolder = new DataHolder();
			dataHolder.main_name = (TextView) convertView.findViewById(R.id.main_name);
			dataHolder.assistant_name = (TextView) convertView.findViewById(R.id.assistant_name);
			// The time and text views use the praises_time and praises_text ids from the row
			// layout.
			dataHolder.time = (TextView) convertView.findViewById(R.id.praises_time);
			dataHolder.content = (TextView) convertView.findViewById(R.id.praises_text);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}
		// Both names are the same for every row; only the time and content come from the reply at
		// this position.
		dataHolder.main_name.setText(mainName);
		dataHolder.assistant_name.setText(assistantName);
		dataHolder.time.setText(data.get(position).getChangeTime());
		dataHolder.content.setText(data.get(position).getContent());
		return convertView;
	}

	public final class DataHolder {
		public TextView main_name;
		public TextView assistant_name;
		public TextView time;
		public TextView content;
		
	}
}
