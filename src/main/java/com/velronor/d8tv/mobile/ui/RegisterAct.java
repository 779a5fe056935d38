/*
 * Collects a username, password, repeated password and email, checks them locally, and posts them
 * with a computed signature to the registration endpoint through the shared Volley queue. Each
 * failed check shows a toast and returns before any request is built. A progress dialog stays up
 * until the server answers or the request fails. On success the username and password go back to
 * the calling activity as RESULT_OK data and the screen closes.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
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
import java.util.HashMap;
import java.util.regex.Pattern;

public class RegisterAct extends BaseAct {

	@ViewId(R.id.etUserName)
	private EditText etUserName;
	@ViewId(R.id.etPassword)
	private EditText etPassword;
	@ViewId(R.id.etRePassword)
	private EditText etRePassword;
	@ViewId(R.id.etEmail)
	private EditText etEmail;
	private ProgressDialog pDialog;

	@ViewId(R.id.tvTitle)
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		initView();
	}

	private void initView() {
		pDialog = new ProgressDialog(this);
		tvTitle.setText(R.string.title_register);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			registerUser();
			break;
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	/**
	 * The checks run in a fixed order and the first failure wins: "ab" is rejected for its length
	 * before the character check is reached.
	 */
	private void registerUser() {
		final String username = etUserName.getText().toString();
		final String password = etPassword.getText().toString();
		final String rePassword = etRePassword.getText().toString();
		String email = etEmail.getText().toString();

		HashMap<String, String> params = null;
		if (StringUtil.isEmpty(username)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (username.length() < 4 || username.length() > 20) {
			Toast.makeText(this, "用户名长度必须为4到20位", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Pattern.compile("^[0-9a-zA-Z_]+$").matcher(username).matches()) {
			Toast.makeText(this, "用户名只能包含字母、数字和下划线", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtil.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (password.length() < 6 || password.length() > 20) {
			Toast.makeText(this, "密码长度必须为6到20位", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Pattern.compile("^[0-9a-zA-Z_]+$").matcher(password).matches()) {
			Toast.makeText(this, "密码只能包含字母、数字和下划线", Toast.LENGTH_SHORT).show();
			return;
		} else if (!password.equals(rePassword)) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtil.isEmpty(email)) {
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Pattern.compile("^\\w+@\\w+(\\.\\w+)+").matcher(email).matches()) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return;
		} else {
			params = new HashMap<String, String>();
			params.put("account", username);
			params.put("password", password);
			params.put("email", email);
			// If MD5 is unavailable the signature stays null and is still put into the parameters,
			// and the request goes out anyway.
			String singnature = null;
			try {
				singnature = createSignature(username, password, email);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			params.put("signature", singnature);
		}
		// 密码放在POST的表单体中,不放进URL
		GsonRequest<BaseResult> gReq = new GsonRequest<BaseResult>(Constant.URL_D8TV_REGISTER, Request.Method.POST, BaseResult.class, params,
				new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult response) {
						// Both callbacks dismiss the dialog first, so it closes however the
						// request ends.
						pDialog.dismiss();
						// A null response counts as failure; a non-success result shows the
						// server's own msg text instead.
						if (response == null) {
							Toast.makeText(RegisterAct.this, "注册失败", Toast.LENGTH_SHORT).show();
						} else if (response.result != BaseResult.RESULT_SUCCESS) {
							Toast.makeText(RegisterAct.this, response.msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterAct.this, "恭喜,注册成功", Toast.LENGTH_SHORT).show();
							Intent it = new Intent();
							// The credentials are returned in the result Intent under the keys
							// "username" and "password".
							it.putExtra("username", username);
							it.putExtra("password", password);
							setResult(RESULT_OK, it);
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						Toast.makeText(RegisterAct.this, "注册失败", Toast.LENGTH_SHORT).show();
						Log.d("test", error.toString());
					}
				});
		// The dialog is shown before the request is queued, so it is already visible when a
		// callback dismisses it.
		pDialog.show();
		pDialog.setMessage("注册中...");
		MyVolley.getRequestQueue().add(gReq);
	}

	/**
	 * Formats the three values into a fixed query-style string and hashes it twice, MD5 over its
	 * UTF-8 bytes and then MD5 over the bytes of that first result string. Any change in field
	 * order or in the template text changes the signature.
	 */
	private String createSignature(String account, String password, String email) throws NoSuchAlgorithmException {
		String source = String.format(
				"http://g.vendor.example/uc/pad_client_register?account=%1$s&password=%2$s&email=%3$s&signature=YOUR_APP_SECRET",
				account, password, email);
		String signature;
		try {
			signature = MD5.getMD5(MD5.getMD5(source.getBytes("utf-8")).getBytes());
		} catch (UnsupportedEncodingException e) {
			// All three fields pass ASCII-only checks before this runs, so for them the
			// default-charset fallback yields the same bytes as UTF-8.
			e.printStackTrace();
			// Typically utf-8 is supported, but just in case, we handle here.
			signature = MD5.getMD5(MD5.getMD5(source.getBytes()).getBytes());
		}
		return signature;
	}
}
