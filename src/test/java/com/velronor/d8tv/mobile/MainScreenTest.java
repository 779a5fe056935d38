package com.velronor.d8tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.ui.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** 主界面 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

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
		assertEquals(R.id.rbHome, rg.getCheckedRadioButtonId());
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fHome).isVisible());
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fGame).isHidden());
	}

	/** 首页:服务端的推荐(横幅标题)与栏目 */
	@Test
	public void homeTabShowsBannerAndSectionsFromServer() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.pull_list)).getRefreshableView();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		assertEquals("S4总决赛 三星白vs皇族 第一局", ((TextView) act.findViewById(R.id.tvRecommendTitle)).getText().toString());
		assertEquals(Arrays.asList("英雄联盟", "DOTA2", "动漫"), new ArrayList<String>(TestSupport.homeSections(list).keySet()));
	}
}
