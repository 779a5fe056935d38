/*
 * Robolectric tests of the account flows, driven through the real screens. Each test starts from
 * TestSupport.startLoggedOut and opens MineAct from the main screen's Mine button. LoginAct,
 * RegisterAct and ForgetPwdAct are reached by taking the intent the previous screen started and
 * building that activity from it. Results are checked through toasts, view texts and App's login
 * user. Steps that reach the server complete asynchronously, so they wait with
 * TestSupport.waitUntil until the screen finishes or a toast text appears.
 */
package com.velronor.d8tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.ui.ForgetPwdAct;
import com.velronor.d8tv.mobile.ui.LoginAct;
import com.velronor.d8tv.mobile.ui.MainAct;
import com.velronor.d8tv.mobile.ui.MineAct;
import com.velronor.d8tv.mobile.ui.RegisterAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 账号:登录、第三方登录、注册、找回密码、注销 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The MineAct controller shared by every helper; after a login its lifecycle is cycled so it
	 * shows the new user.
	 */
	private ActivityController<MineAct> mine;

	@Before
	public void setUp() throws Exception {
		// Runs before any activity is built, so MineAct starts in the logged-out state asserted
		// below.
		TestSupport.startLoggedOut();
		// 从主界面的"我的"按钮进入
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.btnMine).performClick();
		// Robolectric only records started intents, so MineAct is built from the recorded one
		// after checking its class.
		mine = Robolectric.buildActivity(MineAct.class, next(main, MineAct.class)).setup();
		assertEquals("请登录", text(mine.get(), R.id.tvNickName));
	}

	/** D8TV账号登录,重启应用后仍是登录状态 */
	@Test
	public void loginWithD8tvAccountIsKeptAfterRestart() throws Exception {
		login("tester", "123456");
		// The button text is padded with four spaces on each side and is matched exactly.
		assertEquals("    注销    ", text(mine.get(), R.id.btnLog));

		// 重启:新的App实例的onCreate从保存的设置恢复用户
		App restarted = new App();
		// attachBaseContext is protected in ContextWrapper, so reflection gives the fresh App the
		// base context it needs before onCreate reads the saved settings.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
		restarted.onCreate();
		assertEquals("tester", restarted.getLoginUser().nickName);
		// A newly built MineAct shows the restored user as well.
		assertEquals("tester", text(Robolectric.buildActivity(MineAct.class).setup().get(), R.id.tvNickName));
	}

	/** 新浪微博、腾讯微博授权后由D8TV服务端登录 */
	@Test
	public void loginThroughSinaAndTencentWeibo() {
		UserInfo sina = weiboLogin(R.id.llSinaLogin);
		// The cast selects the numeric assertEquals overload; the Sina button gives type 3 and
		// Tencent gives 2.
		assertEquals(3, (int) sina.loginType);
		assertTrue(sina.nickName.startsWith("Sina user "));
		// Logging out between the two logins makes the button open LoginAct again.
		mine.get().findViewById(R.id.btnLog).performClick();
		UserInfo tencent = weiboLogin(R.id.llTencentLogin);
		assertEquals(2, (int) tencent.loginType);
		assertTrue(tencent.nickName.startsWith("Tencent user "));
		// Different uids show the two logins did not land on one account.
		assertNotEquals(sina.uid, tencent.uid);
	}

	/** 注册成功后登录页填好账号密码;密码不在请求的地址里 */
	@Test
	public void registerFillsLoginScreen() {
		LoginAct login = openLogin();
		// A base-36 nanoTime suffix makes the name differ on each run, so it is unlikely to be
		// registered already.
		String name = "reg_" + Long.toString(System.nanoTime(), 36);
		List<String> urls = new ArrayList<String>();
		// Records each finished request whose URL starts with the register endpoint. The exact
		// single-URL match below shows nothing, the password included, was appended to the
		// address.
		RequestQueue.RequestFinishedListener<Object> record = r -> {
			if (r.getUrl().startsWith(Constant.URL_D8TV_REGISTER)) urls.add(r.getUrl());
		};
		MyVolley.getRequestQueue().addRequestFinishedListener(record);
		RegisterAct reg = register(login, name, "secret_1", "secret_1", name + "@mail.example");
		TestSupport.waitUntil(reg::isFinishing);
		// Removed before asserting, so the listener does not outlive this test on the shared
		// queue.
		MyVolley.getRequestQueue().removeRequestFinishedListener(record);
		assertEquals("恭喜,注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(Constant.URL_D8TV_REGISTER), urls);
		// Robolectric does not return results by itself; this delivers RegisterAct's result code
		// and intent to LoginAct for the request popped from its started list.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(name, text(login, R.id.etUserName));
		assertEquals("secret_1", text(login, R.id.etPassword));
		// Logging in with the filled fields shows the new account works.
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.waitUntil(login::isFinishing);
		assertEquals(name, App.getInstance().getLoginUser().nickName);
	}

	/** 找回密码:服务端的消息 */
	@Test
	public void forgottenPassword() {
		ForgetPwdAct f = openForgetPwd();
		type(f, R.id.etUserName, "tester");
		type(f, R.id.etEmail, "tester@d8tv.example");
		f.findViewById(R.id.btnOK).performClick();
		TestSupport.waitUntil(f::isFinishing);
		assertEquals("密码已发送到您的邮箱 tester@d8tv.example", ShadowToast.getTextOfLatestToast());
	}

	/** 在"我的"注销 */
	@Test
	public void logoutFromMine() {
		login("tester", "123456");
		mine.get().findViewById(R.id.btnLog).performClick();
		assertEquals("请登录", text(mine.get(), R.id.tvNickName));
		assertEquals("    登录    ", text(mine.get(), R.id.btnLog));
		assertNull(App.getInstance().getLoginUser());
	}

	/** 登录、注册、找回密码各自的检查 */
	@Test
	public void screensRefuseWhatTheyCheck() {
		LoginAct login = openLogin();
		// Empty fields are checked locally, in order: the user name first, then the password.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etUserName, "tester");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// Each row is name, password, repeat, email and the expected toast. Every row breaks
		// exactly one rule, so the toast must name that rule.
		String[][] cases = {
				{ "abc", "secret_1", "secret_1", "a@b.cn", "用户名长度必须为4到20位" },
				{ "ab-cd", "secret_1", "secret_1", "a@b.cn", "用户名只能包含字母、数字和下划线" },
				{ "abcd", "12345", "12345", "a@b.cn", "密码长度必须为6到20位" },
				{ "abcd", "secret 1", "secret 1", "a@b.cn", "密码只能包含字母、数字和下划线" },
				{ "abcd", "secret_1", "secret_2", "a@b.cn", "两次输入的密码不一致" },
				{ "abcd", "secret_1", "secret_1", "", "邮箱不能为空" },
				{ "abcd", "secret_1", "secret_1", "a.b.cn", "邮箱格式不正确" } };
		// The empty form checks the first rule before the loop.
		RegisterAct reg = register(login, "", "", "", "");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		for (String[] c : cases) {
			fill(reg, c);
			// The row's user name is the failure message, identifying which row failed.
			assertEquals(c[0], c[4], ShadowToast.getTextOfLatestToast());
		}
		// No invalid row may let the screen finish.
		assertTrue(!reg.isFinishing());

		ForgetPwdAct f = openForgetPwd();
		f.findViewById(R.id.btnOK).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(f, R.id.etUserName, "tester");
		f.findViewById(R.id.btnOK).performClick();
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		type(f, R.id.etEmail, "tester@");
		f.findViewById(R.id.btnOK).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
	}

	/** 服务端的回答:密码错误、用户名已被注册 */
	@Test
	public void serverRefusesWrongPasswordAndTakenName() {
		LoginAct login = openLogin();
		type(login, R.id.etUserName, "tester");
		type(login, R.id.etPassword, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		// A server refusal does not finish the screen, so the wait is on the toast text itself.
		TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(App.getInstance().getLoginUser());

		// The same LoginAct is reused to reach registration with a name that already exists.
		register(login, "tester", "secret_1", "secret_1", "t@mail.example");
		TestSupport.waitUntil(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	private void login(String name, String password) {
		LoginAct login = openLogin();
		type(login, R.id.etUserName, name);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.waitUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Cycling MineAct through restart and resume makes it show the user, as checked next.
		mine.pause().stop().restart().resume();
		assertEquals(name, text(mine.get(), R.id.tvNickName));
	}

	private UserInfo weiboLogin(int button) {
		LoginAct login = openLogin();
		login.findViewById(button).performClick();
		TestSupport.waitUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Read before MineAct restarts, so it can be compared with what MineAct then shows.
		UserInfo ui = App.getInstance().getLoginUser();
		mine.pause().stop().restart().resume();
		assertEquals(ui.nickName, text(mine.get(), R.id.tvNickName));
		return ui;
	}

	private LoginAct openLogin() {
		// While logged out this button opens LoginAct; next() fails otherwise.
		mine.get().findViewById(R.id.btnLog).performClick();
		return Robolectric.buildActivity(LoginAct.class, next(mine.get(), LoginAct.class)).setup().get();
	}

	private ForgetPwdAct openForgetPwd() {
		LoginAct login = openLogin();
		login.findViewById(R.id.btnForgetPassword).performClick();
		return Robolectric.buildActivity(ForgetPwdAct.class, next(login, ForgetPwdAct.class)).setup().get();
	}

	/** 从登录页进入注册页,填表并提交 */
	private static RegisterAct register(LoginAct login, String... fields) {
		login.findViewById(R.id.btnGoRegister).performClick();
		// RegisterAct is started for a result, so the for-result record is peeked; peeking leaves
		// it queued for the later receiveResult.
		Intent it = shadowOf(login).peekNextStartedActivityForResult().intent;
		assertEquals(RegisterAct.class.getName(), it.getComponent().getClassName());
		RegisterAct reg = Robolectric.buildActivity(RegisterAct.class, it).setup().get();
		fill(reg, fields);
		return reg;
	}

	/**
	 * Fields in order are name, password, repeat and email; a fifth element, as in the case rows,
	 * is ignored.
	 */
	private static void fill(RegisterAct reg, String... f) {
		type(reg, R.id.etUserName, f[0]);
		type(reg, R.id.etPassword, f[1]);
		type(reg, R.id.etRePassword, f[2]);
		type(reg, R.id.etEmail, f[3]);
		reg.findViewById(R.id.btnRegister).performClick();
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		return TestSupport.text(act.getWindow().getDecorView(), id);
	}

	private static Intent next(Activity from, Class<?> to) {
		// Pops the next started intent and fails on another class, so each call must follow the
		// click that started its screen.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), it.getComponent().getClassName());
		return it;
	}
}
