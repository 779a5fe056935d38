/*
 * Runs a video detail screen: a VideoView with an overlay of controls on top, and a three-tab
 * footer (intro, comments, episodes) below, all fed by Volley requests. onCreate calls initView
 * and then initData, and the pid and cid of the intent's MediaInfo decide which of loadVideoDetail
 * and loadEpisode start. A successful detail response fills the intro page and resolves the play
 * URL's redirect on a background thread. That thread posts MSG_PLAY to mHandler, which starts the
 * video only if its pid still equals currentPid. mHandler also drives a once-per-second progress
 * tick and the auto-hide of the controls, which the lifecycle, touch and seek-bar callbacks start
 * and stop. Comments are paged through pull-to-refresh, likes are checked against a local table,
 * and favorites need a logged-in uid.
 */
package com.velronor.d8tv.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.Comment;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.bean.db.CommentSupportHistory;
import com.velronor.d8tv.mobile.bean.db.PlayHistory;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.CommentResult;
import com.velronor.d8tv.mobile.bean.result.EpisodeResult;
import com.velronor.d8tv.mobile.bean.result.Page;
import com.velronor.d8tv.mobile.bean.result.VideoDetailResult;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.StringUtil;
import com.velronor.d8tv.mobile.comm.util.UIHelper;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.db.dao.CommentSupportHistoryDao;
import com.velronor.d8tv.mobile.db.dao.PlayHistoryDao;
import com.velronor.d8tv.mobile.ui.adapter.CommentAdapter;
import com.velronor.d8tv.mobile.ui.adapter.EpisodeAdapter;
import com.velronor.d8tv.mobile.ui.widget.KeyboardLayout;
import com.velronor.d8tv.mobile.ui.widget.PagerSlidingTabStrip;
import com.velronor.d8tv.mobile.ui.widget.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements every listener itself, so this object is passed as the listener everywhere and one
 * onClick switch on view id serves all buttons; the fields below are shared by UI callbacks,
 * Volley callbacks and the handler, which all run on the main thread apart from the redirect
 * lookup thread.
 */
public class DetailPlayAct extends Activity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener,
		ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	
	/**
	 * Intent key for a Serializable MediaInfo; it must be present because initData reads its pid
	 * and cid without a null check.
	 */
	public static final String EXTRA_MEDIA = "extra_media";
	/**
	 * Intent key for a boolean, default false; when true the favorite and share buttons are hidden
	 * and the footer pager shows only two tabs.
	 */
	public static final String EXTRA_IS_LIVE = "extra_is_live";
	
	private static final String TAG = "DetailPlayAct";
	
	@ViewId(R.id.btnPlayAndPause)
	private Button btnPlayAndPause;
	
	@ViewId(R.id.vvPlayer)
	private VideoView vvPlayer;
	
	@ViewId(R.id.tvDuration)
	private TextView tvDuration;
	
	@ViewId(R.id.sbPlayProgress)
	private SeekBar sbPlayProgress;
	
	@ViewId(R.id.btnFullScreen)
	private Button btnFullScreen;
	
	@ViewId(R.id.llControllerBox)
	private LinearLayout llControllerBox;
	
	@ViewId(R.id.llFooterBox)
	private LinearLayout llFooterBox;
	
	@ViewId(R.id.btnBack)
	private Button btnBack;
	
	@ViewId(R.id.pstsTabs)
	private PagerSlidingTabStrip pstsTabs;
	
	@ViewId(R.id.vpFooter)
	private ViewPager vpFooter;
	
	@ViewId(R.id.etContent)
	private EditText etContent;
	
	@ViewId(R.id.btnSend)
	private Button btnSend;
	
	@ViewId(R.id.btnFavorite)
	private Button btnFavorite;
	
	@ViewId(R.id.btnShare)
	private Button btnShare;
	
	@ViewId(R.id.flHeaderBox)
	private FrameLayout flHeaderBox;
	
	@ViewId(R.id.llRealCommentBox)
	private LinearLayout llRealCommentBox;
	
	@ViewId(R.id.klFrame)
	private KeyboardLayout klFrame;
	
	/**
	 * Height settings for flHeaderBox: the landscape one fills the parent in both directions, the
	 * portrait one is 240 dp converted to pixels; setLandscape and setProtrait swap them.
	 */
	private LinearLayout.LayoutParams fLayoutParamsLandscape;
	private LinearLayout.LayoutParams fLayoutParamsProtrait;
	
	private Dialog playErrorDialog;
	
	/**
	 * Used only at startup to choose what to load; currentMedia holds the detail the server
	 * returns.
	 */
	private MediaInfo extraMedia;
	
	private boolean extraIsLive;
	
	/**
	 * The three footer pages in tab order; the PagerAdapter adds and removes these same view
	 * instances instead of inflating new ones.
	 */
	private List<View> pages;
	
	private TextView tvTitle;
	private TextView tvDes;
	private TextView tvSource;
	private TextView tvTime;
	private TextView tvAuthor;
	
	private PagerAdapter pAdapter;
	
	/**
	 * Playback position in milliseconds, saved in onPause and sought to in onResume; reset to 0
	 * whenever MSG_PLAY starts a new path.
	 */
	private int lastPlayPosition = 0;
	
	private ListView lvComment;
	
	private ListView lvEpisode;
	
	/**
	 * Set at the start of loadVideoDetail, before any response arrives, so MSG_PLAY can drop URLs
	 * resolved for a video the user has already left.
	 */
	private String currentPid;
	
	/**
	 * Null until the first successful detail response; favorite and share clicks do nothing while
	 * it is null.
	 */
	private MediaInfo currentMedia;
	
	private RequestQueue mQueue;
	
	private CommentAdapter cAdapter;
	
	private EpisodeAdapter episodeAdapter;
	
	private EditText etContentH;
	private Button btnSendH;

	private CommentSupportHistoryDao cshDao;
	
	private LinearLayout llCommentBox;

	private TextView tvCommentCount;

	private PullToRefreshListView pull_list;
	
	/**
	 * Last comment page that loaded successfully; onPullUpToRefresh requests its pageNumber plus
	 * one.
	 */
	private Page<?> lastRequestSuccessPage;
	
	private PlayHistoryDao playHistoryDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail_play);
		// initView must run first: it reads EXTRA_IS_LIVE and creates the adapters and views that
		// initData's branches and the request callbacks use.
		initView();
		initData();
	}

	private void initData() {
		mQueue = MyVolley.getRequestQueue();
		cshDao = new CommentSupportHistoryDao(this);
		playHistoryDao = new PlayHistoryDao(this);
		
		extraMedia = (MediaInfo)getIntent().getSerializableExtra(EXTRA_MEDIA);
		// extraIsLive was already read in initView, so the live flag is known here.
		if(extraIsLive) {
			btnFavorite.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		}
		// Three cases: without a pid the episode list for cid loads and its first entry plays;
		// without a cid the detail for pid loads and then fetches episodes using the cid from the
		// response; with both, the two requests start together and nothing is auto-played from the
		// list.
		if(StringUtil.isEmpty(extraMedia.pid)) {
			//如果pid为空，则表示通过cid来读取选集列表
			loadEpisode(extraMedia.cid, true);
		}
		else if(StringUtil.isEmpty(extraMedia.cid)){
			//如果cid为空，则仅仅读取视频详情
			loadVideoDetail(extraMedia.pid , true);
		}
		else {
			//如果cid和pid都不为空,则加载视频详情和剧集列表
			loadVideoDetail(extraMedia.pid, false);
			loadEpisode(extraMedia.cid, false);
		}
	}

	@SuppressWarnings("deprecation") 
	private void initView() {
		Log.d(TAG, "initView");
		// Fills the @ViewId fields from the decor view, so they are null before this call.
		UIHelper.initInjectedView(this, getWindow().getDecorView());
		extraIsLive = getIntent().getBooleanExtra(EXTRA_IS_LIVE, false);
		
		fLayoutParamsProtrait = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIHelper.dip2px(DetailPlayAct.this, 240));
		fLayoutParamsLandscape = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		//注册监听器
		vvPlayer.setOnErrorListener(this);
		vvPlayer.setOnTouchListener(this);
		vvPlayer.setOnCompletionListener(this);
		sbPlayProgress.setOnSeekBarChangeListener(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// All three pages are inflated even for live media; with only two titles the pager never
		// asks for the third.
		View page1 = inflater.inflate(R.layout.page_detail_1, null);
		View page2 = inflater.inflate(R.layout.page_detail_2, null);
		View page3 = inflater.inflate(R.layout.page_detail_3, null);
		
		pages = new ArrayList<View>(3);
		pages.add(page1);
		pages.add(page2);
		pages.add(page3);
		
		tvTitle = (TextView)page1.findViewById(R.id.tvTitle);
		tvDes = (TextView)page1.findViewById(R.id.tvDes);
		tvSource = (TextView)page1.findViewById(R.id.tvSource);
		tvTime = (TextView)page1.findViewById(R.id.tvTime);
		tvAuthor = (TextView)page1.findViewById(R.id.tvAuthor);
		
		pull_list = (PullToRefreshListView) page2.findViewById(R.id.pull_list);
		// Starts with pull-down only; loadComment switches to BOTH once the server reports more
		// pages.
		pull_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_list.setOnRefreshListener(this);
		
		lvComment = pull_list.getRefreshableView();
		
		View commentHeader = inflater.inflate(R.layout.comment_head, null);
		tvCommentCount = (TextView) commentHeader.findViewById(R.id.tvCommentCount);
		// The header takes list position 0, so list positions here are one ahead of the adapter
		// data.
		lvComment.addHeaderView(commentHeader);
		lvComment.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//set adapter
		cAdapter = new CommentAdapter(this);
		lvComment.setAdapter(cAdapter);
		
		//初始化录入评论的控件
		etContentH = (EditText)page2.findViewById(R.id.etContentH);
		etContentH.setOnFocusChangeListener(this);
		etContent.setOnFocusChangeListener(this);
		btnSendH = (Button)page2.findViewById(R.id.btnSendH);
		btnSendH.setOnClickListener(this);
		
		llCommentBox = (LinearLayout)page2.findViewById(R.id.llCommentBox);

		lvEpisode = (ListView)page3.findViewById(R.id.lvEpisode);
		episodeAdapter = new EpisodeAdapter(this);
		lvEpisode.setAdapter(episodeAdapter);
		lvEpisode.setOnItemClickListener(this);
		
		// instantiateItem adds the stored page to the container and returns that view as the key,
		// isViewFromObject compares by identity, and destroyItem removes it again, so a page keeps
		// its contents when scrolled out.
		pAdapter = new PagerAdapter() {
			
			//直播不显示选集
			private String[] titles = extraIsLive ? new String[] {"简介", "评论"} : new String[] {"简介", "评论", "选集"};
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				// The page count follows the titles array, so live media exposes two pages and
				// getPageTitle indexes that same array.
				return titles.length;
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pages.get(position));
			}
		};
		vpFooter.setAdapter(pAdapter);
		vpFooter.setOnPageChangeListener(this);
		//设置pstsBar
		pstsTabs.setTextColorResource(R.color.gray);
		pstsTabs.setTabSelTextColor(getResources().getColor(R.color.theme_color));
		pstsTabs.setIndicatorColor(getResources().getColor(R.color.theme_color));
		pstsTabs.setDividerColor(getResources().getColor(R.color.transparent));//去除分割线
		pstsTabs.setTabPaddingLeftRight(0);
		pstsTabs.setTextSize(UIHelper.dip2px(this, 18));
		pstsTabs.setTabBackground(0);
		pstsTabs.setUnderlineColor(getResources().getColor(R.color.divider_line));
		pstsTabs.setTypeface(null, Typeface.NORMAL);
		pstsTabs.setViewPager(vpFooter);
	}

	@Override
	public void onClick(View v) {
		// The btnSupport case comes from clicks inside comment rows, which carry their Comment as
		// the view tag.
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnPlayAndPause:
			if(vvPlayer.isPlaying()) {
				vvPlayer.pause();
			}
			else {
				vvPlayer.start();
			}
			// isPlaying is read after the call, so the icon shows the state actually reached.
			btnPlayAndPause.setBackgroundResource(vvPlayer.isPlaying() ? R.drawable.btn_pause : R.drawable.btn_play);
			break;
		case R.id.btnFavorite:
			//添加/取消收藏
			if(currentMedia != null) {
				String uid = App.getInstance().getUid();
				// A null uid means no logged-in user: a toast is shown and LoginAct opens, and no
				// request is sent.
				if(uid != null) {
					// isStore, from the detail response or the last favorite call, decides whether
					// this click removes or adds the favorite.
					if(currentMedia.isStore == MediaInfo.STORE_YES) {
						//取消收藏
						delFavorite(currentPid,uid);
					}
					else {
						//添加收藏
						addFavorite(currentPid, uid);
					}
				}
				else {
					Toast.makeText(this, "请登录后再操作", Toast.LENGTH_SHORT).show();
					//未登录跳转到登录页面
					startActivity(new Intent(DetailPlayAct.this,LoginAct.class));
				}
			}
			break;
		case R.id.btnShare:
			//openShareDialog
			openShareDialog();
			break;
		case R.id.btnFullScreen:
			// Goes by the orientation this activity requested, not the physical one, so any
			// requested value other than landscape leads to setLandscape.
			boolean isLand = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			if(isLand) {
				setProtrait();
			}
			else {
				setLandscape();
			}
			break;
		case R.id.btnSupport:
			Comment cm = (Comment)v.getTag();
			if(cm != null) {
				//为评论点赞统计
				supportComment(cm);
			}
			break;
		case R.id.btnSendH:
			String content = etContentH.getText().toString();
			// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
			if("".equals(content.trim())) {
				Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
			}
			else {
				// 去除焦点，并关闭软键盘
				etContentH.clearFocus();
				closeInputWindow(this);
				UIHelper.closeInputWindow(DetailPlayAct.this, etContentH);
				// Posts against currentPid, the video selected now.
				addComment(currentPid, content);
			}
			break;
		}
	}

	/**
	 * 打开分享页面
	 */
	private void openShareDialog() {
		if(currentMedia != null) {
			// Shares the title and the url of the current detail, plus the app's download link
			// from resources.
			ShareDialog dialog = new ShareDialog(this, R.style.ShareDialog);
			dialog.setShareText(currentMedia.title);
			dialog.setShareUrl(currentMedia.url);
			dialog.setAppDownloadUrl(getString(R.string.app_share_url));
			dialog.show();
		}
	}

	/**
	 * 切换到横屏
	 */
	private void setLandscape() {
		//底部控件不显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// With the footer gone, flHeaderBox can fill the screen once it gets the MATCH_PARENT
		// params below.
		llFooterBox.setVisibility(View.GONE);
		//设置视频画面高度
		flHeaderBox.setLayoutParams(fLayoutParamsLandscape);
		vvPlayer.invalidate();
		btnFullScreen.setBackgroundResource(R.drawable.selector_btn_cancel_full_screen_bg);
	}

	/**
	 * 切换到竖屏
	 */
	private void setProtrait() {
		//切换成竖屏之后底部控件恢复显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		llFooterBox.setVisibility(View.VISIBLE);
		//设置视频画面高度
		flHeaderBox.setLayoutParams(fLayoutParamsProtrait);
		vvPlayer.invalidate();
		btnFullScreen.setBackgroundResource(R.drawable.selector_btn_full_screen_bg);
	}
	
	/**
	 * 显示控制前控制面板
	 */
	private void showController() {
		// Removing the pending hide first restarts the 5-second countdown on each call: a tap at 3
		// s keeps the controls visible until 8 s.
		mHandler.removeMessages(MSG_HIDE_CONTROLLER);
		isControllerShowing = true;
		btnBack.setVisibility(View.VISIBLE);
		llControllerBox.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 5000);
	}
	
	/**
	 * 隐藏控制面板
	 */
	private void hideController() {
		// Leaves any queued MSG_HIDE_CONTROLLER in place; when it fires later it just repeats
		// this.
		isControllerShowing = false;
		btnBack.setVisibility(View.GONE);
		llControllerBox.setVisibility(View.GONE);
	}
	
	/**
	 * Message codes for mHandler: a self-rescheduling progress tick, the delayed hiding of the
	 * controls, and the start of a resolved play URL.
	 */
	private static final int MSG_UPDATE_DURATION = 21;
	
	private static final int MSG_HIDE_CONTROLLER = 22;
	
	private static final int MSG_PLAY = 33;
	
	private boolean isControllerShowing = false;
	
	/**
	 * True while the user drags the seek bar; it stops the tick from moving the thumb and lets
	 * onProgressChanged seek.
	 */
	private boolean isSbChanging = false;
	
	private boolean isFullScreen = false;
	
	/**
	 * After a new path starts, the first tick that sees both duration and position above zero
	 * stores that position into iv and clears this flag, so it is captured once per video.
	 */
	private boolean isNeedGetIV = true;
	
	private int iv = 0;
	
	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
			case MSG_UPDATE_DURATION:
				// Clearing any queued tick before scheduling the next keeps a single tick loop
				// pending, even if onResume schedules one while a loop is already running.
				removeMessages(MSG_UPDATE_DURATION);
				int countTime = vvPlayer.getDuration();
				int currentTime = vvPlayer.getCurrentPosition();
				if(isNeedGetIV && countTime > 0 && currentTime > 0) {
					isNeedGetIV = false;
					iv = currentTime;
				}
				// The bar's max is the duration in milliseconds, so bar progress and seekTo share
				// one unit.
				sbPlayProgress.setMax(countTime);
				if(!isSbChanging) {
					sbPlayProgress.setProgress(currentTime);
				}
				//更新播放时间
				tvDuration.setText(new StringBuilder().append(getFormatTime(currentTime)).append("/").append(getFormatTime(countTime)).toString());
				btnPlayAndPause.setBackgroundResource(vvPlayer.isPlaying() ? R.drawable.btn_pause : R.drawable.btn_play);
				// Reschedules itself every second; onPause and onCompletion end the loop by
				// removing this message.
				sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);
				break;
			case MSG_HIDE_CONTROLLER:
				hideController();
				break;
			case MSG_PLAY:
				// obj is the two-element array of video id and resolved URL built by
				// loadVideoDetail's background thread.
				String[] play = (String[]) msg.obj;
				// If another episode was chosen while the redirect was being resolved, currentPid
				// has changed and this URL is dropped.
				if(!play[0].equals(currentPid)) {
					//已换成其他视频,不再播放这个地址
					break;
				}
				// A new path resets the saved position and the iv capture, so progress starts from
				// zero.
				playUrl = play[1];
				vvPlayer.setVideoPath(playUrl);
				isNeedGetIV = true;
				iv = 0;
				lastPlayPosition = 0;
				vvPlayer.seekTo(lastPlayPosition);
				vvPlayer.start();
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("DefaultLocale")
	public static String getFormatTime(long time) {
		time = time / 1000;
		long hour = time / 3600;
		long minute = (time / 60) % 60;
		long second = time % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes from the position saved in onPause; on the first resume this is 0.
		vvPlayer.seekTo(lastPlayPosition);
		vvPlayer.start();
		showController();
		// The first tick waits 2 seconds, and the handler repeats it every second after that.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read after pausing, so the saved value matches where playback stopped.
		vvPlayer.pause();
		mHandler.removeMessages(MSG_UPDATE_DURATION);
		lastPlayPosition = vvPlayer.getCurrentPosition();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		switch (v.getId()) {
		case R.id.vvPlayer:
			// Only ACTION_DOWN toggles the controls and consumes the event; other actions return
			// false.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if(isControllerShowing) {
					hideController();
				}
				else {
					showController();
				}
				result = true;
			}
			break;
		}
		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Seeks only during a drag, so progress set by the tick never triggers a seek; each move
		// in a drag seeks and restarts playback.
		if(isSbChanging) {
			vvPlayer.seekTo(progress);
			vvPlayer.start();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cancels the auto-hide so the controls stay up during the drag; onStopTrackingTouch
		// schedules it again for 5 seconds later.
		mHandler.removeMessages(MSG_HIDE_CONTROLLER);
		isSbChanging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 5000);
		isSbChanging = false;
	}
	
	/**
	 * Set to null at the start of each detail load, to the raw first URL when the detail arrives,
	 * and to the resolved URL when MSG_PLAY runs.
	 */
	private String playUrl;
	
	/**
	 * Makes pid the current video, highlights it in the episode list, loads its first comment
	 * page, then requests its detail; needLoadEpisodeList lets the success callback load episodes
	 * for the cid the server returns.
	 */
	private void loadVideoDetail(final String pid,final  boolean needLoadEpisodeList) {
		playUrl = null;
		currentPid = pid;
		episodeAdapter.setPlayingPid(pid);
		episodeAdapter.notifyDataSetChanged();
		//加载评论列表
		loadComment(pid, 1);
		Response.Listener<VideoDetailResult> successListener = new Response.Listener<VideoDetailResult>() {
			@Override
			public void onResponse(VideoDetailResult response) {
				if(response == null) 
					return ;
				// A null response or a failure code leaves the screen unchanged with no message;
				// only Volley errors reach the error toast.
				if(response.result == BaseResult.RESULT_SUCCESS && response.video != null) {
					//如果详情加载成功
					currentMedia = response.video;
					//如果需要加载剧集列表则进行加载
					if(needLoadEpisodeList) {
						// Passes false so this episode load does not start another detail load for
						// the first entry.
						loadEpisode(currentMedia.cid, false);
					}
					if(extraIsLive == false) {
						btnFavorite.setBackgroundResource(currentMedia.isStore == MediaInfo.STORE_YES ? R.drawable.selector_btn_favorited_bg : R.drawable.selector_btn_favorite_bg);
					}
					tvTitle.setText(response.video.title);
					tvSource.setText(String.format(getString(R.string.labVideoSource), response.video.source));
					tvDes.setText(response.video.des);
					tvTime.setText(String.format(getString(R.string.labVideoTime), response.video.time, response.video.time));
					tvAuthor.setText(String.format(getString(R.string.labVideoAuthor), response.video.author, response.video.author));
					
					//当具备可播放参数的时候，开始获取真实的播放路径
					if(response.video.playUrl !=null && response.video.playUrl.length > 0) {
						if(!StringUtil.isEmpty(response.video.playUrl[0])) {
							playUrl = response.video.playUrl[0];
							// The network lookup runs off the main thread, and its result returns
							// through mHandler.
							new Thread(){
								public void run() {
									//只用本视频的地址,换集时playUrl会被改写
									String path = response.video.playUrl[0];
									try {
										URL url = new URL(path);
										//截取重定向地址
										HttpURLConnection conn = (HttpURLConnection) url.openConnection();
										conn.setConnectTimeout(3000);
										conn.setReadTimeout(3000);
										// With redirects not followed, the first response's
										// Location header can be read; if it is missing or the
										// connection fails, the original URL is played.
										conn.setInstanceFollowRedirects(false);
										conn.connect();
										String redirect = conn.getHeaderField("Location");
										Log.d("test","redirect=" + redirect);
										if(!StringUtil.isEmpty(redirect)) {
											path = redirect;
										}
										conn.disconnect();
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									//发送播放消息,带上视频id与播放地址
									Message msg = new Message();
									msg.what = MSG_PLAY;
									// The pid captured at call time travels with the URL, so the
									// handler can tell whether this video is still current.
									msg.obj = new String[] {pid, path};
									mHandler.sendMessage(msg);
								};
							}.start();
						}
						//保存浏览记录
						PlayHistory ph = new PlayHistory();
						ph.pid = response.video.pid;
						ph.playTime = System.currentTimeMillis();
						ph.title = response.video.title;
						//保存记录
						playHistoryDao.delete(" pid = ?", new String[] {ph.pid});
						playHistoryDao.insert(ph);
					}
					
				}
				
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(DetailPlayAct.this, "视频加载失败", Toast.LENGTH_SHORT).show();
			}
		};
		// Anonymous HashMap subclass filled by an initializer block; uid is added afterwards only
		// when a user is logged in.
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("pid", pid);
			}
		};
		//如果登录了,携带用户id信息
		UserInfo ui = App.getInstance().getLoginUser();
		if(ui != null) {
			params.put("uid", ui.uid);
		}
		GsonRequest<VideoDetailResult> req = new GsonRequest<VideoDetailResult>(Constant.URL_VIDEO_DETAIL, VideoDetailResult.class, params, successListener, errorListener);
		mQueue.add(req);
	}
	
	/**
	 * 加载剧集列表
	 * @param cid
	 * @param autoPlayFirstEpisode
	 */
	private void loadEpisode(final String cid, final boolean autoPlayFirstEpisode) {
		// Appends the returned videos to the adapter's list; with autoPlayFirstEpisode set, the
		// first entry's detail is loaded, which makes it current and starts its playback.
		Response.Listener<EpisodeResult> successListener = new Response.Listener<EpisodeResult>() {
			
			@Override
			public void onResponse(EpisodeResult response) {
				if(response != null && response.result == BaseResult.RESULT_SUCCESS) {
					//如果加载剧集列表成功
					episodeAdapter.getData().addAll(response.videos);
					episodeAdapter.notifyDataSetChanged();
					//由于是剧集列表，需要判断是否需要自动播放第一集
					if(autoPlayFirstEpisode && response.videos.size() > 0) {
						loadVideoDetail(response.videos.get(0).pid, false);
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = null;
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				// A null cid is left out of the request rather than sent as a value.
				if(cid != null) {
					put("cid", cid);
				}
			}
		};
		GsonRequest<EpisodeResult> req = new GsonRequest<EpisodeResult>(Constant.URL_CATEGORY_EPISODE, EpisodeResult.class, params, successListener, errorListener);
		//清空数据源
		episodeAdapter.getData().clear();
		episodeAdapter.notifyDataSetChanged();
		mQueue.add(req);
	}
	
	/**
	 * 加载评论列表
	 * @param pid
	 * @param pageNum
	 */
	private void loadComment(final String pid, final int pageNum) {
		// Page 1 replaces the list and any other page appends to it; the count header and the pull
		// mode follow the latest successful page.
		Response.Listener<CommentResult> successListener = new Response.Listener<CommentResult>() {
			@Override
			public void onResponse(CommentResult response) {

				// The refresh spinner stops before any check, so a null or failed response still
				// releases the pull gesture.
				pull_list.onRefreshComplete();
				if(response == null) {
					return;
				}
				
				if(response.result == BaseResult.RESULT_SUCCESS && response.comments != null) {
					//记录最近一次加载成功的分页
					lastRequestSuccessPage = response.comments;
					tvCommentCount.setText(String.format(getString(R.string.labCommentCount), response.comments.totalRow));
					if(pageNum == 1) {
						//清空数据源
						cAdapter.getData().clear();
					}
					cAdapter.getData().addAll(response.comments.list);
					cAdapter.notifyDataSetChanged();
					
					// Pull-up is allowed only while pages remain: page 2 of 5 gives BOTH, and page
					// 5 of 5 goes back to pull-down only.
					pull_list.setMode(response.comments.pageNumber < response.comments.totalPage ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pull_list.onRefreshComplete();
			}
		};
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("pid", pid);
				put("page", String.valueOf(pageNum));
				// Three comments per page.
				put("count", String.valueOf(3));
			}
		};
		GsonRequest<CommentResult> req = new GsonRequest<CommentResult>(Constant.URL_COMMENT_PAGE, CommentResult.class, params, successListener, errorListener);
		mQueue.add(req);
	}
	
	/**
	 * 添加评论
	 * @param pid
	 * @param content
	 */
	private void addComment(final String pid, final String content) {
		Response.Listener<BaseResult> successListener = new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult response) {
				
				// Re-enabled in both callbacks, so the user can retry after a failed post.
				btnSendH.setEnabled(true);
				
				if(response != null && response.result == BaseResult.RESULT_SUCCESS) {
					Toast.makeText(DetailPlayAct.this, "评论成功", Toast.LENGTH_SHORT).show();
					//清空编辑框
					etContentH.setText(null);
					//重新加载评论列表
					loadComment(currentPid, 1);
				}
				else {
					Toast.makeText(DetailPlayAct.this, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				btnSendH.setEnabled(true);
				
				Toast.makeText(DetailPlayAct.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		};
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("pid", pid);
				put("des", content);
			}
		};
		
		// Logged-in users post under their nickname, everyone else under a fixed default name.
		UserInfo ui = App.getInstance().getLoginUser();
		if(ui != null) {
			params.put("nickname", ui.nickName);
		}
		else {
			params.put("nickname", "D8TV用户");
		}
		
		GsonRequest<BaseResult> req = new GsonRequest<BaseResult>(Constant.URL_ADD_COMMENT, BaseResult.class, params, successListener, errorListener);
		
		//失效按钮
		btnSendH.setEnabled(false);
		
		mQueue.add(req);
	}
	
	/**
	 * 为评论点赞
	 * @param cm
	 */
	private void supportComment(final Comment cm) {
		// Marks the row as liked before the local check and the server reply; both failure paths
		// set it back to false, while a repeat tap leaves it true.
		cm.isSupported = true;
		cAdapter.notifyDataSetChanged();
		// A comment id already in the local history table means a like was recorded before, and no
		// request is sent.
		if(cshDao.isExist("select * from t_comment_s_h where  commentId = ? ", new String[] {cm.id})) {
			Toast.makeText(DetailPlayAct.this, "您已赞过,请勿重复操作", Toast.LENGTH_SHORT).show();
		}
		else {
			Response.Listener<BaseResult> successListener = new Response.Listener<BaseResult>() {
				@Override
				public void onResponse(BaseResult response) {
					if(response != null && response.result == BaseResult.RESULT_SUCCESS) {
						Toast.makeText(DetailPlayAct.this, "赞成功", Toast.LENGTH_SHORT).show();
						// The count is raised locally rather than reloaded from the server.
						cm.count = cm.count + 1;
						cm.isSupported = true;
						cAdapter.notifyDataSetChanged();
						
						//保存点赞记录
						CommentSupportHistory csh = new CommentSupportHistory();
						csh.commentId = cm.id;
						// Storing the id makes the check above refuse later likes of this comment.
						cshDao.insert(csh, false);
					}
					else {
						cm.isSupported = false;
						cAdapter.notifyDataSetChanged();
						Toast.makeText(DetailPlayAct.this, "赞失败", Toast.LENGTH_SHORT).show();
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					cm.isSupported = false;
					cAdapter.notifyDataSetChanged();
					Toast.makeText(DetailPlayAct.this, "赞失败", Toast.LENGTH_SHORT).show();
				}
			};
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("mid", cm.id);
				}
			};
			GsonRequest<BaseResult> req = new GsonRequest<BaseResult>(Constant.URL_SUPPORT_COMMENT, BaseResult.class, params, successListener, errorListener);
			mQueue.add(req);
		}
		
	}
	
	
	
	/**
	 * 添加收藏
	 * @param pid
	 * @param uid
	 */
	private void addFavorite(final String pid, final String uid) {
		// Success sets isStore to STORE_YES and swaps the icon, so the next favorite click sends a
		// removal instead.
		Response.Listener<BaseResult> successListener = new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult response) {
				if(response != null && response.result == BaseResult.RESULT_SUCCESS) {
					Toast.makeText(DetailPlayAct.this, "添加收藏成功", Toast.LENGTH_SHORT).show();
					currentMedia.isStore = MediaInfo.STORE_YES;
					btnFavorite.setBackgroundResource(R.drawable.selector_btn_favorited_bg);
				}
				else {
					Toast.makeText(DetailPlayAct.this, "添加收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(DetailPlayAct.this, "添加收藏失败", Toast.LENGTH_SHORT).show();
			}
		};
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("pid", pid);
				put("uid", uid);
			}
		};
		GsonRequest<BaseResult> req = new GsonRequest<BaseResult>(Constant.URL_ADD_FAVORITE, BaseResult.class, params, successListener, errorListener);
		mQueue.add(req);
	}
	
	/**
	 * 取消收藏
	 * @param pid
	 * @param uid
	 */
	private void delFavorite(final String pid, final String uid) {
		// Mirror of addFavorite: success sets STORE_NO and restores the plain icon, so the next
		// click adds again.
		Response.Listener<BaseResult> successListener = new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult response) {
				if(response != null && response.result == BaseResult.RESULT_SUCCESS) {
					Toast.makeText(DetailPlayAct.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					currentMedia.isStore = MediaInfo.STORE_NO;
					btnFavorite.setBackgroundResource(R.drawable.selector_btn_favorite_bg);
				}
				else {
					Toast.makeText(DetailPlayAct.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(DetailPlayAct.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
			}
		};
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("pid", pid);
				put("uid", uid);
			}
		};
		GsonRequest<BaseResult> req = new GsonRequest<BaseResult>(Constant.URL_DEL_FAVORITE, BaseResult.class, params, successListener, errorListener);
		mQueue.add(req);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// lvEpisode has no header view, so the click position indexes the adapter data directly.
		MediaInfo mi = episodeAdapter.getData().get(position);
		// A click on the episode that is already playing does nothing.
		if(!mi.pid.equals(episodeAdapter.getPlayingPid())) {
			//停止播放，清楚播放缓存
			vvPlayer.stopPlayback();
			//播放其他剧集
			loadVideoDetail(mi.pid, false);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs; the orientation layout changes are made in setLandscape and setProtrait, not
		// here.
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()) {
		
		}
	}
	
	/**
	 * 强制打开输入法
	 */
    private void openInputwindow() {
    	// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
    	InputMethodManager imm = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);     
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   
    }
    
    /**
     * 强制关闭输入法
     * @param context
     */
    private void closeInputWindow(Context context) {
    	WindowManager.LayoutParams params = getWindow().getAttributes();
        // Acts only when the window's mode is SOFT_INPUT_STATE_VISIBLE; it then sets HIDDEN on the
        // window and on the local attributes object.
        if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
          params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }
    }

	/**
	 * Any pager movement takes focus away from the comment field on the comments page.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 去除输入焦点
		etContentH.clearFocus();
	}

	@Override
	public void onPageSelected(int arg0) {
		etContentH.clearFocus();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Reloads page 1, which replaces the list.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		loadComment(currentPid, 1);
	}

	/**
	 * Asks for one page past the last successful one, e.g. page 2 after page 1 loaded; if nothing
	 * has loaded yet, page 1.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉自动加载下一页数据
		int pageNum = 1;
		if(lastRequestSuccessPage != null) {
			pageNum = lastRequestSuccessPage.pageNumber + 1;
		}
		loadComment(currentPid, pageNum);
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("test","what="+what+",extra="+extra);
		Toast.makeText(this, "视频无法播放", Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Ends the progress tick loop; the next onResume schedules it again.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		//停止播放后，取消定时器消息
		mHandler.removeMessages(MSG_UPDATE_DURATION);
	}
}
