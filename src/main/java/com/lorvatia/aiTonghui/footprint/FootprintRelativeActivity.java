/*
 * Shows a baby's photo and up to seven relative slots (mother, father, two grandmothers, two
 * grandfathers, teacher), filled from one server request. onCreate binds the views in init,
 * attaches click listeners in click, then getData posts the baby id and fills each slot whose id
 * is non-empty. A filled slot hides its add tip, shows the photo (and, except for the teacher, the
 * visit count and name), and loses its click listener, so only empty slots still open an invite
 * screen. The bean field links the response handler to the listeners, which ignore clicks until it
 * is set.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.personal.BBDetail;
import com.lorvatia.aiTonghui.tools.GlobalData;
import com.lorvatia.aiTonghui.tools.HttpUtils;
import com.lorvatia.aiTonghui.tools.ImageLoaderTools;
import com.lorvatia.aiTonghui.tools.MyProgressBarDialog;
import com.lorvatia.aiTonghui.tools.MyTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 足迹里的亲戚界面
 * 
 */
public class FootprintRelativeActivity extends Activity
{
    /**
     * Slot containers; the role check in click decides whether they get a listener, and getData
     * clears the listener of each slot it fills.
     */
    private LinearLayout mother, father, grandma, grandmother, grandpa, grandfather,
            teacher;

    /**
     * Visible while a slot is empty; getData sets GONE on each one whose person has a non-empty
     * id.
     */
    private LinearLayout mother_tips, father_tips, grandma_tips, grandmother_tips,
            grandpa_tips, grandfather_tips, teacher_tips;// 添加时的提示

    private ImageView bb_image, mother_image, father_image, grandma_image, grandmother_image,
            grandpa_image, grandfather_image, teacher_image;
    /**
     * Filled as "来过N次", e.g. a count of 3 gives "来过3次"; the teacher slot has no count or name
     * view.
     */
    private TextView mother_count, father_count, grandma_count, grandmother_count, grandpa_count,
            grandfather_count;// 来的次数

    private TextView mother_name, father_name, grandma_name, grandmother_name, grandpa_name,
            grandfather_name;// 姓名

    private ImageButton back_btn;

    /**
     * Null until a successful getParents response is parsed in getData.
     */
    private FootprintRelativeBean bean; // 传递数据

    /**
     * Lets the anonymous handlers and listeners pass the activity where "this" would mean the
     * inner object.
     */
    private Activity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint_relative);
        // init must run before click and getData, because both use the view fields it assigns.
        init();
        // click runs before getData so that getData's setOnClickListener(null) on filled slots
        // wins; attaching listeners after the response would make filled slots clickable again.
        click();
        getData();
    }

    private void getData()
    {
        AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
        RequestParams params = HttpUtils.getParams();
        // A caller-supplied baby id takes priority over the stored selection.
        String babyId = getIntent().getStringExtra("babyId");
        if (babyId == null)
        {// 如果为空，则取选择的bb的id
            // Reads the baby chosen earlier, stored as JSON under "footprintBaby" in the private
            // "data" preferences, and sends only its id.
            SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
            params.put("babyId", new Gson().fromJson(sp.getString("footprintBaby", ""),
                    SelectBBListBean.class).getId());
        } else
        {
            params.put("babyId", babyId);
        }
        MyTools.log(params);
        // Asynchronous post; the handler's onStart fires before the request and onFinish after
        // either success or failure, so the dialog is dismissed on both paths.
        client.post("http://203.0.113.10:8080/aitonghui/getParents.do", params, new JsonHttpResponseHandler()
        {
            private MyProgressBarDialog dialog;

            @Override
            public void onStart()
            {
                dialog = new MyProgressBarDialog(self);
            }

            @Override
            public void onFinish()
            {
                // Guards against onFinish arriving without a dialog having been created in
                // onStart.
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    // When checkReturnData rejects the response, no view changes and bean stays
                    // null.
                    if (MyTools.checkReturnData(response, self))
                    {
                        // getString throws if "data" is missing; the catch below then logs it and
                        // the screen keeps its empty slots.
                        String data = response.getString("data");
                        // bean is assigned only here. The bb_image, teacher and relative listeners
                        // read bean.getBaby(), so they do nothing until this response has arrived.
                        bean = new Gson().fromJson(data, FootprintRelativeBean.class);
                        DisplayImageOptions options = ImageLoaderTools.getOptions();
                        ImageLoader imageloader = ImageLoader.getInstance();
                        // displayImage needs the singleton initialized first, so this runs before
                        // every displayImage call in this handler.
                        imageloader.init(ImageLoaderConfiguration.createDefault(self));
                        // Each photo field is a path appended to the server base address; the baby
                        // photo is shown for every accepted response, filled slots or not.
                        imageloader.displayImage("http://203.0.113.10:8080/aitonghui/" + bean.getBaby().getPhoto(),
                                bb_image, options);
                        // 如果不为空，则进行赋值
                        if (!bean.getMother().getId().equals(""))
                        {
                            // An empty id string marks an unfilled slot, so the tip stays and the
                            // listener from click remains.
                            mother_tips.setVisibility(View.GONE);
                            imageloader.displayImage(
                                    "http://203.0.113.10:8080/aitonghui/" + bean.getMother().getPhoto(), mother_image,
                                    options);
                            mother_count.setText("来过" + bean.getMother().getCount() + "次");
                            // The role label is appended in parentheses, e.g. a name "X" shows as
                            // "X (妈妈)".
                            mother_name.setText(bean.getMother().getName() + " (妈妈)");
                            mother_count.setVisibility(View.VISIBLE);
                            mother_name.setVisibility(View.VISIBLE);
                            // 去掉监听
                            mother.setOnClickListener(null);
                        }
                        // Same pattern as the mother slot; each slot check is independent, so any
                        // mix of filled and empty slots can result.
                        if (!bean.getFather().getId().equals(""))
                        {
                            father_tips.setVisibility(View.GONE);
                            imageloader.displayImage(
                                    "http://203.0.113.10:8080/aitonghui/" + bean.getFather().getPhoto(), father_image,
                                    options);
                            father_count.setText("来过" + bean.getFather().getCount() + "次");
                            father_name.setText(bean.getFather().getName() + " (爸爸)");
                            father_count.setVisibility(View.VISIBLE);
                            father_name.setVisibility(View.VISIBLE);
                            // 去掉监听
                            father.setOnClickListener(null);
                        }
                        if (!bean.getGrandpa().getId().equals(""))
                        {
                            grandpa_tips.setVisibility(View.GONE);
                            imageloader.displayImage(
                                    "http://203.0.113.10:8080/aitonghui/" + bean.getGrandpa().getPhoto(),
                                    grandpa_image, options);
                            grandpa_count.setText("来过" + bean.getGrandpa().getCount() + "次");
                            grandpa_name.setText(bean.getGrandpa().getName() + " (爷爷)");
                            grandpa_count.setVisibility(View.VISIBLE);
                            grandpa_name.setVisibility(View.VISIBLE);
                            // 去掉监听
                            grandpa.setOnClickListener(null);
                        }
                        if (!bean.getGrandfather().getId().equals(""))
                        {
                            grandfather_tips.setVisibility(View.GONE);
                            imageloader.displayImage("http://203.0.113.10:8080/aitonghui/"
                                    + bean.getGrandfather().getPhoto(), grandfather_image, options);
                            grandfather_count.setText("来过" + bean.getGrandfather().getCount() + "次");
                            grandfather_name.setText(bean.getGrandfather().getName() + " (外公)");
                            grandfather_count.setVisibility(View.VISIBLE);
                            grandfather_name.setVisibility(View.VISIBLE);
                            // 去掉监听
                            grandfather.setOnClickListener(null);
                        }
                        // The teacher slot only swaps its tip for a photo and drops its listener;
                        // there are no teacher count or name views.
                        if (!bean.getTeacher().getId().equals(""))
                        {
                            teacher_tips.setVisibility(View.GONE);
                            imageloader.displayImage(
                                    "http://203.0.113.10:8080/aitonghui/" + bean.getTeacher().getPhoto(),
                                    teacher_image, options);
                            teacher.setOnClickListener(null);
                        }
                        // Grandma and grandmother are checked after the teacher; the order matters
                        // only in that an exception in an earlier block stops the later ones.
                        if (!bean.getGrandma().getId().equals(""))
                        {
                            grandma_tips.setVisibility(View.GONE);
                            imageloader.displayImage(
                                    "http://203.0.113.10:8080/aitonghui/" + bean.getGrandma().getPhoto(),
                                    grandma_image, options);
                            grandma_count.setText("来过" + bean.getGrandma().getCount() + "次");
                            grandma_name.setText(bean.getGrandma().getName() + " (奶奶)");
                            grandma_count.setVisibility(View.VISIBLE);
                            grandma_name.setVisibility(View.VISIBLE);
                            // 去掉监听
                            grandma.setOnClickListener(null);
                        }
                        if (!bean.getGrandmother().getId().equals(""))
                        {
                            grandmother_tips.setVisibility(View.GONE);
                            imageloader.displayImage("http://203.0.113.10:8080/aitonghui/"
                                    + bean.getGrandmother().getPhoto(), grandmother_image, options);
                            grandmother_count.setText("来过" + bean.getGrandmother().getCount()
                                    + "次");
                            grandmother_name.setText(bean.getGrandmother().getName() + " (外婆)");
                            grandmother_count.setVisibility(View.VISIBLE);
                            grandmother_name.setVisibility(View.VISIBLE);
                            // 去掉监听
                            grandmother.setOnClickListener(null);
                        }
                    }
                } catch (Exception e)
                {
                    // Any exception here (missing key, null member, parse error) stops filling at
                    // that point; slots already filled keep their new state.
                    MyTools.log("err");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable)
            {
                // Text-body failures and JSON-body failures are both routed to the same
                // checkOnFailure handling.
                MyTools.checkOnFailure(statusCode, throwable, self);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse)
            {
                MyTools.checkOnFailure(statusCode, throwable, self);
            }
        });
    }

    private void init()
    {
        // Must run after setContentView, since every lookup is in the activity_footprint_relative
        // layout.
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        // 布局
        mother = (LinearLayout) findViewById(R.id.mother);
        grandma = (LinearLayout) findViewById(R.id.grandma);
        grandmother = (LinearLayout) findViewById(R.id.grandmother);
        father = (LinearLayout) findViewById(R.id.father);
        grandpa = (LinearLayout) findViewById(R.id.grandpa);
        grandfather = (LinearLayout) findViewById(R.id.grandfather);
        teacher = (LinearLayout) findViewById(R.id.teacher);
        // 提示
        mother_tips = (LinearLayout) findViewById(R.id.mother_tips);
        grandma_tips = (LinearLayout) findViewById(R.id.grandma_tips);
        grandmother_tips = (LinearLayout) findViewById(R.id.grandmother_tips);
        father_tips = (LinearLayout) findViewById(R.id.father_tips);
        grandpa_tips = (LinearLayout) findViewById(R.id.grandpa_tips);
        grandfather_tips = (LinearLayout) findViewById(R.id.grandfather_tips);
        teacher_tips = (LinearLayout) findViewById(R.id.teacher_tips);
        // 图片
        bb_image = (ImageView) findViewById(R.id.bb_image);
        mother_image = (ImageView) findViewById(R.id.mother_image);
        grandma_image = (ImageView) findViewById(R.id.grandma_image);
        grandmother_image = (ImageView) findViewById(R.id.grandmother_image);
        father_image = (ImageView) findViewById(R.id.father_image);
        grandpa_image = (ImageView) findViewById(R.id.grandpa_image);
        grandfather_image = (ImageView) findViewById(R.id.grandfather_image);
        teacher_image = (ImageView) findViewById(R.id.teacher_image);
        // 来的次数
        mother_count = (TextView) findViewById(R.id.mother_count);
        grandma_count = (TextView) findViewById(R.id.grandma_count);
        grandmother_count = (TextView) findViewById(R.id.grandmother_count);
        father_count = (TextView) findViewById(R.id.father_count);
        grandpa_count = (TextView) findViewById(R.id.grandpa_count);
        grandfather_count = (TextView) findViewById(R.id.grandfather_count);
        // 姓名
        mother_name = (TextView) findViewById(R.id.mother_name);
        grandma_name = (TextView) findViewById(R.id.grandma_name);
        grandmother_name = (TextView) findViewById(R.id.grandmother_name);
        father_name = (TextView) findViewById(R.id.father_name);
        grandpa_name = (TextView) findViewById(R.id.grandpa_name);
        grandfather_name = (TextView) findViewById(R.id.grandfather_name);
    }

    private void click()
    {
        // The back button is wired for every role, unlike the listeners inside the role check.
        back_btn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // 角色 id 大于 2 时不生成这些监听
        if (Integer.parseInt(GlobalData.userData.getRoleId()) <= 2)
        {

            // Reached only when the role id parsed from GlobalData.userData is 2 or less, e.g. "1"
            // or "2"; for "3" the six relative slots, the baby photo and the teacher slot get no
            // listener, so only back responds.
            mother.setOnClickListener(relative);
            grandma.setOnClickListener(relative);
            grandmother.setOnClickListener(relative);
            father.setOnClickListener(relative);
            grandpa.setOnClickListener(relative);
            grandfather.setOnClickListener(relative);
            // Opens the baby's detail screen, passing the id under "babyId".
            bb_image.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (bean == null) return;
                    Intent intent = new Intent(self, BBDetail.class);
                    intent.putExtra("babyId", bean.getBaby().getId());
                    startActivity(intent);
                }
            });
            // The teacher invite gets the baby id under "babyId", whereas the relative invite
            // receives it under "code".
            teacher.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (bean == null) return;
                    Intent intent = new Intent(self, FootprintInviteTeacher.class);
                    intent.putExtra("babyId", bean.getBaby().getId());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 不生成监听
     */
    private OnClickListener nullClick = new OnClickListener()
                                      {

                                          @Override
                                          public void onClick(View v)
                                          {
                                          }
                                      };

    /**
     * 亲戚的监听
     */
    private OnClickListener relative = new OnClickListener()
                                      {

                                          // One listener serves all six relative slots and does
                                          // not look at which view was clicked; every slot opens
                                          // the same FootprintInvite screen for the same baby.
                                          @Override
                                          public void onClick(View v)
                                          {
                                              // Clicks before the response arrives are ignored.
                                              if (bean == null) return;
                                              Intent intent = new Intent(self,
                                                      FootprintInvite.class);
                                              intent.putExtra("code", bean.getBaby().getId());
                                              startActivity(intent);
                                          }
                                      };
}
