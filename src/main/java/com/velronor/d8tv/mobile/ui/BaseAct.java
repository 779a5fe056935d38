/*
 * Activity base that runs view injection right after each setContentView(int), so subclasses can
 * use their @ViewId fields as soon as the layout is set.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.Activity;

import com.velronor.d8tv.mobile.comm.util.UIHelper;

/**
 * Activity基类：设置布局后注入@ViewId标注的控件
 */
public class BaseAct extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		UIHelper.initInjectedView(this, getWindow().getDecorView());
	}
}
