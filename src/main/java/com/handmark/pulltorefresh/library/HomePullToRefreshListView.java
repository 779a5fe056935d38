/*
 * Pull-to-refresh list type whose four constructors pass their arguments straight to
 * PullToRefreshListView; it adds no behavior of its own, so it acts exactly like its parent
 * wherever it is used.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页的下拉刷新列表
 */
public class HomePullToRefreshListView extends PullToRefreshListView {

	public HomePullToRefreshListView(Context context) {
		super(context);
	}

	public HomePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomePullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public HomePullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}
}
