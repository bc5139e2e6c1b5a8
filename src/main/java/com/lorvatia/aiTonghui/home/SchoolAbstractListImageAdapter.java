/*
 * Grid adapter that shows each relative photo path in the list as a remote image under a fixed
 * server base, reusing recycled cells.
 */
package com.lorvatia.aiTonghui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/** Photo grid whose clicks open SchoolBigImageActivity, so it uses the same server base. */
public class SchoolAbstractListImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context self;
	private List<String> data;

	public SchoolAbstractListImageAdapter(Context self, List<String> photos) {
		this.inflater = LayoutInflater.from(self);
		this.self = self;
		this.data = photos;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem gives null and every item id is 0, so clicks must be resolved by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageLoader imageloader = ImageLoader.getInstance();
		// init runs on every getView call. ImageLoader is a shared singleton, so this
		// configuration affects all its users.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_babyshare_image, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// Paths are relative, so the server base is prepended to each one.
		imageloader.displayImage("http://203.0.113.1:8080/aitonghui/" + data.get(position), image,
				ImageLoaderTools.getOptions());
		return convertView;
	}
}
