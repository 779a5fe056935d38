/*
 * Shows a list of activities fetched from the server in a cover flow, and lets a logged-in user
 * claim a code for one of them. onCreate sets the layout, configures the cover flow and its empty
 * view, then requests the list, sending the user's uid when someone is logged in. A claim click
 * passes the activity map stored in the button's tag to getActivityCode. On success, that method
 * marks the map as claimed and disables the button; without a login it opens the login screen
 * instead.
 */
package com.velronor.d8tv.mobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.bean.result.ActivityResult;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.FancyCoverFlowActivityAdapter;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlow;

import java.util.HashMap;

public class ActivityAct extends BaseAct {
    protected static final String TAG = "ActivityAct";
    @ViewId(R.id.tvTitle)
    private TextView tvTitle;
    @ViewId(R.id.fgActivitys)
    private FancyCoverFlow fgActivitys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, which uses the views and the cover flow's
        // parent. The list is loaded last so the empty view already exists when a result arrives.
        setContentView(R.layout.act_activity);
        initView();
        loadActivityList();
    }

    private void initView(){
        tvTitle.setText(R.string.title_activity);
        fgActivitys.setGravity(Gravity.CENTER_VERTICAL);
        // An alpha and saturation of 1.0 keep side items unfaded and in full colour, while a scale
        // of 0.8 shrinks them to 80% of their size.
        fgActivitys.setUnselectedAlpha(1.0f);
        fgActivitys.setUnselectedSaturation(1.0f);
        fgActivitys.setUnselectedScale(0.8f);
        fgActivitys.setSpacing(0);
        fgActivitys.setMaxRotation(0);
        fgActivitys.setScaleDownGravity(0.5f);
        fgActivitys.setActionDistance(Integer.MAX_VALUE);


        // Shown by the cover flow while there are no activities
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("暂无活动");
        emptyView.setTextColor(Color.GRAY);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)fgActivitys.getParent()).addView(emptyView);
        fgActivitys.setEmptyView(emptyView);
    }
    public void loadActivityList() {

        UserInfo ui = App.getInstance().getLoginUser();
        HashMap<String, String> params = new HashMap<String, String>();

        // Anonymous users send an empty parameter map.
        if (ui != null) {
            params.put("uid", ui.uid);
        }

        GsonRequest<ActivityResult> req = new GsonRequest<ActivityResult>(Constant.URL_GET_ACTIVITY_LIST, ActivityResult.class, params, new Response.Listener<ActivityResult>() {
            @Override
            public void onResponse(ActivityResult response) {

                // A null response, a non-success result, or an empty or missing list sets no
                // adapter. For example, a success with zero activities leaves the empty view in
                // charge.
                if (response != null && response.result == BaseResult.RESULT_SUCCESS && response.activities != null && response.activities.size() > 0) {
                    // A fresh adapter is built on each successful load, replacing any previous
                    // one, and selection 0 centres the first activity.
                    FancyCoverFlowActivityAdapter adapter = new FancyCoverFlowActivityAdapter(ActivityAct.this);
                    adapter.getData().addAll(response.activities);
                    fgActivitys.setAdapter(adapter);
                    fgActivitys.setSelection(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, so the screen keeps whatever it already showed.
                Log.e(TAG,error.toString());
            }
        });

        MyVolley.getRequestQueue().add(req);
    }

    /**
     * The activity map is changed in place, so any other holder of the same map sees its flag set
     * to "1".
     */
    public void getActivityCode(final HashMap<String,String>activity,final View v) {
        UserInfo ui = App.getInstance().getLoginUser();
        HashMap<String, String> params = new HashMap<String, String>();

        // Claiming requires a logged-in user; otherwise the user gets a toast and the login
        // screen, and no request is sent.
        if (ui != null) {
            params.put("uid", ui.uid);
            params.put("aid", activity.get("aid"));
            GsonRequest<ActivityResult> req = new GsonRequest<ActivityResult>(Constant.URL_GET_CODE, ActivityResult.class, params, new Response.Listener<ActivityResult>() {
                @Override
                public void onResponse(ActivityResult response) {

                    if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
                        Toast.makeText(ActivityAct.this, "领取成功,请到消息中查看", Toast.LENGTH_SHORT).show();
                        activity.put("flag","1");
                        // v must be a Button or the cast throws. Disabling it blocks a second
                        // claim through the same button.
                        v.setEnabled(false);
                        Button btn = (Button)v;
                        btn.setText("已领取");
                    }else{
                        Toast.makeText(ActivityAct.this, "领取失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors show the same failure toast as a non-success result.
                    Toast.makeText(ActivityAct.this, "领取失败", Toast.LENGTH_SHORT).show();
                    Log.e(TAG,error.toString());
                }
            });

            MyVolley.getRequestQueue().add(req);
        }else{
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            this.startActivity(new Intent(this, LoginAct.class));
        }
    }
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnGetCode:
                // The tag must hold a String-to-String HashMap. A null tag or a missing "aid"
                // makes the click do nothing.
                final HashMap<String,String>activity = (HashMap<String,String>)v.getTag();
                String aid = activity != null ? activity.get("aid") : null;
                if(activity != null && aid != null)
                    getActivityCode(activity,v);
                break;
        }
    }
}
