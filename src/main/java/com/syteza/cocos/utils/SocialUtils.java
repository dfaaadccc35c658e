package com.syteza.cocos.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syteza.cocos.widgets.ShareDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Sharing and the WeChat handle. WeChat goes through its SDK; QQ, QZone and Weibo get the text
 * sent to their apps.
 */
public class SocialUtils {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public interface WXLoginListener {
        void onOK(BaseResp resp);
        void onCancel();
        void onError();
    }

    public interface WXPayListener {
        void onPayOK();
        void onPayCancel();
        void onPayError();
    }

    /** Set by a WeChat login; WXEntryActivity reports to it instead of treating the result as a share. */
    public static WXLoginListener mWXLoginListener;
    /** Set by a WeChat payment; WXPayEntryActivity clears it after each result. */
    public static WXPayListener mWXPayListener;

    private static SocialUtils mInstance;

    private SocialUtils() {
        getWXInstance(GUtils.mContext).registerApp(WX_APP_ID);
    }

    /**
     * Created once, at app start; registers the app with WeChat.
     */
    public static SocialUtils getInstance() {
        if (mInstance == null) {
            mInstance = new SocialUtils();
        }
        return mInstance;
    }

    public static IWXAPI getWXInstance(Context context) {
        return WXAPIFactory.createWXAPI(context, WX_APP_ID);
    }

    public static void onShareOK(Context context) {
        UMengUtil.click(context, "SHARE_OK");
    }

    /**
     * Opens the share dialog with the texts of this app's flag.
     */
    public static void share(Context context) {
        ShareDialog.newShareDialog(context, null, null, null, null);
    }

    public static void shareBySystem(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startIntent(context, Intent.createChooser(intent, "分享到"));
    }

    public static void shareBySMS(Context context, String title, String subTitle, String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", getShareText(title, subTitle, url));
        startIntent(context, intent);
    }

    public static void shareQQMessage(Context context, String title, String subTitle, String url, String imgUrl) {
        shareToApp(context, getShareText(title, subTitle, url), "好像没有安装QQ (⊙o⊙)",
                GUtils.APP_PKNMAE_QQ, GUtils.APP_PKNMAE_QQGUOJI, GUtils.APP_PKNMAE_QQQINGLIAO, GUtils.APP_PKNMAE_QQQHD);
    }

    public static void shareToQZone(Context context, String title, String subTitle, String url) {
        shareToApp(context, getShareText(title, subTitle, url), "好像没有安装QQ空间 (⊙o⊙)",
                GUtils.APP_PKNMAE_QQZONE);
    }

    public static void shareToWeibo(Context context, String title, String subTitle, String url) {
        shareToApp(context, getShareText(title, subTitle, url), "好像没有安装微博 (⊙o⊙)",
                GUtils.APP_PKNMAE_WEIBO, GUtils.APP_PKNMAE_WEIBOHD);
    }

    public static void shareToWXFriend(Context context, String title, String subTitle, String url, String imgUrl) {
        shareToWX(context, title, subTitle, url, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToWXTimeline(Context context, String title, String subTitle, String url, String imgUrl) {
        shareToWX(context, title, subTitle, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * A web page message to the given scene; a toast says so when WeChat is missing.
     */
    private static void shareToWX(Context context, String title, String subTitle, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = subTitle;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        if (!getWXInstance(context).sendReq(req)) {
            CommonToast.show(context, "好像没有安装微信 (⊙o⊙)");
        }
    }

    /**
     * Sends the text with ACTION_SEND to the first installed package of the list, or toasts
     * notInstalled when none is.
     */
    private static void shareToApp(Context context, String text, String notInstalled, String... pkNames) {
        for (String pkName : pkNames) {
            if (GUtils.isInstalledApp(context, pkName)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setPackage(pkName);
                startIntent(context, intent);
                return;
            }
        }
        CommonToast.show(context, notInstalled);
    }

    private static void startIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonToast.show(context, "分享出错了, 请稍后重试!");
        }
    }

    private static String getShareText(String title, String subTitle, String url) {
        return title + " " + subTitle + " " + url;
    }
}
