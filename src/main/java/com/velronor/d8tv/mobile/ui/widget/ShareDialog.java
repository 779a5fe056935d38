/*
 * Shows a share sheet with a cancel button and four platform entries, and posts the share content
 * to the chosen platform through ShareSDK. Callers set the text, share link and app download link
 * before the user taps. onCreate initialises the SDK and routes every button to onClick, which
 * dismisses the dialog, builds platform-specific parameters and registers this dialog as the
 * action listener. The SDK's complete, error and cancel callbacks each pack the outcome into a
 * Message that UIHandler delivers to handleMessage, which shows a toast naming the platform,
 * action and outcome.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.comm.util.StringUtil;

import java.util.HashMap;

public class ShareDialog extends Dialog implements View.OnClickListener,PlatformActionListener,Handler.Callback {

    private static final String TAG = "ShareDialog";
    
    private String shareText;
    private String imgPath;
    private String appDownloadUrl;
    private String shareUrl;
    
    public ShareDialog(Context context){
        super(context);
    }
    
    protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        super(context, cancelable, cancelListener);
    }
    
    public ShareDialog(Context context, int theme){
        super(context, theme);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // The SDK is initialised here so it runs before the platform lookups made in onClick.
        ShareSDK.initSDK(getContext());
        
        setContentView(R.layout.dialog_share);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.llShareSinaWeiBo).setOnClickListener(this);
        findViewById(R.id.llShareWeChatMoments).setOnClickListener(this);
        findViewById(R.id.llShareTencentWeiBo).setOnClickListener(this);
        findViewById(R.id.llShareWeChat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
         
        // Values that StringUtil.isEmpty treats as empty become empty strings. With text "Watch"
        // and an empty link, the weibo body is "Watch " with a trailing space. appDownloadUrl is
        // not normalised and reaches the WeChat entries as set.
        if(StringUtil.isEmpty(shareText)) shareText = "";
        if(StringUtil.isEmpty(shareUrl)) shareUrl = "";
        
        switch (v.getId()) {
        case R.id.btnCancel:
            ShareDialog.this.dismiss();
            break;
        case R.id.llShareSinaWeiBo:
            {
                // Each branch dismisses the dialog before handing the post to the SDK, so the
                // result arrives later only as a toast.
                ShareDialog.this.dismiss();
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // Text and link are joined by one space, so "Watch" and "abc" give "Watch abc".
                sp.text = shareText + " " + shareUrl;
                Platform weibo = ShareSDK.getPlatform(getContext(), SinaWeibo.NAME);
                weibo.setPlatformActionListener(this);
                weibo.share(sp);
            }
            break;
        case R.id.llShareTencentWeiBo:
            {
                ShareDialog.this.dismiss();
                TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
                sp.text = shareText + " " + shareUrl;
                Platform weibo = ShareSDK.getPlatform(getContext(), TencentWeibo.NAME);
                weibo.setPlatformActionListener(this);
                weibo.share(sp);
            }
            break;
        case R.id.llShareWeChat:
            {
                ShareDialog.this.dismiss();
                Wechat.ShareParams sp = new Wechat.ShareParams();
                // 4: web page share type
                sp.shareType = 4;
                // The WeChat entries send a title, the app download link and a bundled icon
                // instead of the share link, so shareUrl has no effect on them.
                sp.title = shareText;
                sp.url = appDownloadUrl;
                // The icon is decoded from resources again on every tap.
                sp.imageData = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_icon);
                Platform wechat = ShareSDK.getPlatform(getContext(), Wechat.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(sp);
            }
            break;
        case R.id.llShareWeChatMoments:
            {
                ShareDialog.this.dismiss();
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                // 4: web page share type
                sp.shareType = 4;
                sp.title = shareText;
                sp.url = appDownloadUrl;
                sp.imageData = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_icon);
                Platform wechat = ShareSDK.getPlatform(getContext(), WechatMoments.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(sp);
            }
            break;
        default:
            break;
        }
    }

    //分享取消
    @Override
    public void onCancel(Platform platform, int action) {
        // arg1 carries the outcome code that handleMessage reads (3 cancelled, 1 completed, 2
        // error), arg2 the SDK action and obj the platform. UIHandler then delivers the message to
        // this dialog's handleMessage.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }
    //分享成功
    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }
    //分享失败
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Errors print their stack trace before being reported through the same message path as
        // the other outcomes.
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 分享结果返回处理
     * */
    @Override
    public boolean handleMessage(Message msg) {
        Platform plat = (Platform) msg.obj;
        
        // actionName stays empty for any action other than authorizing or sharing, and platName
        // stays empty for a platform not listed below. In either case the toast shows only the
        // parts that were found plus the outcome word.
        String actionName = "";
        switch(msg.arg2) {
            case Platform.ACTION_AUTHORIZING:{
                // authorizing
                actionName = "认证";
                break;
            }
            case Platform.ACTION_SHARE:{
                // share
                actionName = "分享";
                break;
            }
        }
        
        String platName = "";
        if(SinaWeibo.NAME.equals(plat.getName())) {
            platName = "新浪微博";
        } else if(Wechat.NAME.equals(plat.getName())) {
            platName = "微信";
        } else if(WechatMoments.NAME.equals(plat.getName())) {
            platName = "微信朋友圈";
        } else if(TencentWeibo.NAME.equals(plat.getName())) {
            platName = "腾讯微博";
        }
        
        // The outcome word is appended after platform and action, so a completed share on the
        // plain WeChat entry reads as its platform name, then the share word, then the success
        // word.
        switch (msg.arg1) {
        case 1:
            // 成功
            actionName = platName + actionName + "成功";
            break;
        case 2:
            // 失败
            actionName = platName + actionName + "失败";
            break;
        case 3:
            // 取消
            actionName = platName + actionName + "已取消";
            break;
        }
        Toast.makeText(getContext(), actionName, Toast.LENGTH_SHORT).show();
        // Returning false leaves the message marked as not handled under the Handler.Callback
        // contract.
        return false;
    }
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }
}
