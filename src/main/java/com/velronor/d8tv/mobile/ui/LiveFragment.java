/*
 * Shows live channels in a cover-flow gallery. onAttach takes the shared Volley queue and starts
 * loadLiveList at once. On a successful response a new adapter is filled with the returned videos
 * and the first item is selected, while a failure is only logged. Tapping the centred item opens
 * DetailPlayAct with a live flag, and onDetach cancels any pending request by the fragment tag.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.LiveResult;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.UIHelper;
import com.velronor.d8tv.mobile.ui.adapter.FancyCoverFlowLiveAdapter;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlow;

public class LiveFragment extends BaseFragment {
	protected static final String TAG = "AnimeFragment";

	private FancyCoverFlow fancyCoverFlow;

	private FancyCoverFlowLiveAdapter liveAdapter;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_live, null);
		initView(v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mRequestQueue = MyVolley.getRequestQueue();
		// The load starts during attach. Its response writes to fancyCoverFlow, which initView
		// only assigns later, in onCreateView.
		loadLiveList();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 离开界面后取消还未返回的请求
		mRequestQueue.cancelAll(this);
	}

	private void initView(View v) {
		UIHelper.initInjectedView(this, v);
		fancyCoverFlow = (FancyCoverFlow) v.findViewById(R.id.fgLives);
		fancyCoverFlow.setGravity(Gravity.CENTER_VERTICAL);

		// Unselected covers keep full alpha and saturation and are drawn at 80% scale, with no
		// spacing or rotation between them.
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(1.0f);
		fancyCoverFlow.setUnselectedScale(0.8f);
		fancyCoverFlow.setSpacing(0);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.5f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

		// While the gallery has no adapter or no items, this "暂无直播" ("no live streams") text is
		// shown in its place, which includes the time before the first load returns.
		TextView emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无直播");
		emptyView.setTextColor(Color.GRAY);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) fancyCoverFlow.getParent()).addView(emptyView);
		fancyCoverFlow.setEmptyView(emptyView);


		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a tap on the currently selected item plays it. The modulo folds a position
				// past the list end back into range, so position 7 with 5 items reads item 2.
				if (position == parent.getSelectedItemPosition()) {
					MediaInfo mi = liveAdapter.getData().get(
							position % liveAdapter.getData().size());
					playLive(mi);
				}
			}
		});
	}

	public void playLive(MediaInfo mi) {
		if (mi != null) {
			Intent it = new Intent(getActivity(), DetailPlayAct.class);
			it.putExtra("extra_media", mi);
			// Uses the same "extra_media" key as the home screen and adds "extra_is_live" set to
			// true.
			it.putExtra("extra_is_live", true);
			startActivity(it);
		}
	}

	public void loadLiveList() {
		GsonRequest<LiveResult> req = new GsonRequest<LiveResult>(
				Constant.URL_LIVE,
				LiveResult.class, 
				null,
				new Response.Listener<LiveResult>() {

					@Override
					public void onResponse(LiveResult response) {
						Log.d(TAG, "loadPage success");
						if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
							if (response.videos != null
									&& response.videos != null) {
								// A new adapter is installed only when the list is non-empty;
								// otherwise the gallery keeps whatever it showed before.
								if (response.videos.size() > 0) {
									liveAdapter = new FancyCoverFlowLiveAdapter(
											getActivity());

									liveAdapter.getData().addAll(
											response.videos);
									fancyCoverFlow.setAdapter(liveAdapter);
									fancyCoverFlow.setSelection(0);
									liveAdapter.notifyDataSetChanged();
								}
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
		// The tag is what onDetach uses to cancel this request.
		req.setTag(this);
		mRequestQueue.add(req);
	}

}
