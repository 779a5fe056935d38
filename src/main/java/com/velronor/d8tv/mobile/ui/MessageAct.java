/*
 * Lists the logged-in user's messages in a pull-to-refresh list and reloads them from the server
 * on each onStart and each pull. A left swipe on a row opens its delete button through the
 * adapter's delete position, a right swipe closes it, and a tap copies the message code to the
 * clipboard. A delete removes the row locally at once and sends a request. If that request fails,
 * the whole list is reloaded so the rows match the server again. Both requests send the login
 * user's uid through the shared Volley queue, and nothing is sent when no user is logged in.
 */
package com.velronor.d8tv.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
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
import com.velronor.d8tv.mobile.bean.Message;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.MessageResult;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.MessageListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

public class MessageAct extends BaseAct implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	protected static final String TAG = "MessageAct";
	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	@ViewId(R.id.pull_list)
	private PullToRefreshListView pull_list;
	private ListView lvMessage;

	private MessageListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_favorite);
		initView();
		initData();
	}

	private void initView() {
		tvTitle.setText(R.string.title_msg);

		// Only pulling from the top is enabled, so a pull always means a full reload, with no
		// paging.
		pull_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_list.setOnRefreshListener(this);
		TextView pull_to_refresh_text = (TextView) pull_list
				.findViewById(R.id.pull_to_refresh_text);
		pull_to_refresh_text.setTextColor(Color.GRAY);

		lvMessage = pull_list.getRefreshableView();

		// The empty view is added to the list's parent and registered with setEmptyView, which
		// then switches it on and off. It starts out GONE.
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无消息");
		emptyView.setTextColor(Color.GRAY);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lvMessage.getParent()).addView(emptyView);
		lvMessage.setEmptyView(emptyView);

		mAdapter = new MessageListAdapter(this);
		mAdapter.setOnDelClickListener(new MessageListAdapter.OnDelClickListener() {

			@Override
			public void onDelClick(View v, int position) {
				// The delete position is reset before the row is removed, so the open button does
				// not carry over to the row that moves into the same index.
				mAdapter.setDelBtnPosition(-1);
				Message msg = mAdapter.getData().get(position);
				// The id is read before the row is removed. The request runs asynchronously, while
				// the local removal happens right away.
				delMessage(msg.id);
				mAdapter.getData().remove(position);
				mAdapter.notifyDataSetChanged();
			}
		});

		lvMessage.setAdapter(mAdapter);

		lvMessage.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvMessage.setFooterDividersEnabled(true);
		lvMessage.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_line)));
		lvMessage.setDividerHeight(1);
		lvMessage.setOnItemClickListener(this);
		// The listener returns false, so the ListView still handles scrolling and item clicks
		// after it.
		lvMessage.setOnTouchListener(new View.OnTouchListener() {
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
					// pointToPosition counts header rows and gives -1 when the point is not on a
					// row.
					int oldPosition = ((ListView) v).pointToPosition(
							(int) oldX, (int) oldY);
					int newPosition = ((ListView) v).pointToPosition(
							(int) newX, (int) newY);
					int headerCount = lvMessage.getHeaderViewsCount();
					// A gesture only counts when it starts and ends on the same row. Otherwise
					// nothing changes and notifyDataSetChanged is not called.
					if (oldPosition == newPosition) {
						// 向左划动
						if (newX - oldX < -20) {
							// The loop only matches when oldPosition minus the header count is a
							// valid data index, so swiping on a header or outside the rows sets
							// nothing.
							for (int n = 0; n < mAdapter.getData().size(); n++) {
								if (n == oldPosition - headerCount) {
									mAdapter.setDelBtnPosition(n);
								}
							}
						}
						// 向右划动
						else if (newX - oldX > 20) {
							mAdapter.setDelBtnPosition(-1);
						} else {
						    int index = oldPosition - lvMessage.getHeaderViewsCount();
						    // 点在列表项之外时不复制
						    if (index >= 0 && index < mAdapter.getData().size()) {
						        Message msg = mAdapter.getData().get(index);
						        copy(msg.code, MessageAct.this);
						        Toast.makeText(MessageAct.this, "已经复制到剪贴板", Toast.LENGTH_SHORT).show();
						    }
						}
						// This redraws the rows so the delete button appears or disappears for the
						// new position.
						mAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	private void initData() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading in onStart refreshes the list whenever the screen comes back into view, not
		// only on creation.
		loadMessageList();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	private void loadMessageList() {
		UserInfo ui = App.getInstance().getLoginUser();
		if (ui != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", ui.uid);

			GsonRequest<MessageResult> gReq = new GsonRequest<MessageResult>(
					Constant.URL_GET_MESSAGE_LIST, MessageResult.class, params,
					new Response.Listener<MessageResult>() {

						@Override
						public void onResponse(MessageResult response) {
							// The refresh indicator is stopped on both the success and the error
							// path.
							pull_list.onRefreshComplete();
							if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
								// New data can shift positions, so any open delete button is
								// closed before the rows are replaced.
								mAdapter.setDelBtnPosition(-1);

								// The adapter's list is replaced entirely with the server's
								// messages.
								mAdapter.getData().clear();
								mAdapter.getData().addAll(response.messages);
								mAdapter.notifyDataSetChanged();
							} else {
							    Toast.makeText(MessageAct.this, "获取消息列表失败", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						    pull_list.onRefreshComplete();
						    Toast.makeText(MessageAct.this, "获取收藏列表失败", Toast.LENGTH_SHORT).show();
						}
					});
			MyVolley.getRequestQueue().add(gReq);
		}
	}

	private void delMessage(String mid) {
		UserInfo ui = App.getInstance().getLoginUser();
		if (ui != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", ui.uid);
			params.put("mid", mid);

			GsonRequest<BaseResult> req = new GsonRequest<BaseResult>(
					Constant.URL_DEL_MESSAGE, BaseResult.class, params,
					new Response.Listener<BaseResult>() {

						@Override
						public void onResponse(BaseResult response) {
							if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
								Log.d(TAG, "删除消息成功");
							} else {
								Log.d(TAG, "删除消息失败");
								// 提示并重新读取服务端的消息
								Toast.makeText(MessageAct.this, "删除消息失败", Toast.LENGTH_SHORT).show();
								// The row was already removed locally, so reloading brings it back
								// when the server did not delete it.
								loadMessageList();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.toString());
							Toast.makeText(MessageAct.this, "删除消息失败", Toast.LENGTH_SHORT).show();
							loadMessageList();
						}
					});
			MyVolley.getRequestQueue().add(req);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMessageList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts header rows, so they are subtracted to get the data index.
		Message msg = mAdapter.getData().get(position - lvMessage.getHeaderViewsCount());
		copy(msg.code, this);
		Toast.makeText(this, "复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	/**
	 * This uses the android.text ClipboardManager and puts the content in as plain text.
	 */
	@SuppressLint("NewApi")
    public static void copy(String content, Context context) { 
	    // 得到剪贴板管理器 
	    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
	    cmb.setText(content); 
	}
}
