package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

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
	}
	
	private void click() {
		back_btn.setOnClickListener(returnClick);
	}
}
