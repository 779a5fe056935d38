/*
 * About screen. After setContentView has injected the @ViewId fields, it sets a fixed title, shows
 * the app name followed by the installed versionName, and closes when the left button is tapped.
 */
package com.velronor.d8tv.mobile.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.comm.util.ViewId;

/**
 * 关于我们：显示软件名称和版本
 */
public class AboutUsAct extends BaseAct {
	private static final String TAG = "AboutUsAct";

	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	@ViewId(R.id.tvVersion)
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		initView();
	}

	private void initView() {
		tvTitle.setText("关于我们");
		try {
			// This looks up the app's own package; if the lookup fails, the version part is
			// dropped and only the app name is shown.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			tvVersion.setText(getString(R.string.app_name) + " v" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString());
			tvVersion.setText(R.string.app_name);
		}
	}

	/**
	 * The public (View) signature lets a layout's android:onClick call this; only btnLeft is
	 * handled.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}
}
