/*
 * Shows one footprint entry, fetched by the growthId intent extra, and lets the user praise it,
 * comment on it, or reply to an existing comment. onCreate finds the views, attaches listeners and
 * then calls getData. getData posts to the server, parses the data field into bean with Gson, and
 * fills the text, photo grid, praise line and comment list. The praise and send handlers each post
 * their own request and, once MyTools.checkReturnData accepts the reply, call getData again so the
 * screen is rebuilt from the server's copy. commentId and isPublisher are shared between the
 * comment-list click handler and the send button, so tapping a comment turns the next send into a
 * reply.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.DensityUtil;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONObject;

public class FootprintDetailActivity extends Activity {
	private Button send;
	private ListView list;
	private EditText comment_et;
	/**
	 * Kept so the anonymous listeners and response handlers below can pass the activity as a
	 * Context, where this would mean the handler object.
	 */
	private Activity self=this;
	private ImageButton back_btn;
	private ImageView heart,review,praise_icon_image;
	private FootprintDetailPraisesAdapter commentAdapter; 
	private TextView praises_text,patriarch,content,time;
	private LinearLayout praises_layout;
	private GridView noScrollgridview;
	/**
	 * Last detail parsed by getData; it is null until the first successful load, which is why the
	 * praise and new-comment paths check it before use.
	 */
	private FootprintDetailBean bean;
	private RelativeLayout comment_all_layout;
	/**
	 * Id of the comment being replied to. The empty string means send posts a new top-level
	 * comment; it is set by tapping a comment row and cleared after a successful reply.
	 */
	private String commentId="";
	/**
	 * Copied from the isPublisher field of each detail response, defaulting to "0"; any other
	 * value lets a tap on a comment row choose it as the reply target.
	 */
	private String isPublisher="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint_detail);
		// Views must be looked up before initClick attaches listeners to them, and getData runs
		// last because its success handler writes into those views.
		initView();
		initClick();
		getData();
		
	}
	private void initView() {
		back_btn=(ImageButton)findViewById(R.id.back_btn);
		heart=(ImageView)findViewById(R.id.heart);
		review=(ImageView)findViewById(R.id.review);
		praise_icon_image=(ImageView)findViewById(R.id.praise_icon_image);
		patriarch=(TextView)findViewById(R.id.patriarch);
		content=(TextView)findViewById(R.id.content);
		time=(TextView)findViewById(R.id.time);
		noScrollgridview=(GridView)findViewById(R.id.noScrollgridview);
		comment_et=(EditText)findViewById(R.id.comment_et);
		send=(Button)findViewById(R.id.send);
		praises_text=(TextView)findViewById(R.id.praises_text);
		list=(ListView)findViewById(R.id.list);
		praises_layout=(LinearLayout)findViewById(R.id.praises_layout);
		comment_all_layout=(RelativeLayout)findViewById(R.id.comment_all_layout);
	}
	private void initClick(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		heart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is nothing to praise until getData has produced a bean.
				if(bean==null) return;
				AsyncHttpClient client =HttpUtils.getAsyncHttpClient();
		        RequestParams params = HttpUtils.getParams();
		        params.put("id",bean.getId());
				// The same type value 2 is also sent with a new top-level comment.
				params.put("type",2);
		        MyTools.log(params);
		        client.post("http://203.0.113.10:8080/aitonghui/addPraise.do", params, new JsonHttpResponseHandler() { 
		        	private MyProgressBarDialog dialog;
		            @Override 
		            public void onStart() {
		            	// The dialog is created when the request starts, and onFinish dismisses it
		            	// only if it was created.
		            	dialog=new MyProgressBarDialog(self);
		            };
		            @Override 
		            public void onFinish() {
		            	if(dialog!=null)
		      		      dialog.dismiss();
		            }; 
		            @Override 
		            public void onSuccess(int statusCode, Header[] headers, JSONObject json) { 
		            	try{
		                    if(MyTools.checkReturnData(json, self)) {
		                    	// The toast reflects the state before the request: "0" becomes "1"
		                    	// with the praise message, and any other value becomes "0" with
		                    	// the cancel message. getData then replaces bean with a freshly
		                    	// parsed copy, so the server's value wins afterwards.
		                    	if(bean.getIsPraise().equals("0")){
		                    		bean.setIsPraise("1");
		                    		Toast.makeText(self, "点赞成功", Toast.LENGTH_SHORT).show();
		                    	}else{
		                    		bean.setIsPraise("0");
		                    		Toast.makeText(self, "取消点赞", Toast.LENGTH_SHORT).show();
			                    }
		                    	getData();
		                    }
		            	}catch(Exception e){
		                    // A parse or view error is only logged; the user sees no message.
		                    MyTools.log("err");
		            		e.printStackTrace();
		            	}
		            } 
		 
		            @Override
		            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
		            	MyTools.checkOnFailure(statusCode, throwable,self);
		            }
		            @Override
		            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		            	MyTools.checkOnFailure(statusCode, throwable,self);
		            }
		        });
			}
		});
		review.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The focusable flags are set before the second requestFocus so the field can take
				// focus even if the layout left it unfocusable; showSoftInput then opens the
				// keyboard on it.
				comment_et.requestFocus();
				comment_et.setFocusable(true);
				comment_et.setFocusableInTouchMode(true);
				comment_et.requestFocus(); 

				//将键盘显示
				InputMethodManager inputManager= 
				(InputMethodManager)comment_et.getContext().getSystemService(INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(comment_et, 0);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty commentId means no comment row was chosen, so the text goes out as a
				// new comment on the footprint; otherwise it is sent as a reply to that comment.
				if(commentId.equals("")){
					String contentString=comment_et.getText().toString();
					// Text that MyTools.isnull rejects only shows a toast, and nothing is sent.
					if(MyTools.isnull(contentString)){
						Toast.makeText(self, "请填写评论内容", Toast.LENGTH_SHORT).show();
					}else if(bean!=null){
						AsyncHttpClient client =HttpUtils.getAsyncHttpClient();
				        RequestParams params = HttpUtils.getParams();
				        params.put("id",bean.getId());
						params.put("content",contentString);
						params.put("type", 2);
				        MyTools.log(params);
				        client.post("http://203.0.113.10:8080/aitonghui/addComment.do", params, new JsonHttpResponseHandler() { 
				        	private MyProgressBarDialog dialog;
				            @Override 
				            public void onStart() {
				            	dialog=new MyProgressBarDialog(self);
				            };
				            @Override 
				            public void onFinish() {
				            	if(dialog!=null)
				      		      dialog.dismiss();
				            }; 
				            @Override 
				            public void onSuccess(int statusCode, Header[] headers, JSONObject json) { 
				            	try{
				                    if(MyTools.checkReturnData(json, self)) {
				                    	// The screen is refreshed first so the new comment
				                    	// appears, then the input is cleared for the next message.
				                    	getData();
				                    	comment_et.setText("");
				                    }
				            	}catch(Exception e){
				                    MyTools.log("err");
				            		e.printStackTrace();
				            	}
				            } 
				 
				            @Override
				            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
				            	MyTools.checkOnFailure(statusCode, throwable,self);
				            }
				            @Override
				            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				            	MyTools.checkOnFailure(statusCode, throwable,self);
				            }
				        });
					}
				}else {
					String contentString=comment_et.getText().toString();
					if(MyTools.isnull(contentString)){
						Toast.makeText(self, "请填写评论内容", Toast.LENGTH_SHORT).show();
					}else {
						AsyncHttpClient client =HttpUtils.getAsyncHttpClient();
				        RequestParams params = HttpUtils.getParams();
				        params.put("id",commentId);
						params.put("content",contentString);
				        MyTools.log(params);
				        client.post("http://203.0.113.10:8080/aitonghui/addCommentDetail.do", params, new JsonHttpResponseHandler() { 
				        	private MyProgressBarDialog dialog;
				            @Override 
				            public void onStart() {
				            	dialog=new MyProgressBarDialog(self);
				            };
				            @Override 
				            public void onFinish() {
				            	if(dialog!=null)
				      		      dialog.dismiss();
				            }; 
				            @Override 
				            public void onSuccess(int statusCode, Header[] headers, JSONObject json) { 
				            	try{
				                    if(MyTools.checkReturnData(json, self)) {
				                    	getData();
				                    	// Resetting commentId returns send to new-comment mode
				                    	// once the reply is stored.
				                    	commentId="";
				                    	comment_et.setText("");
				                    }
				            	}catch(Exception e){
				                    MyTools.log("err");
				            		e.printStackTrace();
				            	}
				            } 
				 
				            @Override
				            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
				            	MyTools.checkOnFailure(statusCode, throwable,self);
				            }
				            @Override
				            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				            	MyTools.checkOnFailure(statusCode, throwable,self);
				            }
				        });
					}
				}
			}
		});
	}
	private void getData(){
		AsyncHttpClient client =HttpUtils.getAsyncHttpClient();
        RequestParams params = HttpUtils.getParams();
        // The footprint to show is identified only by this extra, and every refresh re-reads it
        // from the launching intent.
        params.put("growthId",getIntent().getStringExtra("growthId"));
        MyTools.log(params);
        client.post("http://203.0.113.10:8080/aitonghui/getGrowthDetail.do", params, new JsonHttpResponseHandler() { 
        	private MyProgressBarDialog dialog;
            @Override 
            public void onStart() {
            	dialog=new MyProgressBarDialog(self);
            };
            @Override 
            public void onFinish() {
            	if(dialog!=null)
      		      dialog.dismiss();
            }; 
            @Override 
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) { 
            	Log.i("myInfo", "json="+json.toString());
            	try{
            		// This is read before checkReturnData, so a rejected response still updates
            		// the publisher flag; a missing field counts as "0".
            		isPublisher=json.optString("isPublisher", "0");
                    if(MyTools.checkReturnData(json, self)) {
                    	String data=json.getString("data");
                    	// bean is replaced wholesale on every load, so the click handlers below
                    	// read whichever copy is current when they run.
                    	bean=new Gson().fromJson(data, FootprintDetailBean.class);
                        ImageLoaderTools.getOptions();
                		/**创建ImageLoader对象**/
                		ImageLoader imageloader=ImageLoader.getInstance();
                		/**初始化图片下载组织者，准备就绪**/
                		imageloader.init(ImageLoaderConfiguration.createDefault(self));
                		content.setText(bean.getContent());
                		patriarch.setText(bean.getUser());
                		time.setText(bean.getChangeTime());
                		int bannerDataSize=bean.getPhotos().size();
                		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) noScrollgridview.getLayoutParams(); //取控件noScrollgridview当前的布局参数
                		// The grid has three columns and each row gets 110 dp, so the height
                		// follows how many rows the photos fill; for example, 5 photos take two
                		// rows, which is 220 dp. With no photos the grid is hidden. Above nine
                		// photos no branch matches, and the grid keeps its previous size and
                		// visibility.
                		if(bannerDataSize==0){
                			noScrollgridview.setVisibility(View.GONE);
                		}else if(bannerDataSize<=3){
                			noScrollgridview.setVisibility(View.VISIBLE);
                			noScrollgridview.setNumColumns(3);
                			linearParams.height =DensityUtil.dip2px(self, 110);// 控件的高强制设成计算的值
        					linearParams.width =RelativeLayout.LayoutParams.FILL_PARENT;
                		}else if(bannerDataSize<=6){
                			noScrollgridview.setVisibility(View.VISIBLE);
                			noScrollgridview.setNumColumns(3);
                			linearParams.height =DensityUtil.dip2px(self, 220);// 控件的高强制设成计算的值
        					linearParams.width =RelativeLayout.LayoutParams.FILL_PARENT;
                		}else if(bannerDataSize<=9){
                			noScrollgridview.setVisibility(View.VISIBLE);
                			noScrollgridview.setNumColumns(3);
                			linearParams.height =DensityUtil.dip2px(self, 330);// 控件的高强制设成计算的值
        					linearParams.width =RelativeLayout.LayoutParams.FILL_PARENT;
                		}
                		// Reapplying the params is what makes the new height take effect.
                		noScrollgridview.setLayoutParams(linearParams);
                		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                			@Override
                			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                				MyTools.log(""+position);
                				Intent intent=new Intent(self,FootprintBigImageActivity.class);
                				// The full photo list and the tapped index are passed on so the
                				// big-image screen can open at that photo.
                				intent.putExtra("photos", (Serializable)bean.getPhotos());
                				intent.putExtra("ID", position);
                				self.startActivity(intent);
                			}
                		});
                		FootprintListImageAdapter adapter=new FootprintListImageAdapter(self, bean.getPhotos());
                		noScrollgridview.setAdapter(adapter);
                		// Praiser names are joined with commas, so ["A","B","C"] becomes "A,B,C";
                		// an empty list leaves the empty string, which hides the praise row below.
                		String praisesString="";
                		for(int i=0;i<bean.getPraises().size();i++){
                			if(i==0){
                				praisesString=bean.getPraises().get(i);
                			}else {
                				praisesString=praisesString+","+bean.getPraises().get(i);
							}
                		}
                		if(!praisesString.equals("")){
                			praises_layout.setVisibility(View.VISIBLE);
                		}else {
                			praises_layout.setVisibility(View.GONE);
						}
                		// The whole comment area is hidden only when there are neither comments
                		// nor praises.
                		if(bean.getComments().size()==0&&praisesString.equals("")){
                			comment_all_layout.setVisibility(View.GONE);
                		}else {
                			comment_all_layout.setVisibility(View.VISIBLE);
						}
                		praises_text.setText(praisesString);
                		commentAdapter=new FootprintDetailPraisesAdapter(bean, self);
                		list.setAdapter(commentAdapter);
                		MyTools.setListViewHeight(list);
                		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        					@Override
        					public void onItemClick(AdapterView<?> parent, View view,
        							int position, long id) {
        						// Only when isPublisher is not "0" does a tap choose a comment.
        						// position indexes bean.getComments() because the adapter has one
        						// row per comment; the comment's id goes to commentId and its
        						// author's name becomes the input hint.
        						if(!isPublisher.equals("0")){
        							commentId=bean.getComments().get(position).getId();
        							comment_et.setHint(bean.getComments().get(position).getUser());
        						}
        					}
                        });
                    }
            	}catch(Exception e){
                    MyTools.log("err");
            		e.printStackTrace();
            	}
            } 
 
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
            	MyTools.checkOnFailure(statusCode, throwable,self);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	MyTools.checkOnFailure(statusCode, throwable,self);
            }
        });
	}
	
}
