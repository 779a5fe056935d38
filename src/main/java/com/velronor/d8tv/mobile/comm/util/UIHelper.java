/*
 * UI helpers: annotation-driven view injection plus small display and keyboard utilities.
 * initInjectedView walks the target's class chain, looks up the id of each @ViewId field under the
 * given root, and sets the field by reflection. It therefore has to run after the layout is in
 * place.
 */
package com.velronor.d8tv.mobile.comm.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 界面工具类
 */
public class UIHelper {

	/**
	 * 注入控件:按@ViewId从root中查找控件并赋给target(含父类)的字段,找不到的保持为null
	 */
	public static void initInjectedView(Object target, View root) {
		Class<?> clazz = target.getClass();
		// Stops at classes named android.* or java.*, so framework superclasses such as Activity
		// are never scanned.
		while (clazz != null && !isFrameworkClass(clazz)) {
			for (Field field : clazz.getDeclaredFields()) {
				ViewId viewId = field.getAnnotation(ViewId.class);
				if (viewId == null) {
					continue;
				}
				View view = root.findViewById(viewId.value());
				if (view == null) {
					continue;
				}
				try {
					// setAccessible is needed because injected fields are usually private.
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			clazz = clazz.getSuperclass();
		}
	}

	private static boolean isFrameworkClass(Class<?> clazz) {
		String name = clazz.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest before the int cast truncates; 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, so the result is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeInputWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService can return null, and in that case nothing is hidden.
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
