/*
 * Shows a full-screen, swipeable gallery of server images. The relative paths come from the
 * launching Intent's "list" extra, and the first page shown comes from its "ID" extra. onCreate
 * builds one ImageView per path through initListViews, wraps that list in MyPageAdapter, and the
 * adapter's constructor draws one dot per page in ovalLayout. GuidePageChangeListener then moves
 * the focused dot as pages change, using the shared curIndex and oldIndex fields. Tapping any
 * image closes the activity.
 */
package com.lorvatia.aiTonghui.home;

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

public class SchoolBigImageActivity extends Activity {
	private ArrayList<View> listViews = null;
	private ViewPager pager;// 可以实现左右GALLERY效果
	private MyPageAdapter adapter;// 自定义的适配器

	private LinearLayout ovalLayout; // 包含小圆点的LinearLayout
	private Activity self = this;

	public int max;

	private int curIndex = 0; // 当前显示的viewpager页面
	private int oldIndex = 0; // 上一次显示的pager页面
	private ImageLoader imageloader;
	private DisplayImageOptions options;

	private int id;

	private int count;

	private List<String> data = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The "list" extra must be present, because the loop below reads its size. The order of
		// this list is the order of the pages.
		data = (List<String>) intent.getSerializableExtra("list");
		setContentView(R.layout.activity_babyshare_big_image);

		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
		pager = (ViewPager) findViewById(R.id.viewpager);

		// ViewPager's setOnPageChangeListener keeps a single listener, so the
		// GuidePageChangeListener set after the adapter replaces this one.
		pager.setOnPageChangeListener(pageChangeListener);

		options = ImageLoaderTools.getOptions();
		imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(self));

		for (int i = 0; i < data.size(); i++) {
			initListViews("http://203.0.113.1:8080/aitonghui/" + data.get(i));
		}

		// The adapter constructor reads listViews and draws the dots, so it has to run after every
		// page view has been built.
		adapter = new MyPageAdapter(listViews);

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new GuidePageChangeListener());

		// The adapter constructor ran while id was still 0, so dot 0 was focused first. Selecting
		// page id here leaves the dot update to the page-change listener.
		id = intent.getIntExtra("ID", 0);
		pager.setCurrentItem(id);
	}

	/**
	 * Only records the selected position in count; it touches no views.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			count = position;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/**
	 * 
	 * 负责初始化要显示的View
	 * 
	 * 
	 * 
	 * @param url
	 * 
	 */

	private void initListViews(final String url) {
		// The list is created on first use, so it stays null when "list" is empty.
		if (listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(this);
		img.setBackgroundColor(Color.BLACK);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image loads asynchronously, so the view is added to the list right away with an
		// empty black background.
		imageloader.displayImage(url, img, options);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listViews.add(img);
	}

	/**
	 * Rebuilds the dot row from the current size of listViews. With fewer than two pages it
	 * removes the dots and sets the layout height to 0. Dot size comes from ovalLayout's own
	 * layout height, which must therefore be a fixed pixel value.
	 */
	private void initOvalLayout() {
		if (ovalLayout != null && listViews.size() < 2) {
			ovalLayout.removeAllViews();
			ViewGroup.LayoutParams lp = ovalLayout.getLayoutParams();
			lp.height = 0;
			return;
		} else if (ovalLayout != null) {

			ovalLayout.removeAllViews();

			// Each dot takes 70% of the row height and gets a 20% margin on each side. For
			// example, a 20px row gives 14px dots with 4px left and right margins.
			int Ovalheight = (int) (ovalLayout.getLayoutParams().height * 0.7);
			int Ovalmargin = (int) (ovalLayout.getLayoutParams().height * 0.2);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					Ovalheight, Ovalheight);
			layoutParams.setMargins(Ovalmargin, 0, Ovalmargin, 0);
			for (int i = 0; i < listViews.size(); i++) {
				View v = new View(self);
				v.setLayoutParams(layoutParams);
				v.setBackgroundResource(R.drawable.banner_dot_normal);
				ovalLayout.addView(v);
			}
			// id must be a valid page index here, or getChildAt returns null.
			ovalLayout.getChildAt(id).setBackgroundResource(
					R.drawable.banner_dot_focused);

		}

	}

	/**
	 * 
	 * 页卡适配器
	 * 
	 * 
	 * 
	 */

	class MyPageAdapter extends PagerAdapter {

		/**
		 * size is captured when the list is set and is not updated when the list grows afterwards.
		 */
		private int size;
		private ArrayList<View> listViews;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
			curIndex = 0;
			oldIndex = 0;

			initOvalLayout();

		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();

		}

		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every page be rebuilt whenever the data set is
			// reported changed.
			return POSITION_NONE;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position % size));

		}

		public void finishUpdate(View container) {
		}

		public Object instantiateItem(ViewGroup container, int position) {

			// Any exception from addView is ignored, and the same view is still returned as the
			// page key.
			try {
				((ViewPager) container).addView(
						listViews.get(position % size), 0);

			} catch (Exception e) {
			}

			return listViews.get(position % size);
		}

		/**
		 * Each page's key is its own view, so identity comparison matches it.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			// The modulo keeps the index inside the page list. With 3 pages, position 4 maps to
			// dot 1.
			curIndex = arg0 % listViews.size();

			System.out.println("position:" + arg0);

			// Dots exist only when there are at least two pages, which is the same rule
			// initOvalLayout uses.
			if (ovalLayout != null && listViews.size() > 1) {
				ovalLayout.getChildAt(oldIndex).setBackgroundResource(
						R.drawable.banner_dot_normal);

				ovalLayout.getChildAt(curIndex).setBackgroundResource(
						R.drawable.banner_dot_focused);

				// The next selection un-focuses the dot recorded here.
				oldIndex = curIndex; // 记录上一次的位置，方便滑动后恢复图形用
			}
		}

	}

}
