package com.velronor.d8tv.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velronor.d8tv.server.D8tvServer;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/**
 * 测试辅助:每个JVM启动一次服务替身(地址来自surefire的设置),并在主线程上有限地等待界面更新
 */
public final class TestSupport {

	private static boolean started;

	private TestSupport() {
	}

	public static synchronized void startServer() throws IOException {
		if (started) return;
		try {
			D8tvServer.start(Integer.getInteger("d8tv.port", 18080), System.getProperty("d8tv.data", "stubs/server/catalogue.json"));
		} catch (BindException e) {
			// 另一个Robolectric沙箱(另一个类加载器)已在本JVM启动了它
		}
		started = true;
	}

	/** 反复处理主线程消息,直到条件成立;10秒内不成立则失败 */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("界面未在时限内更新");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
