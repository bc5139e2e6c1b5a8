/*
 * Lists a kindergarten's classes by name from FootprintTeacherBean items, reusing recycled rows.
 * The list is kept by reference, not copied, so changes to it show after notifyDataSetChanged.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;

import java.util.List;

public class ClassesListAdapter extends BaseAdapter {

	private List<FootprintTeacherBean> data;
	private LayoutInflater mInflater;

	public ClassesListAdapter(List<FootprintTeacherBean> data, Activity self) {
		this.data = data;
		this.mInflater = LayoutInflater.from(self);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the bean; take the bean from the list by
		// that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given. The text view is still looked
			// up on every call, since no holder is cached.
			convertView = mInflater.inflate(R.layout.item_classes_list, parent, false);
		}
		// only the class name: the teacher's name is what the user must type to prove they know them
		((TextView) convertView.findViewById(R.id.class_name)).setText(data.get(position).getName());
		return convertView;
	}
}
