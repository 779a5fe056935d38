/*
 * A horizontally scrolling row of tabs supplied by a SlidingTabAdapter and held in one horizontal
 * LinearLayout. setAdapter rebuilds the tabs and resets the selection to 0. A click, or a subclass
 * calling selectTab, records the position, restyles every tab and scrolls the tab into view; only
 * a click then notifies the click listener. onDraw paints an underline across the row, an
 * indicator under the selected tab and dividers between tabs. For that reason each setter either
 * restyles all tabs or only invalidates.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 不依赖ViewPager的滑动标签栏：标签由适配器提供，点击选中（变色、指示线）并回调监听，默认选中第0个
 */
public class SlidingTabStrip extends HorizontalScrollView {

	/** 标签适配器 */
	public interface SlidingTabAdapter {
		int getCount();

		View getView(int position);
	}

	/** 标签点击监听 */
	public interface TabClickListener {
		void onTabClick(int position, View tab);
	}

	/**
	 * The sole child of the scroll view, holding the tab views in adapter order, so child index
	 * equals tab position.
	 */
	private final LinearLayout tabsContainer;
	private final Paint rectPaint = new Paint();
	private final Paint dividerPaint = new Paint();
	private TabClickListener tabClickListener;

	private int tabCount;
	/**
	 * Not bounds-checked; onDraw and selectTab read the child at this index.
	 */
	private int selectedPosition;

	/**
	 * When true, each tab gets width 0 and weight 1, so the tabs share the container width
	 * equally.
	 */
	private boolean shouldExpand = true;
	private int indicatorColor = 0xFF666666, underlineColor = 0x1A000000, dividerColor = 0x1A000000;
	private int textColor = 0xFF666666, tabSelTextColor = 0xFF666666;
	private int indicatorHeight, underlineHeight, dividerPadding, tabPadding, scrollOffset;
	private float textSize;
	private int tabBackground;
	private Typeface tabTypeface;
	private int tabTypefaceStyle = Typeface.BOLD;

	public SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to the strip when the tabs are narrower. Without
		// setWillNotDraw(false) this ViewGroup would skip onDraw.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		scrollOffset = dp(52);
		// Kept in pixels, because updateTabStyles applies it with COMPLEX_UNIT_PX.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		dividerPaint.setStrokeWidth(dp(1));
	}

	private int dp(int dp) {
		// The cast truncates, e.g. 3dp at density 1.5 gives 4.5 and is stored as 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setAdapter(SlidingTabAdapter adapter) {
		tabsContainer.removeAllViews();
		// The count is captured once, so adapter changes are not seen until setAdapter runs again.
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			// A final copy, so each click listener keeps its own index.
			final int position = i;
			View tab = adapter.getView(i);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTab(position);
					if (tabClickListener != null) {
						tabClickListener.onTabClick(position, v);
					}
				}
			});
			tabsContainer.addView(tab);
		}
		// Only the selection resets here; the scroll position is left as it was.
		selectedPosition = 0;
		updateTabStyles();
	}

	public void setTabClickListener(TabClickListener listener) {
		tabClickListener = listener;
	}

	protected void selectTab(int position) {
		selectedPosition = position;
		updateTabStyles();
		// A left edge from the last layout; a tab not yet laid out reports 0.
		int scrollX = tabsContainer.getChildAt(position).getLeft();
		// Tab 0 scrolls to the start. Other tabs stop scrollOffset short of their left edge, e.g.
		// a tab at 300px with a 78px offset scrolls to 222, keeping part of the previous tab
		// visible; HorizontalScrollView clamps out-of-range values.
		scrollTo(position > 0 ? scrollX - scrollOffset : 0, 0);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View tab = tabsContainer.getChildAt(i);
			// New params are built on every pass, so a shouldExpand change takes effect on the
			// next restyle.
			tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			// 0 means no resource was set, so the tab keeps the background the adapter gave it.
			if (tabBackground != 0) {
				tab.setBackgroundResource(tabBackground);
			}
			// 只给TextView标签设置文字样式，其它标签由调用者自己处理
			if (tab instanceof TextView) {
				TextView tv = (TextView) tab;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tv.setTypeface(tabTypeface, tabTypefaceStyle);
				tv.setTextColor(i == selectedPosition ? tabSelTextColor : textColor);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without tabs there is no selected child to draw under.
		if (tabCount == 0) {
			return;
		}
		int height = getHeight();
		// 底线
		rectPaint.setColor(underlineColor);
		// Spans the container width, which can exceed the visible width once the tabs scroll.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		// 选中标签下的指示线
		View selected = tabsContainer.getChildAt(selectedPosition);
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(selected.getLeft(), height - indicatorHeight, selected.getRight(), height, rectPaint);
		// 分割线
		dividerPaint.setColor(dividerColor);
		// One divider after each tab except the last, inset dividerPadding from the top and
		// bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		// Takes a resource id and resolves it to a color immediately.
		textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTabSelTextColor(int color) {
		tabSelTextColor = color;
		updateTabStyles();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		// The indicator, underline and divider colors only affect onDraw, so invalidating is
		// enough.
		invalidate();
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		tabPadding = paddingPx;
		updateTabStyles();
	}

	/** 字号，单位px */
	public void setTextSize(int textSizePx) {
		textSize = textSizePx;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		tabBackground = resId;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface, int style) {
		tabTypeface = typeface;
		tabTypefaceStyle = style;
		updateTabStyles();
	}
}
