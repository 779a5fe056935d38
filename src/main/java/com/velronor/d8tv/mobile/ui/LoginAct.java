/*
 * Handles sign-in, either with an account name and password checked by the D8TV login endpoint or
 * through Sina or Tencent Weibo authorization via ShareSDK. Both paths end in loginOnServer, which
 * sends the user id, client type and login mode to the app's login URL. On success it stores a
 * UserInfo through App.userLogin and closes the screen. ShareSDK callbacks become Messages whose
 * arg1 holds the outcome (1 complete, 2 error, 3 cancel) and arg2 the action, and handleMessage
 * takes the next step from them. One ProgressDialog is reused for every stage, and its message is
 * changed at each step.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.LoginD8TVResult;
import com.velronor.d8tv.mobile.bean.result.LoginResult;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.MD5;
import com.velronor.d8tv.mobile.comm.util.StringUtil;
import com.velronor.d8tv.mobile.comm.util.ViewId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 登陆页面
 */
public class LoginAct extends BaseAct implements PlatformActionListener, Handler.Callback {

	/**
	 * This request code is matched in onActivityResult to pick up the credentials returned by
	 * RegisterAct.
	 */
	private static final int REQ_CODE_RIGISTER = 13;
	
	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	@ViewId(R.id.etUserName)
	private EditText etUserName;
	@ViewId(R.id.etPassword)
	private EditText etPassword;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		
		initView();
		
		// The SDK is initialised here, before onClick asks it for a platform.
		ShareSDK.initSDK(this);
		
		pDialog = new ProgressDialog(this);
	}

	private void initView(){
		tvTitle.setText(R.string.title_login);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnForgetPassword:
			startActivity(new Intent(this,ForgetPwdAct.class));
			break;
		case R.id.btnLogin:
			String username = etUserName.getText().toString();
			String password = etPassword.getText().toString();
			// Empty fields are rejected with a toast before any hashing or network call.
			if(StringUtil.isEmpty(username)){
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(StringUtil.isEmpty(password)){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			loginOnD8tv(username,password);
			
			break;
		case R.id.btnGoRegister:
			startActivityForResult(new Intent(this,RegisterAct.class), REQ_CODE_RIGISTER);
			break;
		case R.id.llSinaLogin:
			Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			platform.setPlatformActionListener(this);
			// A stored account is removed first so that authorize runs a fresh authorization
			// instead of reusing a cached user.
			if (platform.getDb().getUserId() != null) {
				platform.removeAccount();
			}
			// The dialog is shown before authorizing; handleMessage dismisses it when the result
			// arrives.
			pDialog.show();
			pDialog.setMessage("正在认证...");
			platform.authorize();
			break;
		case R.id.llTencentLogin:
			Platform platform_tc = ShareSDK.getPlatform(this, TencentWeibo.NAME);
			platform_tc.setPlatformActionListener(this);
			if (platform_tc.getDb().getUserId() != null) {
				platform_tc.removeAccount();
			}
			pDialog.show();
			pDialog.setMessage("正在认证...");
			platform_tc.authorize();
			break;
		case R.id.btnLeft:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and for the register request the returned Intent is
		// read without a null check.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQ_CODE_RIGISTER:
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				etUserName.setText(username);
				etPassword.setText(password);
				break;
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 = 3 is read as "cancelled" in handleMessage; arg2 carries the ShareSDK action and
		// obj the platform.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		Bundle b = new Bundle();
		// The profile map travels in the Bundle as a Serializable, so handleMessage can read its
		// fields.
		b.putSerializable("res", res);
		
		msg.setData(b);
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		// The dialog is dismissed for every message, and the success branches show it again with a
		// new text.
		pDialog.dismiss();
		switch (msg.arg2) {
		// 认证
		case Platform.ACTION_AUTHORIZING: {
			switch (msg.arg1) {
			case 1: // 成功
				pDialog.show();
				pDialog.setMessage("获取基本信息...");
				// After authorization succeeds, showUser(null) asks for the signed-in user's own
				// profile. Its result comes back through onComplete as ACTION_USER_INFOR.
				plat.showUser(null);
				break;
			case 2: // 失败
				plat.removeAccount();
				Toast.makeText(this, "微博认证失败", Toast.LENGTH_SHORT).show();
				break;
			case 3: // 取消
				plat.removeAccount();
				break;
			}
		}
			break;
		case Platform.ACTION_USER_INFOR: {
			switch (msg.arg1) {
			case 1: {// 取得用户信息成功
				// 登陆
				
				int mode = -1;
				String avatar = null;
				String nick = null;
				String uid = null;
				if (SinaWeibo.NAME.equals(plat.getName())) {
					mode = Constant.LOGIN_TYPE_SINA;
					HashMap<String, Object> res = (HashMap<String, Object>) msg.getData().getSerializable("res");
					uid = plat.getDb().getUserId();
					nick = (String) res.get("screen_name");
					avatar = (String) res.get("avatar_large");
				} else if (TencentWeibo.NAME.equals(plat.getName())) {
					mode= Constant.LOGIN_TYPE_TENCENT;
					HashMap<String, Object> res = (HashMap<String, Object>) msg.getData().getSerializable("res");
					uid = plat.getDb().getUserId();
					nick = (String) res.get("nick");
					// The Tencent avatar is the "head" value with "/180" appended, while Sina uses
					// its "avatar_large" field.
					avatar = (String) res.get("head") + "/180";
				}
				
				loginOnServer(uid,Constant.CLIENT_TYPE,mode,avatar,nick);
				
			}
				break;
			case 2: {// 失败
				plat.removeAccount();
				Toast.makeText(this, "获取账号信息失败", Toast.LENGTH_SHORT).show();
			}
				break;
			case 3: {// 取消
				plat.removeAccount();
			}
				break;
			}
		}
			break;
		}
		// Returning false leaves the message marked as not consumed by this callback.
		return false;
	}

	/**
	 * Only uid, clientType and mode are sent. The avatar and nickname are captured by the listener
	 * and used only for the UserInfo built after a successful response.
	 */
	private void loginOnServer(String uid,int clientType, final int mode,final String avatar,final String nickName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("clientType", String.valueOf(clientType));
		params.put("mode", String.valueOf(mode));
		
		GsonRequest<LoginResult> gReq = new GsonRequest<LoginResult>(
				Constant.URL_USER_LOGIN, 
				LoginResult.class, 
				params,
				
				new Response.Listener<LoginResult>() {

					@Override
					public void onResponse(LoginResult response) {
						pDialog.dismiss();
						if(response!=null && response.result==BaseResult.RESULT_SUCCESS){
							Toast.makeText(LoginAct.this, "登录成功", Toast.LENGTH_SHORT).show();
							
							UserInfo ui = new UserInfo();
							ui.uid = response.uid;
							ui.nickName = nickName;
							ui.loginType = mode;
							ui.avatar = avatar;
							
							// The App instance records the logged-in user, and then the login
							// screen closes.
							App.getInstance().userLogin(ui);
							
							finish();
						}else{
							Toast.makeText(LoginAct.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
					
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						Toast.makeText(LoginAct.this, "登录失败", Toast.LENGTH_SHORT).show();
					}
				});
		pDialog.show();
		pDialog.setMessage("登录中...");
		MyVolley.getRequestQueue().add(gReq);
	}
	
	
	/**
	 * The password is hashed twice. First MD5 is taken of its UTF-8 bytes, then MD5 again of the
	 * bytes of that first result. The fallback branch uses the platform default charset instead.
	 */
	private void loginOnD8tv(final String username,String password){
		String md5;
		try {
			md5 = MD5.getMD5(MD5.getMD5(password.getBytes("utf-8")).getBytes());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			md5 = MD5.getMD5(MD5.getMD5(password.getBytes()).getBytes());
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		String singnature = null;
		try {
			// The account sent in the query is URL-encoded, while createSignature receives the raw
			// username.
			String newUsername = URLEncoder.encode(username, "UTF-8");
			params.put("account", newUsername);
			params.put("password", md5);
		
			singnature = createSignature(username, md5);
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		} 
		
		params.put("signature", singnature);
		// This is a GET request: all parameters are built into the URL, so the body parameters
		// passed below are null.
		String url = StringUtil.createUrlWithParams(Constant.URL_D8TV_LOGIN, params);
		GsonRequest<LoginD8TVResult> gReq = new GsonRequest<LoginD8TVResult>(
				url, Request.Method.GET, LoginD8TVResult.class, null, new Response.Listener<LoginD8TVResult>() {

					@Override
					public void onResponse(LoginD8TVResult response) {
						pDialog.dismiss();
						if(response == null){
							Toast.makeText(LoginAct.this, "登录失败", Toast.LENGTH_SHORT).show();
						}else if(response.result != BaseResult.RESULT_SUCCESS){
							// When the server reports failure, its own msg text is shown to the
							// user.
							Toast.makeText(LoginAct.this, response.msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(LoginAct.this, "登录成功", Toast.LENGTH_SHORT).show();
							
							// A successful D8TV check leads to the app login, passing the returned
							// uid, LOGIN_TYPE_D8TV, no avatar and the username as nickname.
							// loginOnServer shows the dialog again for that second request.
							loginOnServer(response.uid,Constant.CLIENT_TYPE,Constant.LOGIN_TYPE_D8TV,null,username);
						}
					}
					
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						Toast.makeText(LoginAct.this, "登录失败", Toast.LENGTH_SHORT).show();
						Log.d("test", error.toString());
					}
				});
		
		pDialog.show();
		pDialog.setMessage("认证中...");
		MyVolley.getRequestQueue().add(gReq);
	}
	
	/**
	 * Builds the signature by formatting the account and the already-hashed password into a fixed
	 * template string. It then applies the same double MD5 used for the password to the UTF-8
	 * bytes of that string.
	 */
	private String createSignature(String account,String password) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		String str = String.format("http://login.example/uc/pda_client_login?account=%1$s&password=%2$s&signature=YOUR_SIGNATURE_SALT", account,password);
		return MD5.getMD5(MD5.getMD5(str.getBytes("utf-8")).getBytes());
	}
}
