/*
 * Builds new display options on each call: placeholder drawables for loading, an empty URI and
 * failure; caching in memory only; and RGB_565 bitmaps, which use two bytes per pixel and have no
 * alpha.
 */
package com.lorvatia.aiTonghui.tools;

import android.graphics.Bitmap;

import com.lorvatia.aiTonghui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderTools {
	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_empty)
				.showImageOnFail(R.drawable.img_failed)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
