/*
 * Fragment base with a run-once init hook: doInit sets the inited flag before calling init, so
 * repeated calls do nothing.
 */
package com.velronor.d8tv.mobile.ui;

import android.support.v4.app.Fragment;

/**
 * Fragment基类：首次显示时才初始化
 */
public class BaseFragment extends Fragment {

	private boolean inited = false;

	/**
	 * 初始化，只在第一次调用时执行init()
	 */
	public void doInit() {
		if (!inited) {
			inited = true;
			init();
		}
	}

	/**
	 * 子类在此做初始化，默认不做任何事
	 */
	protected void init() {
	}
}
