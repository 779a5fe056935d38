/*
 * Adds nothing to Volley's NetworkImageView; all three constructors pass straight through to the
 * superclass.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 网络图片控件
 */
public class NetImageView extends NetworkImageView {

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
