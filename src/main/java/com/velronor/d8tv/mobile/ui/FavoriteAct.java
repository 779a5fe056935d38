/*
 * Shows the logged-in user's favorites in a pull-to-refresh list, fetched from the server each
 * time the activity starts and again on each pull. A touch listener on the list reads horizontal
 * swipes. A left swipe reveals a row's delete button through the adapter's delete-button position,
 * a right swipe hides it, and a short tap opens the detail player. Deleting removes the row
 * locally at once and sends a delete request; if that request fails, the whole list is fetched
 * again so the screen matches the server. Loading, deleting and the touch and click handlers all
 * read or change the adapter's data list.
 */
package com.velronor.d8tv.mobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.Favorite;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.FavoriteResult;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.FavoriteListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

public class FavoriteAct extends BaseAct implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private FavoriteListAdapter fAdapter;
	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	@ViewId(R.id.pull_list)
	private PullToRefreshListView pull_list;
	private ListView lvFavorite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_favorite);
		
		initView();
		
		initData();
	}
	
	private void initView() {
		tvTitle.setText(R.string.title_favorite);
		// Only pulling down from the top triggers a refresh; there is no pull-up loading.
		pull_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_list.setOnRefreshListener(this);
		TextView pull_to_refresh_text = (TextView) pull_list.findViewById(R.id.pull_to_refresh_text);
		pull_to_refresh_text.setTextColor(Color.GRAY);
		lvFavorite = pull_list.getRefreshableView();
		// Text shown in place of the list when the adapter is empty. It starts hidden and is added
		// to the list's parent so setEmptyView can toggle it as the data changes.
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无收藏");
		emptyView.setTextColor(Color.GRAY);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lvFavorite.getParent()).addView(emptyView);
		lvFavorite.setEmptyView(emptyView);
		
		fAdapter = new FavoriteListAdapter(this);
		fAdapter.setOnDelClickListener(new FavoriteListAdapter.OnDelClickListener() {

			@Override
			public void onDelClick(View v, int position) {
				// Clears the revealed delete button before the row is removed, so the remembered
				// index does not land on the row that slides into its place.
				fAdapter.setDelBtnPosition(-1);
				Favorite f = fAdapter.getData().get(position);
				// The row is removed locally without waiting for the server; delFavorite reloads
				// the list if the delete fails.
				delFavorite(f.pid);
				fAdapter.getData().remove(position);
				fAdapter.notifyDataSetChanged();
			}
		});
		
		lvFavorite.setAdapter(fAdapter);
		lvFavorite.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvFavorite.setDividerHeight(0);
		lvFavorite.setOnItemClickListener(this);
		
		// Detects swipe and tap by comparing where the finger went down with where it lifted;
		// returning false lets the list keep its own touch handling.
		lvFavorite.setOnTouchListener(new View.OnTouchListener() {
			float oldX = 0;
			float oldY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					oldY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float newX = event.getX();
					float newY = event.getY();
					int oldPosition = ((ListView) v).pointToPosition((int) oldX, (int) oldY);// 手指按下时的x,y坐标
					int newPosition = ((ListView) v).pointToPosition((int) newX, (int) newY);// 手指松开时的x,y坐标

					Log.d("test", oldPosition + "," + newPosition);
					// pointToPosition counts header rows, so the header count is subtracted before
					// indexing the adapter's data.
					int headerCount = lvFavorite.getHeaderViewsCount();
					// Gestures that start and end on different rows are ignored.
					if (oldPosition == newPosition) {
						// 向左滑动了 < -20
						if (newX - oldX < -20) {
							// The loop only sets the button when the touched row maps to an
							// existing item, so it acts as a bounds check. For example, down at
							// x=200 and up at x=150 gives -50, which is below -20, so the touched
							// row shows its delete button.
							for (int n = 0; n < fAdapter.getData().size(); n++) {
								if (n == oldPosition - headerCount)
									fAdapter.setDelBtnPosition(n);
							}
						} else if (newX - oldX > 20) {
							fAdapter.setDelBtnPosition(-1);
						} else {
							// A move of 20 pixels or less either way counts as a tap. For example,
							// down at x=100 and up at x=110 gives 10, so the item under the finger
							// is opened.
							int index = newPosition - lvFavorite.getHeaderViewsCount();
							// 点在列表项之外时不做跳转
							if (index >= 0 && index < fAdapter.getData().size()) {
								Favorite f = fAdapter.getData().get(index);
								MediaInfo mi = new MediaInfo();
								mi.pid = f.pid;
								Intent it = new Intent(FavoriteAct.this, DetailPlayAct.class);
								it.putExtra("extra_media", mi);
								startActivity(it);
							}
						}
						// Redraws the rows so the delete button appears or disappears.
						fAdapter.notifyDataSetChanged();
					}
					break;
				}
				return false;
			}
		});
	}
	
	private void initData() {
		
	}

	
	/**
	 * Reloading in onStart refreshes the list whenever the user comes back from another screen,
	 * such as the detail player.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loadFavoriteList();
	}
	
	/**
	 * Fetches the user's favorites by uid. Every path, including having no logged-in user, calls
	 * onRefreshComplete so the pull indicator stops.
	 */
	private void loadFavoriteList() {
		UserInfo ui = App.getInstance().getLoginUser();
		if (ui != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", ui.uid);
			GsonRequest<FavoriteResult> gReq = new GsonRequest<FavoriteResult>(
					Constant.URL_GET_FAVORITE_LIST, FavoriteResult.class, params, 
					new Response.Listener<FavoriteResult>() {
						
						@Override
						public void onResponse(FavoriteResult response) {
							pull_list.onRefreshComplete();
							if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
								// A successful load replaces the whole list and hides any revealed
								// delete button, since its index may no longer match.
								fAdapter.setDelBtnPosition(-1);
								fAdapter.getData().clear();
								fAdapter.getData().addAll(response.stores);
								fAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(FavoriteAct.this, "获取收藏列表失败", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							pull_list.onRefreshComplete();
							Toast.makeText(FavoriteAct.this, "获取收藏列表失败", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.getRequestQueue().add(gReq);
		} else {
			pull_list.onRefreshComplete();
		}
	}

	/**
	 * Asks the server to drop one favorite for the logged-in user. Nothing happens on success
	 * because the row was already removed, while a failure shows a message and reloads to restore
	 * the row. Without a logged-in user no request is sent.
	 */
	private void delFavorite(String pid) {
		UserInfo ui = App.getInstance().getLoginUser();
		if (ui != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", ui.uid);
			params.put("pid", pid);
			GsonRequest<BaseResult> req = new GsonRequest<BaseResult>(
					Constant.URL_DEL_FAVORITE, BaseResult.class, params, 
					new Response.Listener<BaseResult>() {
						
						@Override
						public void onResponse(BaseResult response) {
							if (response == null || response.result != BaseResult.RESULT_SUCCESS) {
								// 删除失败:提示并重新读取服务端的收藏
								Toast.makeText(FavoriteAct.this, "删除收藏失败", Toast.LENGTH_SHORT).show();
								loadFavoriteList();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(FavoriteAct.this, "删除收藏失败", Toast.LENGTH_SHORT).show();
							loadFavoriteList();
						}
					});
			MyVolley.getRequestQueue().add(req);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A pull from the top triggers the same load as onStart.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadFavoriteList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position includes header rows, so it is shifted by the header count before
		// indexing the data.
		Favorite f = fAdapter.getData().get(position - lvFavorite.getHeaderViewsCount());
		MediaInfo mi = new MediaInfo();
		mi.pid = f.pid;
		Intent it = new Intent(FavoriteAct.this, DetailPlayAct.class);
		it.putExtra("extra_media", mi);
		startActivity(it);
	}
}
