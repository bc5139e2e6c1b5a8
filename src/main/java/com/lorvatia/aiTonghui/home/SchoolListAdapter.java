/*
 * Adapter for a list of schools showing only each name in a single-text row. The list is held by
 * reference, so changes show after notifyDataSetChanged.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;

import java.util.List;

public class SchoolListAdapter extends BaseAdapter {

	private List<SchoolListBean> data;
	private LayoutInflater mInflater;

	public SchoolListAdapter(List<SchoolListBean> data, Activity self) {
		this.data = data;
		this.mInflater = LayoutInflater.from(self);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Yields the position as an Integer, not the SchoolListBean; index data to get the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_school_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.school_name)).setText(data.get(position).getName());
		return convertView;
	}
}
