/*
 * Helpers shared by the Robolectric tests: starting the local server once per JVM, pumping the
 * main looper until the UI reflects request answers, and reading text out of views. waitUntil and
 * idleAWhile both alternate idling the main looper with short sleeps so server and request threads
 * can reply between passes.
 */
package com.velronor.d8tv.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.server.D8tvServer;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * 测试辅助:每个JVM启动一次服务替身(地址来自surefire的设置),并在主线程上有限地等待界面更新
 */
public final class TestSupport {

	/**
	 * Guarded by the synchronized startServer; each class loader has its own copy of this field.
	 */
	private static boolean started;

	private TestSupport() {
	}

	public static synchronized void startServer() throws IOException {
		if (started) return;
		// A BindException means the port is already taken, and the call is then treated as done;
		// any other holder of the port lands here as well.
		try {
			D8tvServer.start(Integer.getInteger("d8tv.port", 18080), System.getProperty("d8tv.data", "stubs/server/catalogue.json"));
		} catch (BindException e) {
			// 另一个Robolectric沙箱(另一个类加载器)已在本JVM启动了它
		}
		started = true;
	}

	/** 启动服务替身,并从未登录开始:SPUtil把第一个App的设置存在静态字段里,登录会带进同一JVM的下一个测试 */
	public static void startLoggedOut() throws IOException {
		startServer();
		App.getInstance().userLogout();
	}

	/** 反复处理主线程消息,直到条件成立;10秒内不成立则失败 */
	public static void waitUntil(BooleanSupplier done) {
		// Wall-clock deadline; a condition already true returns after one idle pass without
		// sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("界面未在时限内更新");
			try {
				// The 20 ms pause lets background threads deliver answers before the next idle
				// pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 活着的Volley请求线程数:每新建一个请求队列就多出几个 */
	public static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
	}

	/** 处理主线程消息约一秒,让已发出的请求都有应答 */
	public static void idleAWhile() {
		// 50 passes of 20 ms each give about one second, plus the time spent idling.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 首页栏目列表所显示的内容:栏目标题 -> 其视频标题 */
	public static Map<String, List<String>> homeSections(ListView list) {
		ListAdapter a = list.getAdapter();
		Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();
		// Header and footer rows are skipped; every row between them is taken as one section.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			android.view.View row = a.getView(i, null, list);
			GridView grid = row.findViewById(R.id.fhgvLanMu);
			List<String> titles = new ArrayList<String>();
			// A section whose grid has no adapter gets an empty title list.
			for (int j = 0; grid.getAdapter() != null && j < grid.getAdapter().getCount(); j++) {
				titles.add(text(grid.getAdapter().getView(j, null, grid), R.id.tvTitle));
			}
			// LinkedHashMap keeps the list order; a repeated section title replaces the earlier
			// entry.
			sections.put(text(row, R.id.tvTitle), titles);
		}
		return sections;
	}

	public static String text(android.view.View root, int id) {
		// Throws if the view has no such id or it is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
