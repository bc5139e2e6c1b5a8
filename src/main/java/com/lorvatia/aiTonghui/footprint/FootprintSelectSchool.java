/*
 * Shows a list of kindergartens fetched from the server and hands the one the user taps back to
 * the starting activity. onCreate binds the ListView to an empty list, installs a listener that
 * only logs, then posts a search with an empty name. When the reply passes
 * MyTools.checkReturnData, the JSON "data" array replaces the list and adapter. A new item
 * listener then returns the chosen bean with result code 1 and closes the screen; the back button
 * closes without setting a result.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.home.SchoolListAdapter;
import com.lorvatia.aiTonghui.home.SchoolListBean;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FootprintSelectSchool extends Activity{

	//保存当前activity
	private Activity self=this;
	//listView
	private ListView list;
	private SchoolListAdapter adapter;
	/**
	 * Starts empty so the adapter built in init has something to show before the request returns;
	 * the success handler swaps in a new list rather than filling this one.
	 */
	private List<SchoolListBean> listData=new ArrayList<SchoolListBean>();
	//返回键
	private ImageButton back_btn;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		init();
		click();
		getData();
	}
	
	private void init(){
		back_btn=(ImageButton)findViewById(R.id.back_btn);
		list=(ListView)findViewById(R.id.list);
		adapter=new SchoolListAdapter(listData,self);
		list.setAdapter(adapter);
	}
	
	/**
	 * This listener only logs and stays active until a successful reply replaces it in getData, so
	 * a tap made before loading selects nothing.
	 */
	private void click(){
		back_btn.setOnClickListener(returnClick);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyTools.log(""+(position-1));
			}
		});
	}
	
	//返回键的处理
	private View.OnClickListener returnClick=new View.OnClickListener() {
		
		public void onClick(View view) {
			finish();	
		}
	};
	
	private void getData(){
		AsyncHttpClient client=HttpUtils.getAsyncHttpClient();
		RequestParams params=HttpUtils.getParams();
		// An empty name is sent as the search term, so the list shown is whatever the server
		// returns for that term.
		params.put("name", "");
		MyTools.log(params);
		client.post("http://203.0.113.10:8080/aitonghui/searchKindergarten.do", params, new JsonHttpResponseHandler(){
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
					if(MyTools.checkReturnData(response, self)==true){
						String data=response.getString("data");
						// Reassigns the field, which the click listener below reads at tap time,
						// so a tap at position 2 returns the third parsed bean.
						listData=new Gson().fromJson(data, new TypeToken<List<SchoolListBean>>(){}.getType());
						adapter=new SchoolListAdapter(listData,self);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent=new Intent();
								intent.putExtra("bean", listData.get(position));
								// Lets the caller tell a pick from a back press: finishing without
								// setResult leaves the default canceled result.
								setResult(1, intent);//结果码设置为1
								finish();
							}
						});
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
	
}
