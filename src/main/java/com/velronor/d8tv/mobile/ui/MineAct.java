/*
 * Shows the user's own screen: login state with avatar, nickname and a login/logout button, a
 * paged banner of top recommended games with a circle indicator, and a list of more recommended
 * games. The game lists are fetched once in onCreate, while the user view is refreshed on each
 * onStart, so coming back from the login screen updates it. Tapping the banner or a list item
 * opens the game's url with ACTION_VIEW. Favorites and messages need a user with a non-empty uid;
 * otherwise a toast is shown and the login screen opens.
 */
package com.velronor.d8tv.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.RecommendGame;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.RecommendGameListResult;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.StringUtil;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.RecommendGameListAdapter;
import com.velronor.d8tv.mobile.ui.adapter.TopCommendGameAdapter;
import com.velronor.d8tv.mobile.ui.widget.FullHeightListView;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

public class MineAct extends BaseAct implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {
	protected static final String TAG = "MineAct";

	@ViewId(R.id.vpRecommendGame)
	private ViewPager vpRecommendGame;
	@ViewId(R.id.indicator)
	private CirclePageIndicator indicator;
	@ViewId(R.id.fhlvRecommendGame)
	private FullHeightListView fhlvRecommendGame;
	@ViewId(R.id.nivAvatar)
	private NetImageView nivAvatar;
	@ViewId(R.id.tvNickName)
	private TextView tvNickName;
	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	@ViewId(R.id.tvRecommendTitle)
	private TextView tvRecommendTitle;
	@ViewId(R.id.btnLog)
	private Button btnLog;
	@ViewId(R.id.flBox)
	private FrameLayout flBox;

	private TopCommendGameAdapter tcgAdapter;
	private RecommendGameListAdapter rglAdapter;

	/**
	 * The same queue is used for the list request and is passed to the banner adapter.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mine);
		initView();
		initData();
	}

	private void initData() {
		loadRecommendGameList();
	}

	private void initView() {
		// The queue is fetched before the banner adapter is built, because the adapter takes it as
		// an argument.
		mRequestQueue = MyVolley.getRequestQueue();
		tvTitle.setText(R.string.title_mine);

		tcgAdapter = new TopCommendGameAdapter(this, mRequestQueue);
		vpRecommendGame.setAdapter(tcgAdapter);

		rglAdapter = new RecommendGameListAdapter(this);
		fhlvRecommendGame.setOnItemClickListener(this);
		fhlvRecommendGame.setAdapter(rglAdapter);
		indicator.setViewPager(vpRecommendGame);
		// The page-change listener is set on the indicator, which has taken the pager through
		// setViewPager.
		indicator.setOnPageChangeListener(this);

		// The default avatar serves as both the placeholder and the error image.
		nivAvatar.setDefaultImageResId(R.drawable.avatar_default);
		nivAvatar.setErrorImageResId(R.drawable.avatar_default);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshUserView();
	}

	private void refreshUserView() {
		UserInfo ui = App.getInstance().getLoginUser();
		// A user counts as logged in only when the user is non-null and has a non-empty uid.
		// onClick uses the same test.
		if (ui != null && !StringUtil.isEmpty(ui.uid)) {
			nivAvatar.setImageUrl(ui.avatar, MyVolley.getImageLoader());
			tvNickName.setText(ui.nickName);
			btnLog.setText("    注销    ");
		} else {
			Log.d("test", "未登录");
			tvNickName.setText("请登录");
			nivAvatar.setImageResource(R.drawable.avatar_default);
			btnLog.setText("    登录    ");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
	};

	private void loadRecommendGameList() {
		// The map is filled with double-brace initialization, so it is an anonymous HashMap
		// subclass holding only clientType.
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("clientType", String.valueOf(Constant.CLIENT_TYPE));
			}
		};
		GsonRequest<RecommendGameListResult> req = new GsonRequest<RecommendGameListResult>(
				Constant.URL_RECOMMEND_GAME_LIST, RecommendGameListResult.class, params,
				new Response.Listener<RecommendGameListResult>() {

					@Override
					public void onResponse(RecommendGameListResult response) {
						Log.d(TAG, "loadPage success");
						if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
							// The banner is replaced, and its box made visible, only when top has
							// at least one entry. Otherwise flBox keeps its current visibility.
							if (response.top != null && response.top.size() > 0) {
								tcgAdapter.getData().clear();
								tcgAdapter.getData().addAll(response.top);
								tcgAdapter.notifyDataSetChanged();
								flBox.setVisibility(View.VISIBLE);
							}
							// The title update lives inside this branch, so it only runs when
							// games is non-empty.
							if (response.games != null
									&& response.games.size() > 0) {
								rglAdapter.getData().clear();
								rglAdapter.getData().addAll(response.games);
								rglAdapter.notifyDataSetChanged();
								vpRecommendGame.setCurrentItem(0);
								// onPageSelected is called directly so the title shows the first
								// banner game, even if setCurrentItem(0) fires no page event.
								onPageSelected(0);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.w(TAG, "loadPage fail");
						Log.e(TAG, error.toString());
					}
				});
		mRequestQueue.add(req);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The bounds check covers positions past the data, for example any position while the
		// banner list is still empty.
		if (position < tcgAdapter.getData().size()) {
			RecommendGame game = tcgAdapter.getData().get(position);
			tvRecommendTitle.setText(game.title);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGoFavorite:
			UserInfo ui = App.getInstance().getLoginUser();
			if (ui != null && !StringUtil.isEmpty(ui.uid)) {
				startActivity(new Intent(this, FavoriteAct.class));
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginAct.class));
			}
			break;
		case R.id.btnGoRecord:
			startActivity(new Intent(this, RecordAct.class));
			break;
		case R.id.btnGoActivity:
			startActivity(new Intent(this, ActivityAct.class));
			break;
		case R.id.btnGoMsg:
			// ui is the variable declared in the btnGoFavorite case. All cases of the switch share
			// one scope.
			ui = App.getInstance().getLoginUser();
			if (ui != null && !StringUtil.isEmpty(ui.uid)) {
				startActivity(new Intent(this, MessageAct.class));
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginAct.class));
			}
			break;
		case R.id.btnGoSettings:
			startActivity(new Intent(this, SettingsAct.class));
			break;
		// Both the pager and the recommended image open the download for the page currently shown.
		case R.id.vpRecommendGame:
		case R.id.nivRecommend:
				int position = vpRecommendGame.getCurrentItem();
				if (position < tcgAdapter.getData().size()) {
					final RecommendGame game = tcgAdapter.getData().get(position);
					openDownload(game);
				}
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnLog:
			ui = App.getInstance().getLoginUser();
			if (ui != null && !StringUtil.isEmpty(ui.uid)) {
				// The view is refreshed by hand after logout, because onStart does not run again
				// while the activity stays in front.
				App.getInstance().userLogout();
				refreshUserView();
			} else {
				startActivity(new Intent(this, LoginAct.class));
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RecommendGame game = rglAdapter.getData().get(position);
		openDownload(game);
	}

	private void openDownload(RecommendGame game) {
		// A null game is ignored.
		if(game!=null){
			try{
				Intent it = new Intent();
		        it.setAction(Intent.ACTION_VIEW);            
		        it.setData(Uri.parse(game.url)); 
		        // FLAG_ACTIVITY_NEW_TASK opens the URL handler in its own task.
		        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(it);
			}catch(Exception e){
				Log.e(TAG, e.toString());
				Toast.makeText(MineAct.this, "打开下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
