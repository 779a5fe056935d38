/*
 * Shows one recommended game, identified by the EXTRA_GID string extra, and lets the user fetch
 * its installer. onCreate lays out the screen, configures the screenshot cover flow, registers a
 * download-complete receiver and sends a Volley request. That request's success handler fills the
 * texts, icon and screenshots and stores the game for the download button, which hands game.url to
 * whatever app handles ACTION_VIEW. A DownloadManager path sits alongside: addDownload enqueues a
 * URL and records its id in downloadId, and the receiver later queries that id and opens the
 * package installer once the file is complete.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.RecommendGame;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.RecommendGameDetailResult;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.FancyCoverFlowGameImgAdapter;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlow;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏详情页
 */
public class GameDetailAct extends BaseAct {
	protected static final String TAG = "GameDetailAct";
	public static final String EXTRA_GID = "extra_gid";
	@ViewId(R.id.tvTitle)
	private TextView tvTitle;
	@ViewId(R.id.nivGameIcon)
	private NetImageView nivGameIcon;
	@ViewId(R.id.tvName)
	private TextView tvName;
	@ViewId(R.id.tvVersion)
	private TextView tvVersion;
	@ViewId(R.id.tvSize)
	private TextView tvSize;
	@ViewId(R.id.fgImages)
	private FancyCoverFlow fgImages;
	@ViewId(R.id.btnDownload)
	private Button btnDownload;
	@ViewId(R.id.tvDes)
	private TextView tvDes;
	@ViewId(R.id.llBox)
	private LinearLayout llBox;

	/**
	 * Looked up in initData; used by both addDownload and queryDownloadStatus.
	 */
	private DownloadManager downloadManager;
	/**
	 * Id returned by the last enqueue in addDownload and 0 until then; queryDownloadStatus filters
	 * on this value rather than on the id carried by the broadcast.
	 */
	private long downloadId;

	/**
	 * Null until a successful detail response arrives, which is why a download click before then
	 * does nothing.
	 */
	private RecommendGame game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rmd_game_detail);
		initView();
		initData();
	}

	private void initView() {
		tvTitle.setText(R.string.title_game_recommend);
		// 画廊
		fgImages.setGravity(Gravity.CENTER_VERTICAL);
		// Alpha and saturation at 1.0 leave the side screenshots unfaded, so only the 0.8 scale
		// sets them apart from the centred one, with no spacing and no rotation.
		fgImages.setUnselectedAlpha(1.0f);
		fgImages.setUnselectedSaturation(1.0f);
		fgImages.setUnselectedScale(0.8f);
		fgImages.setSpacing(0);
		fgImages.setMaxRotation(0);
		fgImages.setScaleDownGravity(0.5f);
		fgImages.setActionDistance(Integer.MAX_VALUE);
		// Placeholder that stands in for the gallery when the adapter set in loadGameDetail has no
		// images; it starts GONE and is attached to the gallery's parent so it lays out beside it.
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无截图");
		emptyView.setTextColor(Color.GRAY);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) fgImages.getParent()).addView(emptyView);
		fgImages.setEmptyView(emptyView);
	}

	private void initData() {
		// 注册downloadManager
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// The receiver field is initialised when the activity object is built, before onCreate
		// runs, so it already exists here; this registration is paired with the unregister in
		// onDestroy.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// 加载数据
		String gid = getIntent().getStringExtra(EXTRA_GID);
		// The extra is passed through as given, so a missing extra puts null in as the gid
		// parameter.
		loadGameDetail(gid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every onCreate registers the receiver, so every destroy must drop it or Android reports
		// a leaked receiver.
		unregisterReceiver(receiver);
	}

	/**
	 * 加载游戏详情
	 * 
	 * @param gid
	 */
	private void loadGameDetail(String gid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", gid);
		GsonRequest<RecommendGameDetailResult> req = new GsonRequest<RecommendGameDetailResult>(Constant.URL_RECOMMEND_GAME_DETAIL, RecommendGameDetailResult.class, params, new Response.Listener<RecommendGameDetailResult>() {

			@Override
			public void onResponse(RecommendGameDetailResult response) {
				// Anything other than a non-null success result is ignored, leaving the fields
				// empty and llBox untouched; network errors only reach the log below.
				if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
					game = response.game;
					tvName.setText(game.title);
					tvVersion.setText(String.format(getString(R.string.labVersion), game.version));
					tvSize.setText(String.format(getString(R.string.labSize), game.size));
					tvDes.setText(game.des);
					nivGameIcon.setErrorImageResId(R.drawable.img_horizontal_default);
					nivGameIcon.setImageUrl(game.logo, MyVolley.getImageLoader());
					// A fresh adapter is built for each response; when game.images is null it
					// stays empty and the gallery falls back to the empty view from initView.
					FancyCoverFlowGameImgAdapter adapter = new FancyCoverFlowGameImgAdapter(GameDetailAct.this);
					if (game.images != null) {
						adapter.getData().addAll(Arrays.asList(game.images));
					}
					fgImages.setAdapter(adapter);
					// The content box is made visible only here, after every field has been
					// filled.
					llBox.setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.toString());
			}
		});
		MyVolley.getRequestQueue().add(req);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnDownload:
			if (game != null) {
				try {
					// Any failure to start the viewer, for instance no installed app able to open
					// the URL, is caught below and reported with a toast.
					Intent it = new Intent();
					it.setAction(Intent.ACTION_VIEW);
					it.setData(Uri.parse(game.url));
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					Toast.makeText(this, "打开下载失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires for every completed download on the device, not only this screen's; the
			// extra's id is only logged, and is 0 when absent.
			Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
			// 下载完成后查询下载状态
			queryDownloadStatus();
		}

	};

	private void addDownload(String linkedUri, String title) {
		// 尝试解决http连接gb2312编码问题
		Uri resource = Uri.parse(encodeGB(linkedUri));
		DownloadManager.Request request = new DownloadManager.Request(resource);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		// Downloads may use Wi-Fi or mobile data, but not while roaming.
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(linkedUri));
		/* 他是用来请求的媒体类型（MIME） */
		request.setMimeType(mimeString);
		request.setShowRunningNotification(true);
		// 下载完成以后会在download界面展示该app的icon，以及安装等链接
		request.setVisibleInDownloadsUi(true);
		/* 设置标题 */
		request.setTitle(title);
		/* 将下载请求放入队列 */
		// downloadManager是全局唯一的，用enqueue添加可以同时下载多个文件
		downloadId = downloadManager.enqueue(request);
	}

	public String encodeGB(String string) {
		// 转换中文编码
		String temparr[];
		temparr = string.split("/");
		for (int i = 1; i < temparr.length; i++) {
			try {
				temparr[i] = URLEncoder.encode(temparr[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			temparr[0] = temparr[0] + "/" + temparr[i];
		}
		// 处理http请求时的空格问题
		temparr[0] = temparr[0].replaceAll("\\+", "%20");
		return temparr[0];
	}

	/**
	 * 查询下载状态
	 */
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		// An empty cursor, meaning no download with this id, skips the switch; the cursor is
		// closed either way.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
			switch (status) {
			// Paused and pending fall through to the running case, so all three only log and stop
			// at its break.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，不做任何事情
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成
				Log.v("down", "下载完成:" + localUri);
				Log.v("down", "保存路径:" + filePath);
				// 安装应用
				Intent installApk = new Intent();
				installApk.setAction(Intent.ACTION_VIEW);
				// Opens the saved file path with the APK MIME type so the system package installer
				// handles it; it starts from this activity, so no new-task flag is set.
				installApk.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
				startActivity(installApk);
				// 如果下载的是apk，将自动弹出安装界面
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				break;
			}
		}
		c.close();
	}
}
