/*
 * A ViewPager that passes every touch callback (dispatch, intercept and handle) straight to the
 * superclass and logs the boolean each one returns, so touch routing can be traced in the debug
 * log without changing paging behaviour.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

@Deprecated
public class MyViewPager extends ViewPager{
    private static final String TAG = "MyViewPager";
    private int childId;
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Calling super first keeps ViewPager's own swipe interception, and the result is only
        // logged and returned unchanged.
        boolean b = super.onInterceptTouchEvent(arg0);
        Log.d(TAG, "MyViewPager.onInterceptTouchEvent return:" + b);
        return b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = super.dispatchTouchEvent(ev);
        Log.d(TAG, "MyViewPager.dispatchTouchEvent return:" + b);
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        boolean b = super.onTouchEvent(arg0);
        Log.d(TAG, "MyViewPager.onTouchEvent return:" + b);
        return b;
    }

	public void setChildId(int childId) {
		this.childId = childId;
	}
    
}
