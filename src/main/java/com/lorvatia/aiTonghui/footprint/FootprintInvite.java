/*
 * Shows the invite code passed in the "code" extra and lets the user either go back or move on to
 * FootprintNote. FootprintNote receives that same code as its "babyId" extra and uses it to invite
 * a parent by phone.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;

public class FootprintInvite extends Activity {
	private Activity self = this;
	private ImageButton back_btn;
	private Button invite;
	private TextView code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint_invite);
		init();
		click();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		code = (TextView) findViewById(R.id.code);
		code.setText(getIntent().getStringExtra("code"));
		invite = (Button) findViewById(R.id.invite);
	}

	private void click() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FootprintInvite.this.finish();
			}
		});
		invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it=new Intent(self,FootprintNote.class);
				// The code doubles as the baby id that FootprintNote sends along with the phone
				// invitation.
				it.putExtra("babyId", getIntent().getStringExtra("code"));
				startActivity(it);
			}
		});
	}

}
