/*
 * Full-screen image pager opened with a "photos" extra holding relative image paths and an "ID"
 * extra giving the image to show first. Each path is prefixed with the server base, turned into a
 * black-backed ImageView loaded through Universal Image Loader, and added to listViews; tapping
 * any image closes the activity. MyPageAdapter serves these views to the ViewPager and builds one
 * indicator dot per image when created. GuidePageChangeListener, set after the first listener and
 * so replacing it, moves the highlighted dot through curIndex and oldIndex.
 */
package com.lorvatia.aiTonghui.footprint;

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

public class FootprintBigImageActivity extends Activity {
	private Activity self = this;
	private ViewPager pager;
	private ArrayList<View> listViews = null;
	private LinearLayout ovalLayout; // 圆点容器
	private MyPageAdapter adapter;
	private int curIndex = 0;
	private int oldIndex = 0;
	private List<String> data = new ArrayList<String>();
	public int max;

	// 初始化
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra must be a serialized list of strings; when it is absent, data becomes null and
		// the loop below throws.
		data = (List<String>) intent.getSerializableExtra("photos");
		setContentView(R.layout.activity_babyshare_big_image);
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
		pager = (ViewPager) findViewById(R.id.viewpager);// 绑定id
		pager.setOnPageChangeListener(pageChangeListener);
		options = ImageLoaderTools.getOptions();
		imageloader = ImageLoader.getInstance();
		// The loader is set up here, before initListViews starts any displayImage call.
		imageloader.init(ImageLoaderConfiguration.createDefault(self));
		for (int i = 0; i < data.size(); i++) {
			// Each relative path is joined to the server base to form the image address.
			initListViews("http://203.0.113.10:8080/aitonghui/" + data.get(i));// 初始化要展示的 View
		}
		// The constructor builds the dot row, so ovalLayout must be found before this line.
		adapter = new MyPageAdapter(listViews);// 实例化 ViewPager 适配器
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		id = intent.getIntExtra("ID", 0);
		// Opens on the page from the "ID" extra, defaulting to the first image.
		pager.setCurrentItem(id);// 跳到传入的图片

	}

	private DisplayImageOptions options;
	private ImageLoader imageloader;

	// 把要展示的 View 集合进来
	private void initListViews(String str) {

		// Created on the first call only; with an empty photo list it stays null.
		if (listViews == null) {
			listViews = new ArrayList<View>();
		}
		ImageView img = new ImageView(this);
		// Black shows around and behind the image while it loads.
		img.setBackgroundColor(Color.BLACK);
		imageloader.displayImage(str, img, options);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listViews.add(img);
	}

	// ViewPager 的适配器
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;
		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			// A null list counts as zero pages.
			size = listViews == null ? 0 : listViews.size();
			// Creating an adapter resets both dot indices and rebuilds the dot row.
			curIndex = 0;
			oldIndex = 0;
			initOvalLayout();// 初始化圆点容器
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		// 设置有几个 item
		public int getCount() {

			return size;
		}

		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
			return PagerAdapter.POSITION_NONE;
		}

		// 销毁 item
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position % size));

		}

		// 完成 item 设置
		public void finishUpdate(View container) {

		}

		// 显示哪个 item
		public Object instantiateItem(ViewGroup container, int position) {

			// Exceptions from addView are swallowed, e.g. when the view already has a parent, and
			// the same view is still returned as the page key.
			try {
				((ViewPager) container).addView(listViews.get(position % size),
						0);
			} catch (Exception e) {
			}

			return listViews.get(position % size);
		}

		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, so identity is the match.
			return view == object;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			count = position;

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	};
	private int count;

	// 指引页面改监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// With 4 images, position 3 gives curIndex 3; the modulo keeps the index inside the
			// dot row.
			curIndex = (position) % listViews.size();
			System.out.println("position:" + position);

			// Dots exist only with two or more images; for one image the row is empty and
			// getChildAt would return null.
			if (ovalLayout != null && listViews.size() > 1) {
				// 把圆点原来颜色还原
				ovalLayout.getChildAt(oldIndex).setBackgroundResource(
						R.drawable.banner_dot_normal);
				// 设置选中颜色
				ovalLayout.getChildAt(curIndex).setBackgroundResource(
						R.drawable.banner_dot_focused);
				// Remembered so the next page change can restore this dot's normal look.
				oldIndex = curIndex;

			}
		}

	}

	private int id;

	/**
	 * 初始化圆点容器
	 */
	private void initOvalLayout() {
		// With fewer than two images the dot row is emptied and collapsed to zero height.
		if (ovalLayout != null && listViews.size() < 2) {
			ovalLayout.removeAllViews();
			ovalLayout.getLayoutParams().height = 0;
		} else if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			// Dot size and side margin scale with the row height, e.g. a 20-pixel row gives
			// 14-pixel dots with 4-pixel margins.
			int Ovalheight = (int) (ovalLayout.getLayoutParams().height * 0.7);
			int Ovalmargin = (int) (ovalLayout.getLayoutParams().height * 0.2);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Ovalheight, Ovalheight);
			params.setMargins(Ovalmargin, 0, Ovalmargin, 0);
			// One dot per image, all sharing the same layout params.
			for (int i = 0; i < listViews.size(); i++) {
				View v=new View(self);
				v.setLayoutParams(params);
				v.setBackgroundResource(R.drawable.banner_dot_normal);
				ovalLayout.addView(v);
			}
			// 设置当前位置的圆点为focus
			ovalLayout.getChildAt(id).setBackgroundResource(
					R.drawable.banner_dot_focused);
		}
	}

}
