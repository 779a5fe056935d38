/*
 * Shows four tab fragments that are declared in the layout and switches between them with a radio
 * group, keeping exactly one tab visible. initView looks the fragments up, puts them in an array
 * and registers the activity as the group's listener; it then checks Home, which runs
 * onCheckedChanged to show the first tab. onClick dispatches clicks by view id: search and mine
 * open new screens, a recommended item opens the player, and a selection bar jumps to the game or
 * anime tab. A second back press within two seconds exits, and the sharing SDK is stopped in
 * onDestroy.
 */
package com.velronor.d8tv.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.Category;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.UIHelper;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.umeng.update.UmengUpdateAgent;

public class MainAct extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "MainAct";

	private HomeFragment fHome;
	private GameFragment fGame;
	private AnimeFragment fAnime;
	private LiveFragment fLive;

	@ViewId(R.id.rgNavigate)
	private RadioGroup rgNavigate;
	FragmentManager fm;
	private BaseFragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		initView();

		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	private void initView() {
		// rgNavigate carries @ViewId and is used a few lines below, so this call has to run first.
		UIHelper.initInjectedView(this, getWindow().getDecorView());

		fm = getSupportFragmentManager();
		fHome = (HomeFragment) fm.findFragmentById(R.id.fHome);
		fGame = (GameFragment) fm.findFragmentById(R.id.fGame);
		fAnime = (AnimeFragment) fm.findFragmentById(R.id.fAnime);
		fLive = (LiveFragment) fm.findFragmentById(R.id.fLive);

		// onCheckedChanged hides every entry of this array, so a new tab must be added both here
		// and to that method's switch.
		fragments = new BaseFragment[] { fHome, fGame, fAnime, fLive };

		rgNavigate.setOnCheckedChangeListener(this);
		// The listener is registered first, so this check fires onCheckedChanged, which shows Home
		// and calls its doInit.
		rgNavigate.check(R.id.rbHome);
	}

	/**
	 * It starts at 0, so the first press always takes the toast branch because curTime - 0 is far
	 * above 2000.
	 */
	long lastBackTime = 0;

	/**
	 * 改写返回键事件，2秒内按两次返回键，则退出软件
	 */
	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// Example: a press at 10000 ms stores 10000 and shows the toast. A press at 11500 gives
		// 1500, so the activity exits. A press at 12500 gives 2500, so the toast shows again and
		// the window restarts.
		if (curTime - lastBackTime > 2000) {
			lastBackTime = curTime;
			Toast.makeText(this, "再按一次返回退出", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All hides and the one show happen in a single transaction, so after commit only the
		// selected tab is visible.
		FragmentTransaction ft = fm.beginTransaction();

		for (Fragment f : fragments) {
			ft.hide(f);
		}
		Log.d(TAG, "checkedId=" + checkedId);
		BaseFragment showFragment = null;
		switch (checkedId) {
		case R.id.rbHome:
			showFragment = fHome;
			break;
		case R.id.rbGame:
			showFragment = fGame;
			break;
		case R.id.rbAnime:
			showFragment = fAnime;
			break;
		case R.id.rbLive:
			showFragment = fLive;
			break;
		}
		// An id that is not one of the four tabs leaves every fragment hidden.
		if (showFragment != null) {
			Log.d(TAG, "showFragment=" + showFragment);
			ft.show(showFragment);
			// doInit runs on every selection, including when the user returns to a tab seen
			// before.
			showFragment.doInit();
		}
		ft.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			startActivity(new Intent(this, SearchAct.class));
			break;
		case R.id.btnMine:
			startActivity(new Intent(this, MineAct.class));
			break;
		case R.id.nivRecommend:
			MediaInfo mi = (MediaInfo) v.getTag();
			if (mi != null) {
				// cid is cleared on the tag object itself before it is handed to the player.
				mi.cid = null;

				// 打开视频播放界面
				Intent it = new Intent(this, DetailPlayAct.class);
				it.putExtra("extra_media", mi);
				startActivity(it);
			}
			break;
		case R.id.llSelectionBar:
			Category c = (Category) v.getTag();
			Log.d("test", "more:" + c.cid);
			if (c.type != null) {
				// For a game category, checking rbGame shows the game tab through onCheckedChanged
				// before the category is selected in it. For an anime category, only the tab is
				// switched.
				if (c.type == Constant.MEDIA_TYPE_GAME) {
					rgNavigate.check(R.id.rbGame);
					fGame.selectCategory(c.cid);
				} else if (c.type == Constant.MEDIA_TYPE_ANIME) {
					rgNavigate.check(R.id.rbAnime);
				}
			}
			break;
		}
	}
}
