package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;

import com.lorvatia.aiTonghui.babyshare.BabyShareListImageAdapter;

import java.util.List;

/** The growth record photo grid; same base URL as FootprintBigImageActivity. */
public class FootprintListImageAdapter extends BabyShareListImageAdapter {
	public FootprintListImageAdapter(Activity self, List<String> photos) {
		super(self, photos);
	}
}
