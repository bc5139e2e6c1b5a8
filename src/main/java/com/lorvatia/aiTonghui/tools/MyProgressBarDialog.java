/*
 * A dialog with no title that holds only a spinner with 16 dp padding. It shows itself as soon as
 * it is constructed unless the activity is finishing, and touches outside it don't cancel it. Its
 * dismiss logs any exception instead of throwing it.
 */
package com.lorvatia.aiTonghui.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

public class MyProgressBarDialog extends Dialog {

	public MyProgressBarDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar bar = new ProgressBar(activity);
		int pad = DensityUtil.dip2px(activity, 16);
		bar.setPadding(pad, pad, pad, pad);
		setContentView(bar);
		setCanceledOnTouchOutside(false);
		if (!activity.isFinishing()) {
			show();
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			MyTools.log(e);
		}
	}
}
