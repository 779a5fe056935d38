/*
 * Collects a feedback text and a description, checks that the description is filled, and posts
 * both to the server while a progress dialog blocks the screen. On success the screen closes. On a
 * failed result or a network error it stays open with a message so the user can retry.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.StringUtil;
import com.velronor.d8tv.mobile.comm.util.ViewId;

import java.util.HashMap;
import java.util.Map;

public class FeedBackAct extends BaseAct {
	@ViewId(R.id.etContent)
	private EditText etContent;
	@ViewId(R.id.etDes)
	private EditText etDes;
	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		
		initView();
		
		initData();
	}
	
	private void initView() {
		tvTitle.setText(R.string.title_feedback);
	}
	
	private void initData() {
		
	}

	/**
	 * Only the description is required; the content field may be empty and is sent as is.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			String des = etDes.getText().toString();
			String content = etContent.getText().toString();
			
			if (StringUtil.isEmpty(des)) {
				Toast.makeText(this, "建议不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			submitFeedback(content, des);
			break;
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void submitFeedback(String content, String des){
		// The dialog cannot be cancelled and is shown just before the request is queued. Each of
		// the two response callbacks dismisses it first, so it is taken down whichever way the
		// request ends.
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.setMessage("正在提交...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("des", des);
		GsonRequest<BaseResult> req = new GsonRequest<BaseResult>(
				Constant.URL_FEEDBACK, BaseResult.class, params,
				new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult response) {
						pDialog.dismiss();
						// A null response or any result other than success counts as failure.
						if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
							Toast.makeText(FeedBackAct.this, "提交成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(FeedBackAct.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						Toast.makeText(FeedBackAct.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				});
		pDialog.show();
		MyVolley.getRequestQueue().add(req);
	}
}
