/*
 * Serves as the app's main menu: six tiles open the kindergarten list, growth record, messages,
 * personal centre, guard and baby-share screens, and a banner carousel is loaded from the server
 * at start. A broadcast receiver, registered in onCreate and removed in onDestroy, turns pushed
 * values 1 and 2 into red dots on the message and guard tiles and records them in
 * GlobalData.pushData and pushData2. onResume and onNewIntent redraw the dots from those globals,
 * and opening either screen clears its dot and sets its global to -1. Back must be pressed twice
 * within two seconds to exit.
 */
package com.lorvatia.aiTonghui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.babyshare.BabyShareActivity;
import com.lorvatia.aiTonghui.bodyguard.BodyguardActivity;
import com.lorvatia.aiTonghui.footprint.FootprintHomeActivity;
import com.lorvatia.aiTonghui.message.SystemInformActivity;
import com.lorvatia.aiTonghui.personal.PersonalActivity;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.lorvatia.aiTonghui.tools.SysApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomeActivity extends Activity {

	//保存当前activity
	private Activity self=this;
	//选择幼儿园、成长轨迹、消息、个人中心、保安、宝宝秀
	private RelativeLayout select_btn,growup_btn,msg_btn,personal_btn,bodyguard_btn,share_btn;
	//是否点击了退出按钮
	private boolean isExit;
	//广告轮播
	private BannerGalleryView gallery;
	//点点
	private LinearLayout ovalLayout;
	//图片地址的集合
	private List<String> bannerData=new ArrayList<String>();
	//新通知的小红点
	private ImageView msg_dot,bodyguard_dot;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with SysApplication, whose exit() is what the double back press
		// calls.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		init();
		click();
		getBanners();//轮播条
		registerMessageReceiver();//极光推送
	}
	
	/**
	 * The gallery and its dot row are looked up and started only once a reply passes
	 * checkReturnData, so after a failed request the banner is never started.
	 */
	private void getBanners(){
		AsyncHttpClient client=HttpUtils.getAsyncHttpClient();
		RequestParams params=HttpUtils.getParams();
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/getBanners.do", params, new JsonHttpResponseHandler(){
			private MyProgressBarDialog dialog;
			
			@Override
			public void onStart() {
				dialog=new MyProgressBarDialog(self);
			}

			@Override
			public void onFinish() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if(MyTools.checkReturnData(response, self)){
						String data=response.getString("data");
						// The "data" field must be a JSON array of strings; each string is used as
						// one banner image address.
						bannerData=new Gson().fromJson(data, new TypeToken<List<String>>(){}.getType());
						gallery=(BannerGalleryView)findViewById(R.id.adgallery);
						ovalLayout=(LinearLayout)findViewById(R.id.ovalLayout1);
						gallery.setMyOnItemClickListener(new BannerGalleryView.MyOnItemClickListener() {
							public void onItemClick(int curIndex) {
								//跳转显示大图
								Intent intent=new Intent(self,SchoolBigImageActivity.class);
								// Passes the full address list under "list" and the tapped index
								// curIndex under "ID" to the big-image screen.
								intent.putExtra("list", (Serializable)bannerData);
								intent.putExtra("ID", curIndex);
								self.startActivity(intent);
							}
						});
						gallery.start(self, bannerData, 3000,ovalLayout, R.drawable.banner_dot_focused, R.drawable.banner_dot_normal);
					}
				} catch (Exception e) {
					MyTools.log("err");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
				MyTools.checkOnFailure(statusCode, throwable, self);
			}
		});
	}
	
	private void init(){
		//找到组件对象
		select_btn=(RelativeLayout)findViewById(R.id.select_btn);
		growup_btn=(RelativeLayout)findViewById(R.id.growup_btn);
		msg_btn=(RelativeLayout)findViewById(R.id.msg_btn);
		personal_btn=(RelativeLayout)findViewById(R.id.personal_btn);
		bodyguard_btn=(RelativeLayout)findViewById(R.id.bodyguard_btn);
		share_btn=(RelativeLayout)findViewById(R.id.share_btn);
		bodyguard_dot=(ImageView)findViewById(R.id.bodyguard_dot);
		msg_dot=(ImageView)findViewById(R.id.msg_dot);
	}
	
	private void click(){
		//选完幼儿园
		select_btn.setOnClickListener(selectClick);
		//成长轨迹
		growup_btn.setOnClickListener(growupClick);
		//消息界面
		msg_btn.setOnClickListener(msgClick);
		//个人中心
		personal_btn.setOnClickListener(personalClick);
		//保安
		bodyguard_btn.setOnClickListener(bodyguardClick);
		//宝宝秀
		share_btn.setOnClickListener(shareClick);
		
	}
	
	//选完幼儿园
	private View.OnClickListener selectClick=new View.OnClickListener() {	
		public void onClick(View v) {
			Intent intent=new Intent(self,SchoolListActivity.class);
			startActivity(intent);			
		}
	};
	
	//成长轨迹
	private View.OnClickListener growupClick=new View.OnClickListener() {	
		public void onClick(View v) {
			Intent intent=new Intent(self,FootprintHomeActivity.class);
			startActivity(intent);			
		}
	};
	//消息界面
	private View.OnClickListener msgClick=new View.OnClickListener() {	
		public void onClick(View v) {
			// Clearing the dot and setting pushData to -1 keeps onResume from redrawing it when
			// the user comes back, until a new push sets it to 1 again.
			msg_dot.setVisibility(View.GONE);
			GlobalData.pushData=-1;
			Intent intent=new Intent(self,SystemInformActivity.class);
			startActivity(intent);			
		}
	};
	//个人中心
	private View.OnClickListener personalClick=new View.OnClickListener() {	
		public void onClick(View v) {
			Intent intent=new Intent(self,PersonalActivity.class);
			startActivity(intent);			
		}
	};
	//保安
	private View.OnClickListener bodyguardClick=new View.OnClickListener() {	
		public void onClick(View v) {
			bodyguard_dot.setVisibility(View.GONE);
			// Works the same as the message tile, for the guard dot and pushData2.
			GlobalData.pushData2=-1;
			Intent intent=new Intent(self,BodyguardActivity.class);
			startActivity(intent);			
		}
	};
	//宝宝秀
	private View.OnClickListener shareClick=new View.OnClickListener() {	
		public void onClick(View v) {
			Intent intent=new Intent(self,BabyShareActivity.class);
			startActivity(intent);			
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here in both branches and never passed to super, so the default back
		// handling does not finish the activity; every other key goes to the default handling.
		boolean isContinue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击两次结束
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次返回键退出",Toast.LENGTH_SHORT).show();
				// The Handler is created on the UI thread, so the reset runs there two seconds
				// later. A first press at 0 ms and a second at 1500 ms exits; a second press at
				// 2500 ms only shows the toast again.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isExit = false;
					}
				}, 2000);
			}else {
				SysApplication.getInstance().exit();
			}

		} else {
			isContinue = super.onKeyDown(keyCode, event);
		}
		return isContinue;
	}
	
	//极光推送==============================================
		public static boolean isForeground=false;
		public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	    public static final String KEY_TITLE = "title";
	    public static final String KEY_MESSAGE = "message";
	    public static final String KEY_EXTRAS = "extras";
	    private MessageReceiver mMessageReceiver;
		
	    protected void onResume() {
	        // pushData 1 shows the message dot and pushData2 2 shows the guard dot. When only
	        // pushData is 1, the guard dot is left as it was; when neither matches, both dots are
	        // hidden.
	        if(GlobalData.pushData==1){
	        	msg_dot.setVisibility(View.VISIBLE);
	        	if(GlobalData.pushData2==2){
	        		bodyguard_dot.setVisibility(View.VISIBLE);
	        	}
	        }else if(GlobalData.pushData2==2){
	        	bodyguard_dot.setVisibility(View.VISIBLE);
	        }else{
	        	bodyguard_dot.setVisibility(View.GONE);
	        	msg_dot.setVisibility(View.GONE);
	        }
	        
	    	isForeground=true;
	    	super.onResume();
	    }
	    
	    protected void onPause() {
	    	isForeground=false;
	    	super.onPause();
	    }
	    protected void onDestroy() {
	        //注销广播
	        unregisterReceiver(mMessageReceiver);
	        super.onDestroy();
	    }
		/**
		 * A non-static inner class, so onReceive can reach this activity's dot views through
		 * setCostomMsg; it acts only on MESSAGE_RECEIVED_ACTION and uses only the message extra.
		 */
		public class MessageReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	                String messge = intent.getStringExtra(KEY_MESSAGE);
	                intent.getStringExtra(KEY_EXTRAS);
	                StringBuilder showMsg = new StringBuilder();
	                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
	                setCostomMsg(messge);
	            }
	        }
		}		
		public void registerMessageReceiver() {
	        mMessageReceiver = new MessageReceiver();
	        IntentFilter filter = new IntentFilter();
			// Priority matters only for ordered broadcasts, where this receiver is offered the
			// intent before lower-priority ones.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
	        filter.addAction(MESSAGE_RECEIVED_ACTION);
	        registerReceiver(mMessageReceiver, filter);
	    }
	    private void setCostomMsg(String msg){
	    	MyTools.log("推送什么鬼:"+msg);
	    	// The pushed message must be plain integer text; otherwise Integer.parseInt throws
	    	// NumberFormatException, and nothing here catches it.
	    	int message=Integer.parseInt(msg);
	    	// 1 lights the message dot and sets pushData, and 2 lights the guard dot and sets
	    	// pushData2. Any other number hides both dots but leaves both globals unchanged.
	    	if(message==1){
	    		msg_dot.setVisibility(View.VISIBLE);
	    		GlobalData.pushData=1;
	    	}else if(message==2){
	    		bodyguard_dot.setVisibility(View.VISIBLE);
	    		GlobalData.pushData2=2;
	    	}else{
	    		bodyguard_dot.setVisibility(View.GONE);
	    		msg_dot.setVisibility(View.GONE);
	    	}
	    }
	    
	    /**
	     * Repeats the onResume dot logic for when the activity is brought back with a new intent
	     * instead of being recreated.
	     */
	    protected void onNewIntent(Intent intent) {
	    	super.onNewIntent(intent);
	    	if(GlobalData.pushData==1){
	        	msg_dot.setVisibility(View.VISIBLE);
	        	if(GlobalData.pushData2==2){
	        		bodyguard_dot.setVisibility(View.VISIBLE);
	        	}
	        }else if(GlobalData.pushData2==2){
	        	bodyguard_dot.setVisibility(View.VISIBLE);
	        }else{
	        	bodyguard_dot.setVisibility(View.GONE);
	        	msg_dot.setVisibility(View.GONE);
	        }
	    }
	    
}
