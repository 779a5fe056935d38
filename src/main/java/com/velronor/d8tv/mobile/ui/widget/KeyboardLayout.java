/*
 * Adds nothing to RelativeLayout; both constructors pass straight through to the superclass.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 播放详情页的根布局
 */
public class KeyboardLayout extends RelativeLayout {

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
