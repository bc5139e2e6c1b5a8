package com.lorvatia.aiTonghui.message;

import android.app.Activity;

import com.lorvatia.aiTonghui.home.SchoolAbstractListImageAdapter;

import java.util.List;

/** The 寄语 photo grid; it opens SchoolBigImageActivity like the kindergarten grid. */
public class SendWordListImageAdapter extends SchoolAbstractListImageAdapter {
	public SendWordListImageAdapter(Activity self, List<String> photos) {
		super(self, photos);
	}
}
