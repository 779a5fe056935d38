package com.velronor.d8tv.mobile.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.MD5;
import com.velronor.d8tv.mobile.comm.util.StringUtil;
import com.velronor.d8tv.mobile.comm.util.ViewId;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class ForgetPwdAct extends BaseAct {
	@ViewId(R.id.etUserName)
	private EditText etUserName;
	@ViewId(R.id.etEmail)
	private EditText etEmail;
	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget_pwd);
		
		tvTitle.setText(R.string.title_forget_password);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnOK:
			requestForgetPwd();
			break;
		}
	}
	
	private void requestForgetPwd() {
		String username = etUserName.getText().toString();
		String email = etEmail.getText().toString();
		
		if (StringUtil.isEmpty(username)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(email)) {
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Pattern.compile("^\\w+@\\w+(\\.\\w+)+").matcher(email).matches()) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			// A LinkedHashMap keeps insertion order, so account, email and signature reach
			// createUrlWithParams in that order.
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("account", username);
			params.put("email", email);
			String singnature = null;
			try {
				singnature = createSignature(username, email);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			params.put("signature", singnature);
			String url = StringUtil.createUrlWithParams(Constant.URL_D8TV_FORGET_PWD, params);
			// The parameters are already in the URL, so the body parameter map is null.
			GsonRequest<BaseResult> gReq = new GsonRequest<BaseResult>(
					url, Request.Method.GET, BaseResult.class, null, 
					new Response.Listener<BaseResult>() {
						@Override
						public void onResponse(BaseResult response) {
							if (response == null) {
								Toast.makeText(ForgetPwdAct.this, "找回失败", Toast.LENGTH_SHORT).show();
							} else if (response.result != BaseResult.RESULT_SUCCESS) {
								// A rejection shows the server's own msg text instead of a fixed
								// message.
								Toast.makeText(ForgetPwdAct.this, response.msg, Toast.LENGTH_SHORT).show();
							} else {
								// 重置密码成功
								Toast.makeText(ForgetPwdAct.this, response.msg, Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("test", error.toString());
							Toast.makeText(ForgetPwdAct.this, "找回失败", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.getRequestQueue().add(gReq);
		}
	}
	
	/**
	 * Formats the account and email into a fixed template string, then digests it twice with MD5:
	 * first over its UTF-8 bytes, then over the bytes of that first digest string.
	 */
	private String createSignature(String account, String email)
			throws NoSuchAlgorithmException {
		String sourceSignatrue = String
				.format("http://g.vendor.example/uc/pda_client_find_password?account=%1$s&email=%2$s&signature=SIGNATURE_SECRET",
						account, email);
		String digestCode = null;
		try {
			digestCode = MD5.getMD5(MD5.getMD5(sourceSignatrue.getBytes(("utf-8"))).getBytes());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If UTF-8 is unavailable, the same two digests are taken over the platform's default
			// encoding.
			digestCode = MD5.getMD5(MD5.getMD5(sourceSignatrue.getBytes()).getBytes());
		}
		return digestCode;
	}
}
