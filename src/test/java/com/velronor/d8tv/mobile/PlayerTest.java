/*
 * Robolectric tests for the playback screen DetailPlayAct: details, redirected playback, play
 * history, episodes, comments, likes, favourites, sharing, controls and the live layout. Most
 * tests open the screen with an intent that carries EXTRA_MEDIA and EXTRA_IS_LIVE, and wait for
 * asynchronous loads with TestSupport.waitUntil. Where timing matters, the main looper is driven
 * by hand with idle, idleFor or runOneTask. Playback is observed through the shadow VideoView's
 * path and playing state, and list rows are built straight from the adapter, skipping headers.
 */
package com.velronor.d8tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.db.PlayHistory;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.db.dao.PlayHistoryDao;
import com.velronor.d8tv.mobile.ui.DetailPlayAct;
import com.velronor.d8tv.mobile.ui.LoginAct;
import com.velronor.d8tv.mobile.ui.MainAct;
import com.velronor.d8tv.mobile.ui.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 播放页 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Every test starts logged out; favouriteToggleAndShare logs in through the login screen.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startLoggedOut();
	}

	/** 首页栏目中的视频 -> 播放页:详情、跟随重定向后播放、播放记录、同分类的选集 */
	@Test
	public void homeTileOpensPlayerThatPlaysTheVideo() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_list)).getRefreshableView();
		// The home list is ready only once it has at least one row beyond its headers.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		// The first data row holds the grid of column tiles, and tile 0 is v101.
		GridView grid = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.fhgvLanMu);
		grid.performItemClick(null, 0, 0);
		DetailPlayAct act = Robolectric.buildActivity(DetailPlayAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		VideoView vv = act.findViewById(R.id.vvPlayer);
		// The video path is set only after the playback address has been resolved.
		TestSupport.waitUntil(() -> shadowOf(vv).getVideoPath() != null);
		assertEquals("S4总决赛 三星白vs皇族 第一局", text(act, R.id.tvTitle));
		assertEquals("来源：D8TV赛事", text(act, R.id.tvSource));
		assertEquals("时间：2014-10-19", text(act, R.id.tvTime));
		assertEquals("作者：小智", text(act, R.id.tvAuthor));
		assertEquals("S4全球总决赛决赛第一局完整回放", text(act, R.id.tvDes));
		// 播放地址 /media/v101 重定向到的媒体
		assertTrue(shadowOf(vv).getVideoPath().endsWith("/media/v101.mp4"));
		assertTrue(vv.isPlaying());
		// Passing all nulls queries every history row, and row 0 must be the video just opened.
		List<PlayHistory> h = new PlayHistoryDao(act).queryList(null, null, null, null, null, null, null);
		assertEquals("v101", h.get(0).pid);
		assertEquals("S4总决赛 三星白vs皇族 第一局", h.get(0).title);
		ListView lv = episodes(act);
		// The episode list holds 13 videos of the same category; row 1 is the second game.
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 13);
		assertEquals("S4总决赛 三星白vs皇族 第二局", TestSupport.text(lv.getAdapter().getView(1, null, lv), R.id.tvTitle));
	}

	/** 按系列打开:列出剧集并自动播放第一集,点另一集切换 */
	@Test
	public void seriesPlaysFirstEpisodeAndEpisodeTapSwitches() {
		MediaInfo mi = new MediaInfo();
		// Only cid is set and no pid, so the screen lists the series and plays its first episode,
		// e101.
		mi.cid = "s1";
		mi.title = "进击的巨人";
		DetailPlayAct act = open(mi, false);
		VideoView vv = act.findViewById(R.id.vvPlayer);
		TestSupport.waitUntil(() -> shadowOf(vv).getVideoPath() != null);
		assertTrue(shadowOf(vv).getVideoPath().endsWith("/media/e101.mp4"));
		assertEquals("进击的巨人 第1话 致两千年后的你", text(act, R.id.tvTitle));
		ListView lv = episodes(act);
		assertEquals(Arrays.asList("进击的巨人 第1话 致两千年后的你", "进击的巨人 第2话 那一天", "进击的巨人 第3话 绝望中闪耀的微光"), titles(lv, R.id.tvTitle));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		TestSupport.waitUntil(() -> shadowOf(vv).getVideoPath() != null && shadowOf(vv).getVideoPath().endsWith("/media/e102.mp4"));
		assertEquals("进击的巨人 第2话 那一天", text(act, R.id.tvTitle));
		// Each played episode adds one history row: e101 and e102.
		assertEquals(2, new PlayHistoryDao(act).queryCount(null, null));
	}

	/** 上一集的播放消息还在排队时换集:不用它播放(地址已清空),只播放所选的一集 */
	@Test
	public void episodeTapWhilePreviousEpisodeIsStarting() throws InterruptedException {
		MediaInfo mi = new MediaInfo();
		mi.cid = "s1";
		Intent it = new Intent(App.getInstance(), DetailPlayAct.class).putExtra(DetailPlayAct.EXTRA_MEDIA, mi);
		// 同setup(),但不用visible():它会处理主线程消息
		DetailPlayAct act = Robolectric.buildActivity(DetailPlayAct.class, it).create().start().postCreate(null).resume().get();
		VideoView vv = act.findViewById(R.id.vvPlayer);
		// 逐条处理主线程消息,停在第一集的详情刚处理完(其重定向查询线程刚开始,播放记录刚保存)
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		PlayHistoryDao history = new PlayHistoryDao(act);
		long end = System.currentTimeMillis() + 10000;
		// Runs main-thread tasks one at a time until the first history row is saved, for at most
		// 10 s, sleeping 10 ms when idle to let background threads post.
		while (history.queryCount(null, null) == 0 && System.currentTimeMillis() < end) {
			if (main.isIdle()) Thread.sleep(10);
			else main.runOneTask();
		}
		// The 500 ms pause gives the resolve thread time to finish while no main task runs, so its
		// result stays queued and nothing plays yet.
		Thread.sleep(500);
		assertNull(shadowOf(vv).getVideoPath());
		// Picks episode 1 directly, while the first episode's play message is still pending.
		act.onItemClick(null, null, 1, 1);
		// 逐条处理(第二集可能在同一轮里就开始播放):播放时只能是第二集
		while (!main.isIdle()) {
			main.runOneTask();
			// After each task, playback may only be on e102; String.valueOf turns a null path into
			// "null".
			assertFalse(vv.isPlaying() && !String.valueOf(shadowOf(vv).getVideoPath()).endsWith("/media/e102.mp4"));
		}
		TestSupport.waitUntil(() -> shadowOf(vv).getVideoPath() != null);
		assertTrue(shadowOf(vv).getVideoPath().endsWith("/media/e102.mp4"));
		assertTrue(vv.isPlaying());
	}

	/** 评论:每页三条,上拉加载更多;发表后重新加载;点赞计数一次 */
	@Test
	public void commentsPageSendAndLike() {
		DetailPlayAct act = open(media("v101"), false);
		PullToRefreshListView pull = act.findViewById(R.id.pull_list);
		ListView lv = pull.getRefreshableView();
		TestSupport.waitUntil(() -> !titles(lv, R.id.tvCommendContent).isEmpty());
		// All non-digits are stripped from the count text, so 评论（7） becomes 7.
		int total = Integer.parseInt(text(act, R.id.tvCommentCount).replaceAll("\\D", ""));
		// At least 4 comments are needed so that a second page exists.
		assertTrue(total >= 4);
		assertEquals(3, titles(lv, R.id.tvCommendContent).size());
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		act.onPullUpToRefresh(pull);
		// Two pages of three, capped at the total; for example, a total of 5 expects 5 rows.
		TestSupport.waitUntil(() -> titles(lv, R.id.tvCommendContent).size() == Math.min(6, total));

		String text = "评论" + System.nanoTime();
		((EditText) act.findViewById(R.id.etContentH)).setText(text);
		act.findViewById(R.id.btnSendH).performClick();
		// Sending reloads the list from page 1, so the new comment comes first and only 3 rows
		// remain.
		TestSupport.waitUntil(() -> text.equals(first(lv, R.id.tvCommendContent)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, titles(lv, R.id.tvCommendContent).size());
		assertEquals("评论（" + (total + 1) + "）", text(act, R.id.tvCommentCount));
		assertEquals("D8TV用户", first(lv, R.id.tvNickName));

		// row builds a fresh view from the adapter, and its like button triggers the adapter's
		// handler.
		row(lv, 0).findViewById(R.id.btnSupport).performClick();
		waitToast("赞成功");
		assertEquals("1", first(lv, R.id.tvSupportCount));
		// A liked row's button is disabled.
		assertFalse(row(lv, 0).findViewById(R.id.btnSupport).isEnabled());
	}

	/** 收藏(经登录页以新浪微博登录后)加入与取消,分享对话框经ShareSDK完成分享 */
	@Test
	public void favouriteToggleAndShare() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.llSinaLogin).performClick();
		// The Sina login completes asynchronously and sets the uid in App.
		TestSupport.waitUntil(() -> App.getInstance().getUid() != null);
		DetailPlayAct act = open(media("v105"), false);
		TestSupport.waitUntil(() -> !text(act, R.id.tvTitle).isEmpty());
		act.findViewById(R.id.btnFavorite).performClick();
		waitToast("添加收藏成功");
		act.findViewById(R.id.btnFavorite).performClick();
		waitToast("取消收藏成功");

		act.findViewById(R.id.btnShare).performClick();
		// The latest shown dialog must be the ShareDialog that the share button opened.
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.llShareSinaWeiBo).performClick();
		// Picking a platform dismisses the dialog before the result toast arrives.
		assertFalse(dialog.isShowing());
		waitToast("新浪微博分享成功");
	}

	/** 播放控制:暂停/播放、拖动进度、全屏与返回竖屏、控制栏自动隐藏、返回键 */
	@Test
	public void playerControls() {
		DetailPlayAct act = open(media("v104"), false);
		VideoView vv = act.findViewById(R.id.vvPlayer);
		TestSupport.waitUntil(() -> shadowOf(vv).getVideoPath() != null);
		// The shadow VideoView has no media, so a duration of 600000 ms (10 minutes) is set by
		// hand.
		shadowOf(vv).setDuration(600000);
		View box = act.findViewById(R.id.llControllerBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		act.findViewById(R.id.btnPlayAndPause).performClick();
		assertFalse(vv.isPlaying());
		act.findViewById(R.id.btnPlayAndPause).performClick();
		assertTrue(vv.isPlaying());

		SeekBar sb = act.findViewById(R.id.sbPlayProgress);
		// Two idle seconds let the progress updater run, so the seek bar's max takes the duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(600000, sb.getMax());
		long t = SystemClock.uptimeMillis();
		// The tap is at 55% of the track, about 330000 ms; the 300000 to 360000 range allows for
		// thumb and padding rounding.
		float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) * 0.55f;
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
		int pos = vv.getCurrentPosition();
		assertTrue(pos > 300000 && pos < 360000);
		// One more idle second lets the updater copy the position into the seek bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(pos, sb.getProgress());
		// About 330000 ms reads as 00:05:30 of 00:10:00.
		assertTrue(text(act, R.id.tvDuration).matches("00:05:\\d\\d/00:10:00"));

		act.findViewById(R.id.btnFullScreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		assertEquals(View.GONE, act.findViewById(R.id.llFooterBox).getVisibility());
		act.findViewById(R.id.btnFullScreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		assertEquals(View.VISIBLE, act.findViewById(R.id.llFooterBox).getVisibility());

		// After 6 idle seconds the controller and back button hide themselves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.btnBack).getVisibility());
		t = SystemClock.uptimeMillis();
		// A single DOWN on the video brings the controller back.
		vv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, box.getVisibility());
		act.findViewById(R.id.btnBack).performClick();
		assertTrue(act.isFinishing());
	}

	/** 分支:空评论被拒;同一评论再赞被本地数据库拒绝(重开页面后亦然) */
	@Test
	public void emptyCommentAndSecondLikeRefused() {
		DetailPlayAct act = open(media("v102"), false);
		ListView lv = ((PullToRefreshListView) act.findViewById(R.id.pull_list)).getRefreshableView();
		((EditText) act.findViewById(R.id.etContentH)).setText("   ");
		act.findViewById(R.id.btnSendH).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

		// The nanoTime suffix lets the test find its own comment as the first row.
		String text = "再赞" + System.nanoTime();
		((EditText) act.findViewById(R.id.etContentH)).setText(text);
		act.findViewById(R.id.btnSendH).performClick();
		TestSupport.waitUntil(() -> text.equals(first(lv, R.id.tvCommendContent)));
		row(lv, 0).findViewById(R.id.btnSupport).performClick();
		waitToast("赞成功");

		// A new screen reloads the count from the server. The second like is refused locally, so
		// the count stays 1.
		DetailPlayAct again = open(media("v102"), false);
		ListView lv2 = ((PullToRefreshListView) again.findViewById(R.id.pull_list)).getRefreshableView();
		TestSupport.waitUntil(() -> text.equals(first(lv2, R.id.tvCommendContent)));
		assertEquals("1", first(lv2, R.id.tvSupportCount));
		row(lv2, 0).findViewById(R.id.btnSupport).performClick();
		assertEquals("您已赞过,请勿重复操作", ShadowToast.getTextOfLatestToast());
		assertEquals("1", first(lv2, R.id.tvSupportCount));
	}

	/** 分支:未登录点收藏 -> 提示并打开登录页;直播不显示收藏、分享与选集 */
	@Test
	public void favouriteLoggedOutOpensLoginAndLiveHidesExtras() {
		DetailPlayAct act = open(media("v103"), false);
		TestSupport.waitUntil(() -> !text(act, R.id.tvTitle).isEmpty());
		act.findViewById(R.id.btnFavorite).performClick();
		assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
		// The click must also start LoginAct.
		assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// l1 is opened as live, with EXTRA_IS_LIVE set to true.
		DetailPlayAct live = open(media("l1"), true);
		TestSupport.waitUntil(() -> !text(live, R.id.tvTitle).isEmpty());
		assertEquals(View.GONE, live.findViewById(R.id.btnFavorite).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.btnShare).getVisibility());
		// The strip's first child holds the tab views; the live layout has only 2 tabs, the second
		// being 评论, so there is no 选集 tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) live.findViewById(R.id.pstsTabs)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("评论", ((TextView) tabs.getChildAt(1)).getText().toString());
	}

	/**
	 * Only pid is set, so the screen loads the rest itself.
	 */
	private static MediaInfo media(String pid) {
		MediaInfo mi = new MediaInfo();
		mi.pid = pid;
		return mi;
	}

	/** 以app自己发出的intent打开播放页 */
	private static DetailPlayAct open(MediaInfo mi, boolean live) {
		Intent it = new Intent(App.getInstance(), DetailPlayAct.class);
		it.putExtra(DetailPlayAct.EXTRA_MEDIA, mi);
		it.putExtra(DetailPlayAct.EXTRA_IS_LIVE, live);
		return Robolectric.buildActivity(DetailPlayAct.class, it).setup().get();
	}

	/** 点"选集"标签,返回剧集列表 */
	private static ListView episodes(DetailPlayAct act) {
		((ViewGroup) ((ViewGroup) act.findViewById(R.id.pstsTabs)).getChildAt(0)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = act.findViewById(R.id.lvEpisode);
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static String text(DetailPlayAct act, int id) {
		return TestSupport.text(act.getWindow().getDecorView(), id);
	}

	/**
	 * Passing no convertView builds a fresh row from the adapter's current data, whether or not
	 * the row is on screen.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** 列表各行(不含表头)中某个TextView的文字 */
	private static List<String> titles(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		// The count excludes header and footer views, so i counts data rows only.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
			l.add(TestSupport.text(row(lv, i), id));
		}
		return l;
	}

	private static String first(ListView lv, int id) {
		List<String> l = titles(lv, id);
		// Returns null on an empty list, so waitUntil checks comparing against it simply keep
		// polling.
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * A toast with the same text shown earlier would satisfy the wait at once.
	 */
	private static void waitToast(String text) {
		TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
