/*
 * Robolectric tests that drive the personal-centre screens: profile, favourites, play history,
 * messages, activities, settings, feedback and game detail. Each test clicks a button, then builds
 * and resumes whatever activity that click recorded, through open and started. Login is simulated
 * by handing a UserInfo with a fresh uid to App, and server data is seeded or checked with plain
 * HTTP posts to Constant.BASE_URL. Asynchronous loads are awaited with TestSupport.waitUntil. Row
 * helpers skip pull-to-refresh header and footer views, and drag builds touch sequences for taps
 * and swipes.
 */
package com.velronor.d8tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.bean.db.PlayHistory;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.FileUtil;
import com.velronor.d8tv.mobile.db.dao.PlayHistoryDao;
import com.velronor.d8tv.mobile.ui.AboutUsAct;
import com.velronor.d8tv.mobile.ui.ActivityAct;
import com.velronor.d8tv.mobile.ui.DetailPlayAct;
import com.velronor.d8tv.mobile.ui.FavoriteAct;
import com.velronor.d8tv.mobile.ui.FeedBackAct;
import com.velronor.d8tv.mobile.ui.GameDetailAct;
import com.velronor.d8tv.mobile.ui.LoginAct;
import com.velronor.d8tv.mobile.ui.MainAct;
import com.velronor.d8tv.mobile.ui.MessageAct;
import com.velronor.d8tv.mobile.ui.MineAct;
import com.velronor.d8tv.mobile.ui.RecordAct;
import com.velronor.d8tv.mobile.ui.SettingsAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** 我的:个人中心、收藏、播放记录、消息、活动、设置、反馈、游戏详情 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Every test starts logged out, so tests that need a user call login themselves.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startLoggedOut();
	}

	@Test
	public void mineShowsUserAndRecommendedGamesThatOpenTheirDownload() {
		MineAct mine = openMine();
		assertEquals("请登录", text(mine, R.id.tvNickName));
		ListView games = mine.findViewById(R.id.fhlvRecommendGame);
		// The recommended games arrive asynchronously, so the count of 3 is only checked after the
		// adapter has at least one row.
		TestSupport.waitUntil(() -> games.getAdapter().getCount() > 0);
		assertEquals(3, games.getAdapter().getCount());
		assertEquals("刀塔传奇", text(mine, R.id.tvRecommendTitle));
		// getView builds row 1 straight from the adapter, so the check does not depend on the list
		// having been laid out.
		assertEquals("天天酷跑", text(games.getAdapter().getView(1, null, games), R.id.tvGameTitle));
		mine.findViewById(R.id.nivRecommend).performClick();
		assertDownload(mine, "g1");
		// Position 2 is the third game, whose download must point at g3.apk.
		games.performItemClick(null, 2, 2);
		assertDownload(mine, "g3");
		// 收藏与消息先要登录
		for (int button : new int[] { R.id.btnGoFavorite, R.id.btnGoMsg }) {
			// open both consumes the LoginAct intent and fails if the click started anything else.
			open(mine, button, LoginAct.class);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		login("mine-user");
		// A new Mine screen is opened because the existing one was built while logged out.
		mine = openMine();
		assertEquals("mine-user的昵称", text(mine, R.id.tvNickName));
	}

	@Test
	public void favouritesListSwipeDeletesAndTapOpensPlayer() {
		// The uid carries a nanoTime suffix, so favourites stored on the server by earlier runs
		// never show up in this list.
		String uid = login("fav-user");
		post("/u/store", "uid=" + uid + "&pid=v101");
		post("/u/store", "uid=" + uid + "&pid=v102");
		FavoriteAct act = open(openMine(), R.id.btnGoFavorite, FavoriteAct.class);
		ListView list = listOf(act);
		TestSupport.waitUntil(() -> rows(list) == 2);
		assertEquals("S4总决赛 三星白vs皇族 第一局", text(item(list, 0), R.id.tvItemTitle));
		// x1 equals x2, so this is a tap on row 1, which must open the player with the second
		// favourite.
		drag(list, 1, 100, 100);
		assertEquals("v102", ((MediaInfo) started(act, DetailPlayAct.class).getSerializableExtra("extra_media")).pid);
		// Deleting row 0 (v101) must leave v102, the second game, as the only row.
		swipeLeft(list, 0).performClick();
		TestSupport.waitUntil(() -> rows(list) == 1);
		assertEquals("S4总决赛 三星白vs皇族 第二局", text(item(list, 0), R.id.tvItemTitle));
	}

	@Test
	public void playHistoryFromDatabaseSwipeDeletesAndTapOpensPlayer() {
		MineAct mine = openMine();
		PlayHistoryDao dao = new PlayHistoryDao(mine);
		// playTime 1 for v103 and 2 for v104; the list shows Faker合集 first, so newer records come
		// first.
		for (String[] v : new String[][] { { "v103", "LPL集锦", "1" }, { "v104", "Faker合集", "2" } }) {
			PlayHistory ph = new PlayHistory();
			ph.pid = v[0];
			ph.title = v[1];
			ph.playTime = Long.valueOf(v[2]);
			dao.insert(ph);
		}
		RecordAct act = open(mine, R.id.btnGoRecord, RecordAct.class);
		ListView list = listOf(act);
		// No wait is needed here, because the rows come from the local database by the time setup
		// returns.
		assertEquals(2, rows(list));
		assertEquals("Faker合集", text(item(list, 0), R.id.tvItemTitle));
		drag(list, 1, 100, 100);
		assertEquals("v103", ((MediaInfo) started(act, DetailPlayAct.class).getSerializableExtra("extra_media")).pid);
		swipeLeft(list, 0).performClick();
		assertEquals("LPL集锦", text(item(list, 0), R.id.tvItemTitle));
		// The count is read from the database, which proves the swipe deleted the stored row and
		// not only its view.
		assertEquals(1, dao.queryCount(null, null));
	}

	/** 播放记录每页20条:上拉显示余下的记录 */
	@Test
	public void playHistoryPagesOnPullUp() {
		MineAct mine = openMine();
		PlayHistoryDao dao = new PlayHistoryDao(mine);
		// playTime runs from 1001 to 1025, so the newest-first order gives 记录25 down to 记录6 on the
		// first page of 20.
		for (int i = 1; i <= 25; i++) {
			PlayHistory ph = new PlayHistory();
			ph.pid = "v" + i;
			ph.title = "记录" + i;
			ph.playTime = Long.valueOf(1000 + i);
			dao.insert(ph);
		}
		RecordAct act = open(mine, R.id.btnGoRecord, RecordAct.class);
		PullToRefreshListView pull = act.findViewById(R.id.pull_list);
		assertEquals(20, rows(pull.getRefreshableView()));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());
		act.onPullUpToRefresh(pull);
		// The second page holds the remaining 5 rows (记录5 to 记录1) and replaces the first page
		// instead of being appended.
		assertEquals(5, rows(pull.getRefreshableView()));
		ListView list = pull.getRefreshableView();
		assertEquals("记录5", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tvItemTitle));
		// After the short last page the list no longer offers a pull-up.
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
	}

	/** 活动与播放界面都用应用的请求队列:打开它们不多出请求线程 */
	@Test
	public void activityAndPlayerUseTheAppRequestQueue() {
		MineAct mine = openMine();
		long threads = TestSupport.volleyThreads();
		// activity waits until the gallery has its adapter, so the screen has already made its
		// request before the threads are counted again.
		activity(open(mine, R.id.btnGoActivity, ActivityAct.class), 0);
		MediaInfo mi = new MediaInfo();
		mi.pid = "v101";
		Robolectric.buildActivity(DetailPlayAct.class, new Intent().putExtra(DetailPlayAct.EXTRA_MEDIA, mi)).setup();
		assertEquals(threads, TestSupport.volleyThreads());
	}

	@Test
	public void messagesShowCodesTapCopiesSwipeDeletes() {
		String uid = login("msg-user");
		// Claiming code h1 directly on the server creates the one message the list must show.
		post("/a/getCode", "uid=" + uid + "&aid=h1");
		MessageAct act = open(openMine(), R.id.btnGoMsg, MessageAct.class);
		ListView list = listOf(act);
		TestSupport.waitUntil(() -> rows(list) == 1);
		// Only this prefix is fixed; the rest of the code varies per claim.
		String code = "H1-" + uid + "-";
		assertTrue(text(item(list, 0), R.id.tvItemCode).startsWith("激活码：" + code));
		drag(list, 0, 100, 100);
		assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// The clipboard gets the bare code, without the 激活码： label shown in the row.
		assertTrue(((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().startsWith(code));
		swipeLeft(list, 0).performClick();
		assertEquals(0, rows(list));
		// Polls the server until the message list is an empty JSON array, which confirms the swipe
		// deleted it remotely as well.
		TestSupport.waitUntil(() -> post("/a/getMessage", "uid=" + uid).contains("[]"));
	}

	@Test
	public void activityCodeTakenShowsInMessages() {
		String uid = login("act-user");
		MineAct mine = openMine();
		ActivityAct act = open(mine, R.id.btnGoActivity, ActivityAct.class);
		assertEquals("刀塔传奇 新手礼包", text(activity(act, 0), R.id.tvTitle));
		Button get = getCode(act, 0);
		get.performClick();
		// The claim is answered asynchronously, so the test waits for the toast before checking
		// the button.
		waitToast("领取成功,请到消息中查看");
		assertEquals("已领取", get.getText().toString());
		assertFalse(get.isEnabled());
		// The same Mine screen opens messages, and its list must now contain the claimed code.
		MessageAct msg = open(mine, R.id.btnGoMsg, MessageAct.class);
		ListView list = listOf(msg);
		TestSupport.waitUntil(() -> rows(list) == 1);
		assertEquals("刀塔传奇 新手礼包", text(item(list, 0), R.id.tvItemTitle));
		assertTrue(text(item(list, 0), R.id.tvItemCode).contains("H1-" + uid));
	}

	@Test
	public void settingsCacheClearUpdateCheckAndAboutUs() {
		MineAct mine = openMine();
		// 等首页与我的界面的加载都写完缓存(缓存大小半秒内不再变)
		long[] last = { -1, 0 };
		TestSupport.waitUntil(() -> {
			long n = FileUtil.getDirSize(mine.getCacheDir());
			last[1] = n == last[0] ? last[1] + 1 : 0;
			last[0] = n;
			return last[1] > 25;
		});
		SettingsAct act = open(mine, R.id.btnGoSettings, SettingsAct.class);
		TextView size = act.findViewById(R.id.tvCacheSize);
		// The cache must be non-empty before clearing, otherwise the 0KB check after clearing
		// would prove nothing.
		assertNotEquals("0KB", size.getText().toString());
		act.findViewById(R.id.rlClearCache).performClick();
		waitToast("缓存清除成功");
		assertEquals("0KB", size.getText().toString());
		assertEquals("当前已是最新版本", text(act, R.id.tvNewVersion));
		act.findViewById(R.id.rlUpdateVersion).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		AboutUsAct about = open(act, R.id.rlAboutUs, AboutUsAct.class);
		assertTrue(text(about, R.id.tvVersion).startsWith("D8TV v"));
	}

	@Test
	public void feedbackEmptySuggestionRefusedFilledOneSent() {
		SettingsAct settings = open(openMine(), R.id.btnGoSettings, SettingsAct.class);
		FeedBackAct act = open(settings, R.id.rlFeedBack, FeedBackAct.class);
		((EditText) act.findViewById(R.id.etContent)).setText("qq 10001");
		act.findViewById(R.id.btnSubmit).performClick();
		assertEquals("建议不能为空", ShadowToast.getTextOfLatestToast());
		// 联系方式选填,只写建议也能提交
		((EditText) act.findViewById(R.id.etContent)).setText("");
		((EditText) act.findViewById(R.id.etDes)).setText("希望增加弹幕 " + System.nanoTime());
		act.findViewById(R.id.btnSubmit).performClick();
		waitToast("提交成功");
		assertTrue(act.isFinishing());
	}

	@Test
	public void gameDetailShowsGameAndScreenshotsAndDownloads() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GameDetailAct.class).putExtra(GameDetailAct.EXTRA_GID, "g1");
		// The controller is kept so that the activity can be paused, stopped and destroyed at the
		// end of the test.
		ActivityController<GameDetailAct> c = Robolectric.buildActivity(GameDetailAct.class, it).setup();
		GameDetailAct act = c.get();
		// llBox becomes visible only once the game detail has loaded.
		TestSupport.waitUntil(() -> act.findViewById(R.id.llBox).getVisibility() == View.VISIBLE);
		assertEquals("刀塔传奇", text(act, R.id.tvName));
		assertEquals("版本：2.1.0", text(act, R.id.tvVersion));
		assertEquals("大小：98.5M", text(act, R.id.tvSize));
		assertEquals("刀塔英雄齐聚的卡牌手游", text(act, R.id.tvDes));
		assertEquals(3, ((Gallery) act.findViewById(R.id.fgImages)).getAdapter().getCount());
		act.findViewById(R.id.btnDownload).performClick();
		assertDownload(act, "g1");
		// 关闭后不再接收下载完成的广播
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// While the screen is alive it listens for DOWNLOAD_COMPLETE, and after destroy no
		// receiver may remain.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(done));
		c.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(done));
	}

	@Test
	public void codeLoggedOutTwiceAndNoneLeft() {
		MineAct mine = openMine();
		ActivityAct act = open(mine, R.id.btnGoActivity, ActivityAct.class);
		// While logged out, the claim shows a toast and starts LoginAct.
		getCode(act, 0).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		started(act, LoginAct.class);
		// 没有剩余的活动已结束,不能领取
		View none = activity(act, 1);
		assertEquals("剩余：0", text(none, R.id.tvCount));
		assertEquals("已结束", text(none, R.id.tvState));
		assertFalse(none.findViewById(R.id.btnGetCode).isEnabled());
		// 领取第二次:服务端拒绝;重新打开时显示已领取
		login("twice-user");
		// Both screens are opened before either claim, so both show an enabled button. The second
		// claim reaches the server, which refuses it.
		ActivityAct first = open(mine, R.id.btnGoActivity, ActivityAct.class);
		ActivityAct second = open(mine, R.id.btnGoActivity, ActivityAct.class);
		getCode(first, 0).performClick();
		waitToast("领取成功,请到消息中查看");
		getCode(second, 0).performClick();
		waitToast("领取失败");
		// A screen opened after the claim reads the claimed state from the start.
		Button again = getCode(open(mine, R.id.btnGoActivity, ActivityAct.class), 0);
		assertEquals("已领取", again.getText().toString());
		assertFalse(again.isEnabled());
	}

	/** 界面或视图中某TextView的文字 */
	private static String text(Object in, int id) {
		// An Activity is searched through its whole decor view. Any other argument must be a View,
		// or the cast throws ClassCastException.
		return TestSupport.text(in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in, id);
	}

	private static void waitToast(String text) {
		// Polls because toasts here follow asynchronous responses; a toast shown earlier with the
		// same text would satisfy it at once.
		TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 封面流中选到第i个活动,返回它的视图 */
	private static View activity(ActivityAct act, int i) {
		Gallery g = act.findViewById(R.id.fgActivitys);
		// The first wait needs both the adapter and a finished layout, so that getSelectedView
		// returns a real child.
		TestSupport.waitUntil(() -> g.getAdapter() != null && !g.isLayoutRequested());
		g.setSelection(i);
		// setSelection requests a new layout, so the test waits again before reading the selected
		// view.
		TestSupport.waitUntil(() -> !g.isLayoutRequested());
		return g.getSelectedView();
	}

	private static Button getCode(ActivityAct act, int i) {
		return activity(act, i).findViewById(R.id.btnGetCode);
	}

	/** 列表中的行数(不含下拉刷新的头尾) */
	private static int rows(ListView list) {
		// For example, an adapter count of 4 with one header and one footer gives 2 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 界面上第row行的视图(先让列表布局) */
	private static View item(ListView list, int row) {
		TestSupport.waitUntil(() -> !list.isLayoutRequested());
		// getChildAt counts only visible children, so the header count is added and the first
		// visible position subtracted. For example, with 1 header, row 0 and first visible 0, this
		// is child 1. Rows that are off screen return null.
		return list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition());
	}

	private static ListView listOf(Activity act) {
		return ((PullToRefreshListView) act.findViewById(R.id.pull_list)).getRefreshableView();
	}

	private static void assertDownload(Activity act, String gid) {
		// This consumes the next started intent, so it must match the click just made.
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The assertion message is the actual URL, so a failure shows what was opened.
		assertTrue(it.getDataString(), it.getDataString().endsWith("/media/" + gid + ".apk"));
	}

	private static MineAct openMine() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		return open(main, R.id.btnMine, MineAct.class);
	}

	/** 点击按钮,并启动它所启动的界面 */
	private static <T extends Activity> T open(Activity from, int button, Class<T> c) {
		from.findViewById(button).performClick();
		return Robolectric.buildActivity(c, started(from, c)).setup().get();
	}

	private static Intent started(Activity from, Class<?> c) {
		// Each call pops one intent, so calls must follow the order in which the activities were
		// started.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	private static String login(String account) {
		UserInfo ui = new UserInfo();
		// nanoTime makes every uid unique, so server-side favourites, messages and claims from
		// other tests never clash.
		ui.uid = account + "-" + System.nanoTime();
		ui.nickName = account + "的昵称";
		ui.loginType = 1;
		App.getInstance().userLogin(ui);
		return ui.uid;
	}

	/** 手指在列表第row行上从x1(按下)移到x2(抬起),列表的OnTouchListener收到这些事件;x1 == x2是轻点 */
	private static void drag(ListView list, int row, float x1, float x2) {
		View item = item(list, row);
		float y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x1 + (x2 - x1) * i / 2, y, 0);
			list.dispatchTouchEvent(e);
			// Each obtained event is recycled after dispatch.
			e.recycle();
		}
	}

	/** 向左划,返回露出的删除按钮 */
	private static View swipeLeft(ListView list, int row) {
		// A 100-pixel leftward drag must leave the row's delete button visible; otherwise the
		// assertion fails.
		drag(list, row, 200, 100);
		View del = item(list, row).findViewById(R.id.btnDelItem);
		assertEquals(View.VISIBLE, del.getVisibility());
		return del;
	}

	/** 直接向服务替身发请求(准备与核对数据用) */
	private static String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
				// The \A delimiter makes next() return the entire stream; an empty body would make
				// it throw NoSuchElementException.
				return s.useDelimiter("\\A").next();
			}
		} catch (IOException e) {
			// The exception is wrapped unchecked so that post can be called inside waitUntil
			// lambdas.
			throw new UncheckedIOException(e);
		}
	}
}
