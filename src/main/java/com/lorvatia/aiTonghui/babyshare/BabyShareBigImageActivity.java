/*
 * Shows a share's photos full screen, one per ViewPager page, with a row of dots marking the
 * current page. onCreate reads the "photos" path list and the "ID" start index from the intent,
 * builds one black ImageView per path and wraps them in MyPageAdapter, whose constructor resets
 * the page indices and draws the dots. GuidePageChangeListener then moves the focused dot as pages
 * change. Tapping any photo closes the activity.
 */
package com.lorvatia.aiTonghui.babyshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BabyShareBigImageActivity extends Activity {
	private ViewPager pager;
	private ArrayList<View> listViews = null;
	private LinearLayout ovalLayout;
	private Activity self = this;
	private int count;
	public int max;
	private int curIndex = 0;//当前页面
	private int oldIndex = 0;
	private MyPageAdapter adapter;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private List<String> data = new ArrayList<String>();
	private int id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		data = (List<String>)intent.getSerializableExtra("photos");
		setContentView(R.layout.activity_babyshare_big_image);
		
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);

		options = ImageLoaderTools.getOptions();
		imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		
		// One page per path, in list order, so page i shows data.get(i).
		for (int i = 0; i < data.size(); i++) {
			this.initListViews(data.get(i));
		}
		// Creating the adapter also draws the dots, so listViews must be fully built first.
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		
		id = intent.getIntExtra("ID", 0);
		// The start page is set after the adapter is attached; without an "ID" extra the pager
		// opens page 0.
		pager.setCurrentItem(id);
	}

	/**
	 * listViews is created on the first path. Each image loads from the server base address plus
	 * its relative path, and a tap on it finishes the activity.
	 */
	private void initListViews(String str) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(this);// 构造ImageView对象
		img.setBackgroundColor(Color.BLACK);
		imageloader.displayImage("http://203.0.113.10:8080/aitonghui/"+str , img, options);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listViews.add(img);
	}
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			count = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * With fewer than two pages the dots are removed and the bar is collapsed to height 0.
	 * Otherwise there is one dot per page, sized 70% of the bar's height with 20% side margins,
	 * e.g. a 30 px bar gives 21 px dots with 6 px on each side, and the dot at index id is marked
	 * focused.
	 */
	private void initOvalLayout() {
		if (ovalLayout != null && listViews.size() < 2) {
			ovalLayout.removeAllViews();
			ovalLayout.getLayoutParams().height = 0;
		} else if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			int Ovalheight = (int) (ovalLayout.getLayoutParams().height * 0.7);
			int Ovalmargin = (int) (ovalLayout.getLayoutParams().height * 0.2);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					Ovalheight, Ovalheight);
			layoutParams.setMargins(Ovalmargin, 0, Ovalmargin, 0);
			View v = null;
			for (int i = 0; i < listViews.size(); i++) {
				v = new View(self);
				v.setLayoutParams(layoutParams);
				v.setBackgroundResource(R.drawable.banner_dot_normal);
				ovalLayout.addView(v);
			}
			ovalLayout.getChildAt(id).setBackgroundResource(
					R.drawable.banner_dot_focused);
		}
	}

	/**
	 * Serves the prebuilt page views; it never creates pages, only adds them to and removes them
	 * from the pager.
	 */
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;// content

		private int size;// 页数

		public MyPageAdapter(ArrayList<View> listViews1) {// 构造函数
			this.listViews = listViews1;
			size = listViews1 == null ? 0 : listViews1.size();
			curIndex = 0;
			oldIndex = 0;
			initOvalLayout();
		}

		public void setListViews(ArrayList<View> listViews1) {
			this.listViews = listViews1;
			size = listViews1 == null ? 0 : listViews1.size();
		}

		@Override
		public int getCount() {// 返回数量
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and rebuild them.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {// 销毁view对象
			((ViewPager) container).removeView(listViews.get(position % size));
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Since getCount returns size, position stays below size and position % size equals
		 * position, e.g. 2 % 3 = 2. An exception from addView is swallowed and the view is
		 * returned anyway.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {// 返回view对象
			try {
				((ViewPager) container).addView(listViews.get(position % size), 0);
			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Moves the focus from the dot at oldIndex to the new page's dot, e.g. going from page
			// 0 to 2 resets dot 0, focuses dot 2 and stores 2 in oldIndex; with a single page
			// there are no dots to update.
			curIndex = position % listViews.size();
			System.out.println("position:" + position);
			// 椭圆形状的位置随着滑动的位置而改变；
			if (ovalLayout != null && listViews.size() > 1) {
				ovalLayout.getChildAt(oldIndex).setBackgroundResource(
						R.drawable.banner_dot_normal);
				ovalLayout.getChildAt(curIndex).setBackgroundResource(
						R.drawable.banner_dot_focused);
				oldIndex = curIndex;
			}
		}
	}

}
