/*
 * Starts MainAct under Robolectric against the local server and prints what the home screen shows
 * instead of asserting anything. It waits until the pull-to-refresh list holds more rows than
 * headers, that is, until at least one section has loaded, then prints the banner title and each
 * section's video titles in list order.
 */
package com.velronor.d8tv.mobile;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velronor.d8tv.mobile.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * 启动应用:Robolectric作宿主,像Android那样启动Application与MainAct(服务替身在本机),
 * 等首页加载完后打印首页所显示的内容,然后退出。用法见README(mvn -q test -Dtest=StartApp)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.pull_list)).getRefreshableView();
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		System.out.println("banner: " + TestSupport.text(act.getWindow().getDecorView(), R.id.tvRecommendTitle));
		for (Map.Entry<String, List<String>> e : TestSupport.homeSections(list).entrySet()) {
			System.out.println(e.getKey() + ": " + String.join(" | ", e.getValue()));
		}
	}
}
