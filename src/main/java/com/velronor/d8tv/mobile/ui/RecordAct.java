/*
 * Shows the locally stored play history as a list, newest first, reading a page of 20 rows from
 * PlayHistoryDao each time the screen starts. Pulling from the end of the list loads the next
 * page, and it is enabled only while rows remain beyond the current page. Swiping a row shows or
 * hides its delete button, and clicking that button removes the row from the database and from the
 * adapter. A tap opens DetailPlayAct with a MediaInfo that carries only the record's pid.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.db.PlayHistory;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.db.dao.PlayHistoryDao;
import com.velronor.d8tv.mobile.ui.adapter.RecordListAdapter;
import com.velronor.d8tv.mobile.ui.adapter.RecordListAdapter.OnDelClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class RecordAct extends BaseAct implements OnRefreshListener2<ListView>, OnItemClickListener {

	private PlayHistoryDao playHistoryDao;
	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	@ViewId(R.id.pull_list)
	private PullToRefreshListView pull_list;
	private ListView lvRecord;
	private RecordListAdapter rAdapter;
	/**
	 * Page index last passed to loadRecordList; both pull callbacks add one to it to ask for the
	 * next page.
	 */
	private int curPageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_record);
		initView();
		initData();
	}

	private void initView() {
		tvTitle.setText(R.string.title_record);
		// Pulling stays off until loadRecordList learns whether there are more rows than the first
		// page holds.
		pull_list.setMode(Mode.DISABLED);
		pull_list.setOnRefreshListener(this);
		TextView tv = (TextView) pull_list.findViewById(R.id.pull_to_refresh_text);
		tv.setTextColor(Color.GRAY);
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无记录");
		emptyView.setTextColor(Color.GRAY);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		lvRecord = pull_list.getRefreshableView();
		((ViewGroup) lvRecord.getParent()).addView(emptyView);
		lvRecord.setEmptyView(emptyView);

		rAdapter = new RecordListAdapter(this);
		rAdapter.setOnDelClickListener(new OnDelClickListener() {
			@Override
			public void onDelClick(View v, int position) {
				// The delete button index is cleared first, so no row keeps showing its button
				// once the rows below shift up by one.
				rAdapter.setDelBtnPosition(-1);
				PlayHistory pHistory = rAdapter.getData().get(position);
				// The row is deleted from the database by its id before it is dropped from the
				// adapter, keeping the two in step; position is an adapter index, so header views
				// are already excluded.
				delRecord(pHistory.id);
				rAdapter.getData().remove(position);
				rAdapter.notifyDataSetChanged();
			}
		});
		lvRecord.setAdapter(rAdapter);
		lvRecord.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvRecord.setDividerHeight(0);
		lvRecord.setOnItemClickListener(this);
		// swiping left on an item shows its delete button, swiping right hides it, a tap opens it
		lvRecord.setOnTouchListener(new OnTouchListener() {
			float oldX = 0, oldY = 0;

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
					// The press point and the release point are both mapped to list positions, and
					// a gesture counts only if it starts and ends on the same row.
					int oldPosition = ((ListView) v).pointToPosition((int) oldX, (int) oldY);
					int newPosition = ((ListView) v).pointToPosition((int) newX, (int) newY);
					Log.d("test", oldPosition + "," + newPosition);
					int headerCount = lvRecord.getHeaderViewsCount();
					if (oldPosition == newPosition) {
						// Horizontal travel decides the gesture. Down at x=200 and up at x=150
						// gives -50, a left swipe, which shows that row's delete button. A travel
						// of +50 hides the button, and anything within 20 pixels either way is a
						// tap. The loop sets the index only when the row, less header views, is a
						// valid data index.
						if (newX - oldX < -20) {
							for (int n = 0; n < rAdapter.getData().size(); n++) {
								if (n == oldPosition - headerCount) {
									rAdapter.setDelBtnPosition(n);
								}
							}
						} else if (newX - oldX > 20) {
							rAdapter.setDelBtnPosition(-1);
						} else {
							// Subtracting the header views turns the position into an adapter
							// index; the bounds check skips taps on headers or on empty space,
							// where pointToPosition returns INVALID_POSITION and the index goes
							// negative.
							int index = newPosition - lvRecord.getHeaderViewsCount();
							if (index >= 0 && index < rAdapter.getData().size()) {
								PlayHistory ph = rAdapter.getData().get(index);
								MediaInfo mi = new MediaInfo();
								mi.pid = ph.pid;
								Intent it = new Intent(RecordAct.this, DetailPlayAct.class);
								it.putExtra("extra_media", mi);
								startActivity(it);
							}
						}
						rAdapter.notifyDataSetChanged();
					}
					break;
				}
				// Returning false leaves the event to the ListView, so its scrolling and its own
				// click handling still run.
				return false;
			}
		});
	}

	private void initData() {
		playHistoryDao = new PlayHistoryDao(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here goes back to the first page each time the screen becomes visible, so
		// records added meanwhile appear.
		loadRecordList(0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	private void loadRecordList(int pageNum) {
		int pageSize = 20;
		int count = playHistoryDao.queryCount(null, null);
		Log.d("test", "count=" + count);
		// The last argument is built as offset,count: for page 2 with 20 rows per page it reads "
		// 40,20 ", which skips 40 rows and asks for up to 20, newest playTime first.
		List<PlayHistory> playHistory = playHistoryDao.queryList(null, null, null, null, null, " playTime desc ", " "
				+ (pageSize * pageNum) + "," + pageSize + " ");
		// The adapter's list is replaced with just this page, not appended to.
		rAdapter.getData().clear();
		rAdapter.getData().addAll(playHistory);
		rAdapter.notifyDataSetChanged();
		curPageNum = pageNum;
		// Rows remain only if this page plus all earlier pages fall short of the total. With
		// count=45, page 1 ends at 20+20=40 < 45, so pulling from the end stays on. Page 2 then
		// returns 5, which reaches 45, so pulling is turned off.
		if (playHistory.size() + (pageSize * pageNum) >= count) {
			pull_list.setMode(Mode.DISABLED);
		} else {
			pull_list.setMode(Mode.PULL_FROM_END);
		}
	}

	private void delRecord(int id) {
		playHistoryDao.delete(id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PlayHistory pHistory = rAdapter.getData().get(position - lvRecord.getHeaderViewsCount());
		MediaInfo mi = new MediaInfo();
		mi.pid = pHistory.pid;
		Intent it = new Intent(RecordAct.this, DetailPlayAct.class);
		it.putExtra("extra_media", mi);
		startActivity(it);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadRecordList(curPageNum + 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉加载下一页
		loadRecordList(curPageNum + 1);
		// The page loads synchronously above, so the pull animation can be ended right away.
		pull_list.onRefreshComplete();
	}
}
