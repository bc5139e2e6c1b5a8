/*
 * Fills one share's photo grid. Each cell inflates item_babyshare_image and loads the server base
 * address plus that cell's relative photo path, and cells are recycled through ViewHolder.
 */
package com.lorvatia.aiTonghui.babyshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BabyShareListImageAdapter extends BaseAdapter {
	private LayoutInflater inflater; 
	private Context self;
	private List<String> data;

	/**
	 * photos must not be null, since getCount calls size on it; the list is kept as passed.
	 */
	public BabyShareListImageAdapter(Context self,List<String> photos) {
		super();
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Gains one entry per newly inflated cell, not per position, so a recycled cell is not added
	 * again.
	 */
	public List<ImageView> listImgs = new ArrayList<ImageView>();
	public  class ViewHolder {
		public ImageView image;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisplayImageOptions options = ImageLoaderTools.getOptions();
		
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating against parent without attaching gives the cell the grid's layout params.
			convertView = inflater.inflate(R.layout.item_babyshare_image,parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			listImgs.add(holder.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Runs for recycled cells too, so a reused cell's image is replaced by this position's
		// photo.
		imageloader.displayImage("http://203.0.113.10:8080/aitonghui/"+data.get(position) ,
				holder.image, options);
		return convertView;
		
	}
}
