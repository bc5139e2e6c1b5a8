/*
 * Fills each list row with one BodyguardBean's change time and content, reusing row views through
 * a DataHolder stored in the view's tag. The adapter reads the caller's list directly, so items
 * the caller appends appear after notifyDataSetChanged.
 */
package com.lorvatia.aiTonghui.bodyguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;

import java.util.List;

public class BodyguardAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount and getView read it live.
	 */
	private List<BodyguardBean> data;
	private LayoutInflater mInflater;
	private Context self;

	public BodyguardAdapter(List<BodyguardBean> data, Context self) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder = null;
		// A new row is inflated only when no recycled view is given; the holder then caches both
		// TextViews so later reuse skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bodyguard_list, null);
			dataHolder = new DataHolder();
			dataHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			dataHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}
		// Both fields are rewritten on every call, since a recycled row still shows the old item's
		// text.
		dataHolder.time.setText(data.get(position).getChangeTime());
		dataHolder.content.setText(data.get(position).getContent());
		return convertView;
	}

	public final class DataHolder {
		public TextView content;
		public TextView time;

	}
}
