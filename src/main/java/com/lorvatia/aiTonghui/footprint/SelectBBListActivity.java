/*
 * Lets the user pick one baby from a list passed in by the starting activity, and stores the
 * choice in shared preferences instead of returning a result. init reads the "dataList" extra and
 * binds it to SelectBBListAdapter; a row tap saves that entry as JSON and closes the screen.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.MyTools;

import java.util.ArrayList;
import java.util.List;

public class SelectBBListActivity extends Activity{

	//保存当前activity
	private Activity self=this;
	//listView
	private ListView list;
	private SelectBBListAdapter adapter;
	private List<SelectBBListBean> dataList=new ArrayList<SelectBBListBean>();
	//返回键
	private ImageButton back_btn;
	
	private int pageNo=1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bblist);
		init();
		click();
	}
	
	private void init(){
		back_btn=(ImageButton)findViewById(R.id.back_btn);
		list=(ListView)findViewById(R.id.list);
		// The starting intent must carry a serializable list under "dataList"; without it this is
		// null, and the adapter fails when the list asks for its count.
		dataList=(List<SelectBBListBean>)getIntent().getSerializableExtra("dataList");
		adapter=new SelectBBListAdapter(dataList,self);
		list.setAdapter(adapter);
	}
	//=====================================点击事件的处理=====================================
	private void click(){
		back_btn.setOnClickListener(returnClick);//取消按钮
		//保存选中的宝宝并返回
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				MyTools.log(""+position);
				SharedPreferences sp=getSharedPreferences("data", MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				// Overwrites any previous choice under "footprintBaby" in the private "data" file;
				// commit writes synchronously, so the value is stored before finish runs and the
				// previous screen resumes.
				editor.putString("footprintBaby", new Gson().toJson(dataList.get(position)));
		    	editor.commit();
				finish();
			}
		});
	}
	
	//返回键的处理
	private View.OnClickListener returnClick=new View.OnClickListener() {
		
		public void onClick(View view) {
			finish();	
		}
	};
	
	
}
