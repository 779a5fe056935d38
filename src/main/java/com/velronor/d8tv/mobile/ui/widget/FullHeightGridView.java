/*
 * GridView measured with an AT_MOST height so that it lays out all its rows at full height instead
 * of scrolling inside itself.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全部展开的GridView（放在可滚动的父控件中）
 */
public class FullHeightGridView extends GridView {

	public FullHeightGridView(Context context) {
		super(context);
	}

	public FullHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting MAX_VALUE right by 2 keeps the size within the bits a MeasureSpec leaves free
		// after its two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
