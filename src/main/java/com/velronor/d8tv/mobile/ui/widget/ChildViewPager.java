/*
 * ViewPager that asks its parent chain not to intercept the gesture once a move has gone past the
 * touch slop and is more horizontal than vertical. Each ACTION_DOWN records the start position,
 * and each ACTION_MOVE is compared with it. Every event still goes on to the normal ViewPager
 * dispatch.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 列表中的子ViewPager：横向拖动时不让父控件拦截
 */
public class ChildViewPager extends ViewPager {

	/** 单击监听 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private final int touchSlop;
	private float downX, downY;

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Touch slop in pixels, scaled for the screen density.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking strips the pointer-index bits, so multi-touch variants of an action still match.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
			// 横向拖动时父控件不拦截
			if (dx > touchSlop && dx > dy && getParent() != null) {
				// The request lasts until the gesture ends, so the parent cannot take over a
				// horizontal swipe partway through.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
