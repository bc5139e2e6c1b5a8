/*
 * Lists the classes of the kindergarten whose id arrives as the "kindergartenId" extra, and
 * returns the tapped one to the caller. onCreate binds the list to an empty adapter and sets a
 * listener that only logs; getData then posts the id and, on success, replaces the list data, the
 * adapter and the item listener. Tapping an item after that finishes with result code 2 and the
 * item under "bean", while the back button finishes with no result set.
 */
package com.lorvatia.aiTonghui.footprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvatia.aiTonghui.R;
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

/**
 * 选择班级
 * 
 */
public class FootprintSelectClasses extends Activity
{
    private Activity self = this;

    private ImageButton back_btn;

    /**
     * Replaced with a new list on success rather than filled in place; the item listener reads
     * this field when tapped, so it always sees the latest list.
     */
    private List<FootprintTeacherBean> listData = new ArrayList<FootprintTeacherBean>();// 列表的数据
    private ListView list;
    private ClassesListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        init();
        click();
        getData();
    }

    private void init()
    {
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        list = (ListView) findViewById(R.id.list);
        // The empty initial adapter keeps the list blank until the response arrives.
        adapter = new ClassesListAdapter(listData, self);
        list.setAdapter(adapter);

    }

    private void click()
    {
        // 返回
        back_btn.setOnClickListener(returnClick);
        // Active only until a successful response replaces it; it logs the position minus one,
        // e.g. tapping position 3 logs "2".
        list.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id)
            {
                MyTools.log(--location + "");

            }
        });
    }

    private void getData()
    {
        AsyncHttpClient client = HttpUtils.getAsyncHttpClient();
        RequestParams params = HttpUtils.getParams();
        // The kindergarten id is taken as passed in the intent extra.
        params.put("kindergartenId", getIntent().getStringExtra("kindergartenId"));
        MyTools.log(params);
        client.post("http://203.0.113.10:8080/aitonghui/getClasses.do", params, new JsonHttpResponseHandler()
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
                    if (MyTools.checkReturnData(response, self))
                    {
                        String data = response.getString("data");

                        // The TypeToken keeps the generic element type, so Gson builds
                        // FootprintTeacherBean objects instead of generic maps.
                        listData = new Gson().fromJson(data,
                                new TypeToken<List<FootprintTeacherBean>>()
                                {
                                }.getType());
                        // A new adapter is needed because listData now refers to a different list
                        // than the one the first adapter was given.
                        adapter = new ClassesListAdapter(listData, self);
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // location indexes listData directly, e.g. tapping the first row returns
                        // listData.get(0).
                        list.setOnItemClickListener(new OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int location,
                                    long id)
                            {
                                Intent intent = new Intent();
                                // FootprintTeacherBean must implement Serializable for this putExtra.
                                // The caller receives result code 2 with the chosen item under
                                // "bean".
                                intent.putExtra("bean", listData.get(location));
                                // Result code 2 is what the caller receives along with the chosen
                                // item.
                                setResult(2, intent);
                                finish();
                            }
                        });
                    }
                } catch (Exception e)
                {
                    // On any exception the list stays as it was, empty if this was the first
                    // response.
                    MyTools.log("err");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable)
            {
                // Both failure overloads go to the same checkOnFailure handling, and the list
                // stays empty.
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

    /**
     * Finishes without setResult, so the caller gets the default cancelled result and no "bean"
     * extra.
     */
    private OnClickListener returnClick = new OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View v)
                                            {
                                                finish();
                                            }
                                        };
}
