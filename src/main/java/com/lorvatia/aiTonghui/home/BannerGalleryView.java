/*
 * A ViewPager that shows remote images, advances a page every switchTime ms, and keeps a row of
 * dot views in ovalLayout matched to the current page. start builds one ImageView per path,
 * installs a pager adapter over them, rebuilds the dots and schedules task on a main-thread
 * Handler. The constructor's page listener recolours the dots on each page change. A new start
 * call or detaching from the window cancels the pending task.
 */
package com.lorvatia.aiTonghui.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/** Auto-advancing picture strip with one dot per picture. */
public class BannerGalleryView extends ViewPager {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	public List<ImageView> listImgs = new ArrayList<ImageView>();
	private MyOnItemClickListener listener;
	private LinearLayout ovalLayout;
	/**
	 * -1 means not yet captured. The first start records the layout height here so later starts
	 * can restore it after the dots were hidden.
	 */
	private int ovalHeight = -1;
	private int focusedDotRes;
	private int normalDotRes;
	private int switchTime;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			// Wraps after the last page: with 3 images the pages go 0, 1, 2, 0. The jump back to 0
			// is not animated, and the task reposts itself until removed.
			int next = (getCurrentItem() + 1) % listImgs.size();
			setCurrentItem(next, next != 0);
			handler.postDelayed(this, switchTime);
		}
	};

	public BannerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				focusDot(position);
			}
		});
	}

	public void setMyOnItemClickListener(MyOnItemClickListener l) {
		listener = l;
	}

	public void start(Context ctx, List<String> imagePaths, int switchTimeMs, LinearLayout ovalLayout,
			int focusedDotRes, int normalDotRes) {
		// Drops any pending advance so repeated start calls do not stack two timers.
		handler.removeCallbacks(task);
		this.switchTime = switchTimeMs;
		this.ovalLayout = ovalLayout;
		this.focusedDotRes = focusedDotRes;
		this.normalDotRes = normalDotRes;
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(ctx));
		final List<ImageView> imgs = new ArrayList<ImageView>();
		for (int i = 0; i < imagePaths.size(); i++) {
			final int index = i;
			ImageView img = new ImageView(ctx);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageloader.displayImage("http://203.0.113.1:8080/aitonghui/" + imagePaths.get(i), img,
					ImageLoaderTools.getOptions());
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after start.
					if (listener != null) {
						listener.onItemClick(index);
					}
				}
			});
			imgs.add(img);
		}
		listImgs = imgs;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(imgs.get(position));
				return imgs.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		setCurrentItem(0, false);
		initOvalLayout(ctx);
		// A single image or none gets no timer, which also keeps task from taking a modulo by
		// zero.
		if (imgs.size() > 1) {
			handler.postDelayed(task, switchTimeMs);
		}
	}

	private void initOvalLayout(Context ctx) {
		ovalLayout.removeAllViews();
		ViewGroup.LayoutParams lp = ovalLayout.getLayoutParams();
		if (ovalHeight < 0) {
			ovalHeight = lp.height;
		}
		// Fewer than two images collapses the dot row to height 0 and adds no dots.
		lp.height = listImgs.size() < 2 ? 0 : ovalHeight;
		ovalLayout.setLayoutParams(lp);
		if (listImgs.size() < 2) {
			return;
		}
		// Dot size and side margins scale with row height: a 20 px row gives 14 px dots with 4 px
		// on each side.
		int size = (int) (ovalHeight * 0.7);
		int margin = (int) (ovalHeight * 0.2);
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(size, size);
		dotParams.setMargins(margin, 0, margin, 0);
		for (int i = 0; i < listImgs.size(); i++) {
			View v = new View(ctx);
			v.setLayoutParams(dotParams);
			ovalLayout.addView(v);
		}
		focusDot(0);
	}

	private void focusDot(int index) {
		for (int i = 0; i < ovalLayout.getChildCount(); i++) {
			ovalLayout.getChildAt(i).setBackgroundResource(i == index ? focusedDotRes : normalDotRes);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(task);
		super.onDetachedFromWindow();
	}
}
