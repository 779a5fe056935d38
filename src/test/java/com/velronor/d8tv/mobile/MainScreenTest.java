/*
 * Robolectric tests of MainAct's home, game, anime and live tabs and its top bar, with
 * TestSupport.startServer run before each test. The expected titles and counts are those of the
 * data it serves. Replies arrive asynchronously, so tests poll with waitUntil until rows or
 * fragments appear. Some tests drive the lifecycle by hand to act before any reply is delivered.
 * Helpers unwrap PullToRefreshListView to its ListView, exclude header and footer views when
 * counting rows, build rows straight from adapters, find game pages by FragmentPagerAdapter's tag,
 * and read the DetailPlayAct intent to see what would play.
 */
package com.velronor.d8tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velronor.d8tv.mobile.TestSupport.text;
import static com.velronor.d8tv.mobile.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.ui.AnimeFragment;
import com.velronor.d8tv.mobile.ui.GameFragment;
import com.velronor.d8tv.mobile.ui.GamePageFragment;
import com.velronor.d8tv.mobile.ui.MainAct;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 主界面 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Set by startHome or by the test itself, and read by the helpers.
	 */
	private MainAct act;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void appStartsOnHomeTabWithFourTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		RadioGroup rg = act.findViewById(R.id.rgNavigate);
		assertEquals(4, rg.getChildCount());
		// The home tab is checked first and its fragment is shown while the game fragment is
		// hidden.
		assertEquals(R.id.rbHome, rg.getCheckedRadioButtonId());
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fHome).isVisible());
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fGame).isHidden());
	}

	/** 首页:服务端的推荐(横幅标题随页变)与栏目;下拉刷新重新加载 */
	@Test
	public void homeTabShowsBannerAndSectionsFromServer() {
		ListView list = startHome();
		View root = act.getWindow().getDecorView();
		assertEquals("S4总决赛 三星白vs皇族 第一局", text(root, R.id.tvRecommendTitle));
		assertEquals(Arrays.asList("英雄联盟", "DOTA2", "动漫"), new ArrayList<String>(TestSupport.homeSections(list).keySet()));
		((ViewPager) act.findViewById(R.id.vpRecommend)).setCurrentItem(1);
		assertEquals("TI4决赛 NewBee vs VG 第一局", text(root, R.id.tvRecommendTitle));
		// The old adapter is kept so the wait below requires a new one, proving a reload rather
		// than the rows already there.
		Object before = list.getAdapter();
		// The touch events go to the pull-to-refresh wrapper, not the inner list.
		pullDown(root.findViewById(R.id.pull_list));
		waitUntil(() -> list.getAdapter() != before && rows(list) == 3);
	}

	/** 加载失败(连不上服务端)时提示下拉重试 */
	@Test
	public void homeTabFailedLoadSaysPullToRetry() throws IOException {
		ProxySelector real = ProxySelector.getDefault();
		int dead;
		// Port 0 picks a free port, which is closed straight away so nothing listens there.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		// 请求都经一个没人监听的代理:连接失败,走应用自己的失败分支
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", dead)));
		try {
			act = Robolectric.buildActivity(MainAct.class).setup().get();
			ListView list = listIn(act.getWindow().getDecorView(), R.id.pull_list);
			waitUntil(() -> "请求失败,重试请下拉刷新".equals(((TextView) list.getEmptyView()).getText().toString()));
			assertTrue(list.getEmptyView().isShown());
		} finally {
			// Restored in finally because the default ProxySelector is JVM-wide and would affect
			// later tests.
			ProxySelector.setDefault(real);
		}
	}

	/** 点横幅或栏目中的视频打开播放界面 */
	@Test
	public void bannerAndSectionTileOpenPlayer() {
		ListView list = startHome();
		ViewPager vp = act.findViewById(R.id.vpRecommend);
		// Banner pages are created after layout, so this waits for the first one.
		waitUntil(() -> vp.getChildCount() > 0);
		View page = vp.getChildAt(0);
		page.performClick();
		// The page's tag holds its MediaInfo, which must be the video played.
		assertEquals(((MediaInfo) page.getTag()).pid, played(false).pid);
		GridView grid = row(list, 1).findViewById(R.id.fhgvLanMu);
		// Clicks the second tile of the second section row with a view built by the adapter,
		// without depending on the grid's layout.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals("TI4决赛 NewBee vs VG 第四局", played(false).title);
	}

	/** 栏目的"更多":游戏栏目转到游戏页的该专题,动漫栏目转到动漫页 */
	@Test
	public void sectionMoreBarSwitchesTab() {
		ListView list = startHome();
		RadioGroup rg = act.findViewById(R.id.rgNavigate);
		// Row 1's more bar must select the game tab and the second category page.
		row(list, 1).findViewById(R.id.llSelectionBar).performClick();
		assertEquals(R.id.rbGame, rg.getCheckedRadioButtonId());
		waitUntil(fragment(R.id.fGame)::isVisible);
		assertEquals(1, ((ViewPager) act.findViewById(R.id.vpContent)).getCurrentItem());
		// gamePage waits until the page shows its top title.
		assertEquals("刀塔职业赛事与高手集锦", text(gamePage(1).getView(), R.id.tvTheme));
		row(list, 2).findViewById(R.id.llSelectionBar).performClick();
		assertEquals(R.id.rbAnime, rg.getCheckedRadioButtonId());
		waitUntil(fragment(R.id.fAnime)::isVisible);
	}

	/** 游戏页的专题尚未建好时点"更多":建好后停在所选的专题 */
	@Test
	public void moreBarCategoryKeptUntilGamePagesBuilt() {
		// 同setup(),但在visible()之前点:那之前主线程不处理消息,专题的应答一定还没送到
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).create().start().postCreate(null).resume();
		act = c.get();
		ViewPager vp = act.findViewById(R.id.vpContent);
		// No categories have arrived yet, so the pager has no adapter.
		assertNull(vp.getAdapter());
		((GameFragment) fragment(R.id.fGame)).selectCategory("c2");
		c.visible().topActivityResumed(true);
		waitUntil(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 2);
		// c2 must map to the second of the two pages.
		assertEquals(1, vp.getCurrentItem());
	}

	/** 游戏页:专题标签;专题页的推荐视频、大事件与两列列表,都打开播放界面 */
	@Test
	public void gameTabShowsCategoryPages() {
		startHome();
		ViewGroup tabs = tabsOf(tab(R.id.rbGame, R.id.fGame));
		assertEquals("DOTA2", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) act.findViewById(R.id.vpContent)).getCurrentItem());
		View page = gamePage(1).getView();
		assertEquals("TI4决赛 NewBee vs VG 第一局", text(page, R.id.tvTopTitle));
		ViewGroup events = page.findViewById(R.id.llBigEvent);
		assertEquals(3, events.getChildCount());
		assertEquals("DAC亚洲邀请赛 开幕赛", text(events.getChildAt(2), R.id.tvTitle));
		// Child 0 of a game page is its PullToRefreshListView; this takes the viewB cell of its
		// first row.
		View viewB = row(((PullToRefreshListView) ((ViewGroup) page).getChildAt(0)).getRefreshableView(), 0).findViewById(R.id.viewB);
		assertEquals("TI4决赛 NewBee vs VG 第四局", text(viewB, R.id.tvTitle));

		page.findViewById(R.id.nivRecommend).performClick();
		assertEquals("TI4决赛 NewBee vs VG 第一局", played(false).title);
		events.getChildAt(2).performClick();
		assertEquals("DAC亚洲邀请赛 开幕赛", played(false).title);
		viewB.performClick();
		assertEquals("TI4决赛 NewBee vs VG 第四局", played(false).title);
	}

	/** 动漫页:四个排序标签的列表(每行三个)与头部视频,分页;第五个标签展开筛选 */
	@Test
	public void animeTabListsAndFilters() {
		startHome();
		View anime = tab(R.id.rbAnime, R.id.fAnime);
		ViewGroup tabs = tabsOf(anime);
		ListView lv = listIn(anime, R.id.ptrlvAnime);
		// 最新、最热、新番、经典:首个与个数
		String[] first = { "火影忍者 博人传预告", "进击的巨人", "火影忍者 博人传预告", "进击的巨人" };
		// Expected title counts per tab, in the same order.
		int[] size = { 12, 12, 4, 9 };
		for (int i = 0; i < 4; i++) {
			tabs.getChildAt(i).performClick();
			// Each click loads its own list, so the wait runs per tab.
			waitUntil(() -> !animeTitles(lv).isEmpty());
			assertEquals(first[i], animeTitles(lv).get(0));
			assertEquals(size[i], animeTitles(lv).size());
			assertEquals("海贼王 剧场版Z", text(anime, R.id.tvTopTitle));
		}
		// The last tab clicked holds 9 titles at three per row, giving 3 rows.
		assertEquals(3, rows(lv));
		((ViewGroup) row(lv, 0)).getChildAt(1).performClick();
		assertEquals("海贼王 剧场版Z", played(false).title);
		// 最新:每页12个,上拉加载下一页
		tabs.getChildAt(0).performClick();
		waitUntil(() -> animeTitles(lv).size() == 12);
		((AnimeFragment) fragment(R.id.fAnime)).onPullUpToRefresh(null);
		// A 13th title shows the second page was appended after the first, not swapped in.
		waitUntil(() -> animeTitles(lv).size() == 13);
		assertEquals("蜡笔小新 呼风唤雨的电影", animeTitles(lv).get(12));

		// The filter header stays hidden until the fifth tab is clicked.
		assertFalse(act.findViewById(R.id.lCategoryHeader).isShown());
		tabs.getChildAt(4).performClick();
		assertTrue(act.findViewById(R.id.lCategoryHeader).isShown());
	}

	/** 直播页:封面流与在看人数,点中间的以直播模式打开播放界面 */
	@Test
	public void liveTabShowsStreamsAndOpensCentredOne() {
		FancyCoverFlow flow = liveFlow();
		assertEquals("英雄联盟 大神排位直播", text(flow.getSelectedView(), R.id.tvTitle));
		assertEquals("12580人在看", text(flow.getSelectedView(), R.id.tvOnlineCount));
		// Item 1's view is built from the adapter, so its count is read without moving the flow.
		assertEquals("8630人在看", text(flow.getAdapter().getView(1, null, flow), R.id.tvOnlineCount));
		tap(flow, flow.getSelectedView());
		// The live flag must be set and the centred stream l1 opened.
		assertEquals("l1", played(true).pid);
	}

	/** 顶栏的搜索、我的;两秒内按两次返回退出 */
	@Test
	public void topBarButtonsAndDoubleBack() {
		act = Robolectric.buildActivity(MainAct.class).setup().get();
		act.findViewById(R.id.btnSearch).performClick();
		// getShortClassName is relative to the package, hence the leading dot.
		assertEquals(".ui.SearchAct", shadowOf(act).getNextStartedActivity().getComponent().getShortClassName());
		act.findViewById(R.id.btnMine).performClick();
		assertEquals(".ui.MineAct", shadowOf(act).getNextStartedActivity().getComponent().getShortClassName());
		// The first back press only warns; a second one finishes the activity.
		act.onBackPressed();
		assertEquals("再按一次返回退出", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	/** 游戏专题页用应用的请求队列:建好各专题页不多出请求线程 */
	@Test
	public void gamePagesUseTheAppRequestQueue() {
		// 同setup(),但在visible()之前数:那之前专题的应答还没送到,专题页还没建
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).create().start().postCreate(null).resume();
		act = c.get();
		// A baseline taken before any reply arrives and before any game page exists.
		long threads = TestSupport.volleyThreads();
		c.visible().topActivityResumed(true);
		tab(R.id.rbGame, R.id.fGame);
		gamePage(1);
		// An equal count means building the pages started no new Volley threads.
		assertEquals(threads, TestSupport.volleyThreads());
	}

	/** 应答到来前离开主界面:各页的请求已取消,不再回调已离开的页 */
	@Test
	public void repliesAfterLeavingMainScreenAreDropped() {
		// 主线程还没处理过消息:首页、游戏、动漫、直播的请求都还没有应答
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).create().start().postCreate(null).resume();
		c.get().findViewById(R.id.rbGame).performClick();
		// Destroyed while every tab's request is still unanswered.
		c.pause().stop().destroy();
		// Letting the looper run now would hand any surviving reply to a destroyed page; a crash
		// there fails the test.
		TestSupport.idleAWhile();
		// 游戏专题页下拉刷新后立即离开
		c = Robolectric.buildActivity(MainAct.class).setup();
		act = c.get();
		tab(R.id.rbGame, R.id.fGame);
		// Starts a refresh request; the activity is destroyed before its reply arrives.
		gamePage(0).onPullDownToRefresh(null);
		c.pause().stop().destroy();
		TestSupport.idleAWhile();
	}

	/** 游戏专题:上拉加载下一页,到最后一页关闭上拉 */
	@Test
	public void gamePagePullUpUntilLastPage() {
		startHome();
		tab(R.id.rbGame, R.id.fGame);
		GamePageFragment f = gamePage(0);
		PullToRefreshListView plv = (PullToRefreshListView) ((ViewGroup) f.getView()).getChildAt(0);
		ListView lv = plv.getRefreshableView();
		// The first page shows 5 rows with pulling enabled both ways.
		waitUntil(() -> rows(lv) == 5);
		assertEquals(Mode.BOTH, plv.getMode());
		f.onPullUpToRefresh(plv);
		// The second page adds 2 rows and is the last, so pull-up is switched off.
		waitUntil(() -> rows(lv) == 7);
		assertEquals("大神第一视角 盲僧", text(row(lv, 6).findViewById(R.id.viewA), R.id.tvTitle));
		assertEquals(Mode.PULL_FROM_START, plv.getMode());
	}

	/** 动漫筛选:服务端的条件;选中的条件发给服务端,列表只剩相符的 */
	@Test
	public void animeFiltersSendTheirConditions() {
		startHome();
		View anime = tab(R.id.rbAnime, R.id.fAnime);
		ListView lv = listIn(anime, R.id.ptrlvAnime);
		tabsOf(anime).getChildAt(4).performClick();
		// Waits for both the filter options and the unfiltered list of 12.
		waitUntil(() -> radios(R.id.rgYear).size() == 4 && animeTitles(lv).size() == 12);
		assertEquals("[全部, 热血, 搞笑, 治愈][全部, 日本, 国产, 欧美][全部, 2014, 2013, 2012]",
				"" + radios(R.id.rgCategory) + radios(R.id.rgArea) + radios(R.id.rgYear));
		((RadioGroup) act.findViewById(R.id.rgCategory)).getChildAt(1).performClick();
		waitUntil(() -> animeTitles(lv).size() == 5);
		((RadioGroup) act.findViewById(R.id.rgArea)).getChildAt(1).performClick();
		((RadioGroup) act.findViewById(R.id.rgYear)).getChildAt(1).performClick();
		// The three conditions together leave 2 titles.
		waitUntil(() -> animeTitles(lv).size() == 2);
		assertEquals(Arrays.asList("火影忍者 博人传预告", "寄生兽 生命的准则"), animeTitles(lv));
	}

	/** 直播:点偏离中心的一项只把它移到中间,不打开播放 */
	@Test
	public void liveOpensOnlyCentredStream() {
		FancyCoverFlow flow = liveFlow();
		// Picks whichever of the first two children is not the selected one.
		tap(flow, flow.getChildAt(flow.getChildAt(0) == flow.getSelectedView() ? 1 : 0));
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(1, flow.getSelectedItemPosition());
		// The tapped item is centred: its midpoint equals half the flow width, using integer
		// division on both sides.
		assertEquals(flow.getWidth() / 2, flow.getSelectedView().getLeft() + flow.getSelectedView().getWidth() / 2);
	}

	private ListView startHome() {
		act = Robolectric.buildActivity(MainAct.class).setup().get();
		ListView list = listIn(act.getWindow().getDecorView(), R.id.pull_list);
		// Rows appear only after the first home reply is shown.
		waitUntil(() -> rows(list) > 0);
		return list;
	}

	private Fragment fragment(int id) {
		return act.getSupportFragmentManager().findFragmentById(id);
	}

	/** 点底部的单选按钮,等它的页显示 */
	private View tab(int rb, int fragmentId) {
		act.findViewById(rb).performClick();
		// The fragment becomes visible after the click settles, so this waits for it.
		waitUntil(fragment(fragmentId)::isVisible);
		return fragment(fragmentId).getView();
	}

	private static ViewGroup tabsOf(View v) {
		return (ViewGroup) ((ViewGroup) v.findViewById(R.id.tabs)).getChildAt(0);
	}

	private FancyCoverFlow liveFlow() {
		startHome();
		FancyCoverFlow flow = tab(R.id.rbLive, R.id.fLive).findViewById(R.id.fgLives);
		// The served data has two streams.
		waitUntil(() -> flow.getChildCount() == 2);
		return flow;
	}

	private static ListView listIn(View v, int id) {
		return ((PullToRefreshListView) v.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// No adapter counts as no rows, and headers and footers are excluded, e.g. 5 adapter items
		// with 1 header and 1 footer give 3.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int i) {
		// Offsets past the headers so i indexes data rows, and builds a fresh view with no
		// convertView.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private GamePageFragment gamePage(int i) {
		// Relies on FragmentPagerAdapter's default tag, android:switcher:<pager id>:<position>.
		String tag = "android:switcher:" + R.id.vpContent + ":" + i;
		FragmentManager fm = act.getSupportFragmentManager();
		// Waits until the page exists and shows its top title, meaning its data has arrived.
		waitUntil(() -> fm.findFragmentByTag(tag) != null && text(fm.findFragmentByTag(tag).getView(), R.id.tvTopTitle).length() > 0);
		return (GamePageFragment) fm.findFragmentByTag(tag);
	}

	/** 下一个打开的是播放界面,返回其视频 */
	private MediaInfo played(boolean live) {
		// Pops the next started intent, so each call consumes one launch.
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(".ui.DetailPlayAct", it.getComponent().getShortClassName());
		assertEquals(live, it.getBooleanExtra("extra_is_live", false));
		return (MediaInfo) it.getSerializableExtra("extra_media");
	}

	private static List<String> animeTitles(ListView lv) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(lv); i++) {
			ViewGroup row = (ViewGroup) row(lv, i);
			// Three cells per row, with hidden cells padding the last row, e.g. 13 titles fill
			// five rows and leave two cells hidden.
			for (int j = 0; j < 3; j++) {
				if (row.getChildAt(j).getVisibility() == View.VISIBLE) titles.add(text(row.getChildAt(j), R.id.tvTitle));
			}
		}
		return titles;
	}

	private List<CharSequence> radios(int id) {
		RadioGroup g = act.findViewById(id);
		List<CharSequence> l = new ArrayList<CharSequence>();
		for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i)).getText());
		return l;
	}

	/** 从列表顶部往下拉再松开 */
	private static void pullDown(View v) {
		// Presses at y 10, moves through 40 and 60 to the bottom edge, and releases there, with
		// events 20ms apart.
		float x = v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y : new int[] { 40, 60, v.getHeight() }) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, v.getHeight(), 0));
	}

	/** 点子项中央,再逐步推进时钟(画廊滚动每步立即post自己,idle()会一直转) */
	private static void tap(ViewGroup parent, View child) {
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 300 steps of 4ms give 1.2s of simulated time, running at most one task per step, so the
		// scroll can settle without idle() spinning forever.
		for (int i = 0; i < 300; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(4));
			if (!looper.isIdle()) looper.runOneTask();
		}
	}
}
