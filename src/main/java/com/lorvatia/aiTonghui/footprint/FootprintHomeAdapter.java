/*
 * Feeds a ListView of growth records whose first two rows are fixed: a cover image and an invite
 * entry, followed by one row per record. The constructor puts two empty records at the front of
 * the bean's growth list so that list positions match data indices. getItemViewType maps position
 * 0, position 1 and every later position to three layouts, which getView inflates and recycles
 * through one holder class per type. Tapping the cover opens PopupWindows for publishers, which
 * starts a gallery pick or a camera capture; the hosting activity receives those results under
 * request codes 1 and 2.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;

public class FootprintHomeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<FootprintBean.Growths> data;
	/**
	 * Full URL of the cover photo, built once in the constructor by joining the server base to the
	 * bean's growth photo path.
	 */
	private String titleImage;
	private Activity self;
	/**
	 * Kept so the cover's click handler can read the publisher flag at the moment of the tap.
	 */
	private FootprintBean bean;

	public FootprintHomeAdapter(FootprintBean bean, Activity self) {
		this.data = bean.getGrowths();
		// two placeholder rows for the title image and the invite entry
		data.add(0, new FootprintBean.Growths());
		// Inserting at index 0 twice shifts every real record up by two, so record k is read at
		// position k+2, and getCount includes both placeholder rows.
		data.add(0, new FootprintBean.Growths());
		titleImage = "http://203.0.113.10:8080/api/" + bean.getGrowthPhoto();
		this.mInflater = LayoutInflater.from(self);
		this.self= self;
		this.bean=bean;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not a record, so the record for a row has to be read from
		// the list by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position alone decides the layout: 0 is the cover, 1 is the invite row, and every
		// position from 2 on is a record row.
		if (position == 0) {
			return 0;
		} else if (position == 1) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns. The ListView then hands back only a
		// convertView of the same type, so each getTag cast below gets the holder class it
		// expects.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
			TitleHolder titleHolder;
			InviteHolder inviteHolder;
			DataHolder dataHolder;
			DisplayImageOptions options=ImageLoaderTools.getOptions();
			// The ImageLoader singleton is given a default configuration before any image in this
			// row is displayed.
			ImageLoader imageloader = ImageLoader.getInstance();
			imageloader.init(ImageLoaderConfiguration.createDefault(self));
			switch (type) {
			case 0:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_footprint_home_image, null);
					titleHolder = new TitleHolder();
					titleHolder.title_image = (ImageView) convertView.findViewById(R.id.image);
					convertView.setTag(titleHolder);
				} else {
					titleHolder = (TitleHolder) convertView.getTag();
				}
				// The listener is attached again on every bind, so a recycled cover view checks
				// the publisher flag of the bean held by this adapter.
				titleHolder.title_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a flag other than "0" opens the photo chooser; with "0" the tap
						// does nothing.
						if(!bean.getIsPublisher().equals("0")){
							new PopupWindows(self, v);
						}
					}
				});
				imageloader.displayImage(titleImage, titleHolder.title_image, options);
				break;
			case 1:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_footprint_home_invite, null);
					inviteHolder = new InviteHolder();
					inviteHolder.invite_layout = (RelativeLayout) convertView.findViewById(R.id.invite_layout);
					convertView.setTag(inviteHolder);	
				} else {
					inviteHolder = (InviteHolder) convertView.getTag();
				}
				inviteHolder.invite_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens FootprintRelativeActivity with no extras.
						Intent it=new Intent(self,FootprintRelativeActivity.class);
						self.startActivity(it);
					}
				});
				break;
			case 2:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_footprint_home_list, null);
					dataHolder = new DataHolder();
					dataHolder.day = (TextView) convertView.findViewById(R.id.day);
					dataHolder.month = (TextView) convertView.findViewById(R.id.month);
					dataHolder.week = (TextView) convertView.findViewById(R.id.week);
					dataHolder.image = (ImageView) convertView.findViewById(R.id.image);
					dataHolder.content = (TextView) convertView.findViewById(R.id.content);
					dataHolder.patriarch = (TextView) convertView.findViewById(R.id.patriarch);
					dataHolder.time = (TextView) convertView.findViewById(R.id.time);	
					convertView.setTag(dataHolder);
				} else {
					dataHolder = (DataHolder) convertView.getTag();
				}
				// Expects changeTime shaped like "yyyy-MM-dd HH:mm". Splitting on "-" gives year,
				// month and "dd HH:mm", and splitting that third piece on a space gives day and
				// time, so the day, month and time fields each show one piece.
				String[] changeTimeStrings=data.get(position).getChangeTime().split("-");
				String[] days= changeTimeStrings[2].split(" ");
				dataHolder.day.setText(days[0]);
				// The month piece keeps any leading zero and gets the month suffix.
				dataHolder.month.setText(changeTimeStrings[1]+"月");
				try {
					// If dayForWeek throws, the exception is only printed and the week field keeps
					// whatever text the recycled view already held.
					dataHolder.week.setText("星期"+MyTools.dayForWeek(data.get(position).getChangeTime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				dataHolder.content.setText(data.get(position).getContent());
				dataHolder.patriarch.setText(data.get(position).getUser());
				dataHolder.time.setText(days[1]);
				// Each record's photo path is joined to the same server base as the cover image.
				imageloader.displayImage("http://203.0.113.10:8080/api/"+data.get(position).getPhoto(), dataHolder.image, options);
				
				
				break;
			}		
		return convertView;
	}

	/**
	 * Holds the cover row's ImageView in the view tag, so recycled cover rows skip findViewById.
	 */
	public final class TitleHolder {
		private ImageView title_image;
	}

	public final class InviteHolder {
		private RelativeLayout invite_layout;
	}
	
	/**
	 * Caches the seven views of a record row; it is built once per inflated view and reused
	 * through the tag.
	 */
	public final class DataHolder {
		private TextView day;
		private TextView month;
		private TextView week;
		private ImageView image;
		private TextView content;
		private TextView patriarch;
		private TextView time;
	}
	
	/**
	 * A full-screen chooser anchored at the bottom that shows itself as soon as it is constructed;
	 * its buttons start requests on the adapter's activity.
	 */
	public class PopupWindows extends PopupWindow {  
	     
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext,View parent) {  
	          
	            View view = View.inflate(mContext, R.layout.item_popupwindows, null);  
	            view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));  
	            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);  
	            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));  
	              
	            // Fills the whole window. The background drawable together with
	            // setOutsideTouchable lets a touch outside the content, or the back key, dismiss
	            // the popup.
	            setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
	            setHeight(ViewGroup.LayoutParams.FILL_PARENT);  
	            setBackgroundDrawable(new BitmapDrawable());  
	            setFocusable(true);  
	            setOutsideTouchable(true);  
	            setContentView(view);  
	            // Shown straight from the constructor, at the bottom of the window that holds the
	            // tapped view.
	            showAtLocation(parent, Gravity.BOTTOM, 0, 0);  
	            update();  
	              
	            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_Photo);  
	            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_camera);  
	            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);  
	            bt1.setOnClickListener(new View.OnClickListener() {  
	                @Override  
	                public void onClick(View v) {  
	                    // Each button dismisses the popup first, so it is gone before the next
	                    // screen opens.
	                    dismiss();  
	                    Intent intent = new Intent(Intent.ACTION_PICK, null);  
	                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
	                            "image/*");  
	                    // Request code 1 marks a gallery pick when the result reaches the
	                    // activity's onActivityResult.
	                    self.startActivityForResult(intent, 1);  
	                }  
	            });  
	            bt2.setOnClickListener(new View.OnClickListener() {  
	                @Override  
	                public void onClick(View v) {  
	                    dismiss();  
	                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	                    // The camera writes the full-size shot to a fixed file on external
	                    // storage, so each capture overwrites the last one; request code 2
	                    // separates this result from a gallery pick.
	                    intent.putExtra(MediaStore.EXTRA_OUTPUT,  
	                            Uri.fromFile(new File(Environment  
	                                    .getExternalStorageDirectory(), "aitonghui_footprintTitle.jpg")));  
	                    self.startActivityForResult(intent, 2);  
	                }  
	            });  
	            bt3.setOnClickListener(new View.OnClickListener() {  
	                @Override  
	                public void onClick(View v) {  
	                    dismiss();  
	                }  
	            });  
	              
	        }  
	   
	    }  

}
