/*
 * Displays a kindergarten's name, address and optional image, all taken from the launching
 * intent's extras "name", "address" and "image". A back button closes the screen.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;

public class SchoolMapActivity extends Activity{

	private ImageButton back_btn;
	private Activity self = this;
	
	private android.view.View.OnClickListener returnClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_map);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.address)).setText(getIntent().getStringExtra("address"));
		// The image arrives as encoded bytes. When the extra is absent, the image view keeps its
		// layout default.
		byte[] image = getIntent().getByteArrayExtra("image");
		if (image != null) ((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
	}
	
	private void click() {
		back_btn.setOnClickListener(returnClick);
	}
}
