/*
 * Shows a share dialog that holds a title, subtitle, link and image URL, with one button per share
 * target. Tapping a button passes these values to the matching SocialUtils call and then closes
 * the dialog. init chooses default texts from the app flag in GUtils, sizes the panel to a
 * fraction of the screen width, and wires click and touch-animation handlers on all seven buttons.
 * newShareDialog replaces each default only when the caller's value is non-empty, then shows the
 * dialog, and returns null if building or showing it throws. The fields are read at click time.
 */
package com.syteza.cocos.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.cocos.R;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.SocialUtils;
import com.syteza.cocos.utils.UIUtils;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept for the SocialUtils calls and resource lookups in onClick and shareSys.
     */
    private Context mContext;

    private LinearLayout mDialogLayout;
    private ImageView mIconView;
    private TextView mTitleView;

    private View mViewRoot;
    /**
     * Set to true before each SocialUtils share call, but not on the early system-share path of
     * btn_share_weibo.
     */
    private boolean mIsShared= false;
    /**
     * Used when the app flag matches none of the branches in init; the APPFLAG_RECOM branch sets
     * the same link and image as these defaults.
     */
    private String mTitle = "哎哟！不错！好东西！";
    private String mSubTitle = "发现个好东东，快来爽一下！";
    private String mUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.syteza.cocos.android.recom";
    private String mImgUrl = "http://cdn.example/iconappstore128.png";

    public ShareDialog(Context context){
        super(context);
        init(context);
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        setContentView(R.layout.share_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The flag is read through GUtils.mContext here, while onClick reads it through the
        // dialog's own context.
        if(GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_SSQ)) {
            mTitle = "百万暴富翁天天都在玩！";
            mSubTitle = "天哪，这么神奇？我也要成为暴富翁！";
            mUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.syteza.cocos.android.ssq";
            mImgUrl = "http://cdn.example/iconssq128.png";
        }else if(GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_MONEY)) {
            mTitle = "爽啊！天天都能赚钱！";
            mSubTitle = "这么多人都在玩儿！天天赚零钱，一键现金提现！";
            mUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.syteza.cocos.android.money";
            mImgUrl = "http://img.example/ic_lqtb.png";
        }else if(GUtils.getAppFlag(GUtils.mContext).equals(GUtils.APPFLAG_RECOM)){
            mTitle = "玩儿的好爽哟~";
            mSubTitle = "最火的、最好玩的、最有趣的，统统都在这里！";
            mUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.syteza.cocos.android.recom";
            mImgUrl = "http://cdn.example/iconappstore128.png";
        }

        mDialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The panel is 62% of the screen width on tablets and 90% otherwise, truncated to an int;
        // on a 1080 px wide phone that gives 972 px. The height wraps its content.
        mDialogLayout.setLayoutParams(new FrameLayout.LayoutParams((int)(GUtils.isTablet(mContext) ? dm.widthPixels*0.62f : dm.widthPixels*0.90f)
                , FrameLayout.LayoutParams.WRAP_CONTENT));

        // The same view as mDialogLayout; it serves as the root for the button lookups below.
        mViewRoot = findViewById(R.id.dialog_layout);
        mIconView = (ImageView) findViewById(R.id.icon_view);
        mTitleView = (TextView) findViewById(R.id.title_view);

        UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_share_qq, this);
        UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_share_weixin, this);
        UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_share_weibo, this);
        UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_share_qqzone, this);
        UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_share_weixintimeline, this);
        UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_share_sms, this);
        UIUtils.setOnClickLisenter(mViewRoot, R.id.btn_share_more, this);

        UIUtils.addTouchAnimate(mViewRoot, R.id.btn_share_qq);
        UIUtils.addTouchAnimate(mViewRoot, R.id.btn_share_weixin);
        UIUtils.addTouchAnimate(mViewRoot, R.id.btn_share_weibo);
        UIUtils.addTouchAnimate(mViewRoot, R.id.btn_share_qqzone);
        UIUtils.addTouchAnimate(mViewRoot, R.id.btn_share_weixintimeline);
        UIUtils.addTouchAnimate(mViewRoot, R.id.btn_share_sms);
        UIUtils.addTouchAnimate(mViewRoot, R.id.btn_share_more);
    }

    public void setIcon(int iconDrawableId, int visibility){
        if (mIconView != null){
            // The visibility is applied exactly as passed, so a caller can hide the icon while
            // still setting it.
            mIconView.setImageResource(iconDrawableId);
            mIconView.setVisibility(visibility);
        }
    }

    /**
     * Sets only the title view inside the layout, not the dialog's window title or the shared
     * mTitle. A String argument selects this overload rather than Dialog.setTitle(CharSequence).
     */
    public void setTitle(String text){
        if (mTitleView != null){
            if(!TextUtils.isEmpty(text)) {
                mTitleView.setText(text);
                mTitleView.setVisibility(View.VISIBLE);
            }else{
                // An empty title hides the view; a later non-empty title shows it again.
                mTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 创建并显示分享对话框，失败时返回null
     * @param context
     */
    static public ShareDialog newShareDialog(Context context, String title, String subTitle, String url, String imgUrl){
        ShareDialog window = null;
        try{
            // Any exception while building or showing the dialog is printed and turns the result
            // into null.
            window = new ShareDialog(context,R.style.common_dialog);
            // A null or empty argument keeps the default chosen from the app flag in init.
            if(!TextUtils.isEmpty(title)) {
                window.mTitle = title;
            }
            if(!TextUtils.isEmpty(subTitle)) {
                window.mSubTitle = subTitle;
            }
            if(!TextUtils.isEmpty(url)) {
                window.mUrl = url;
            }
            if(!TextUtils.isEmpty(imgUrl)) {
                window.mImgUrl = imgUrl;
            }
            window.setCancelable(true);
            window.show();
        }catch(Exception e){
            e.printStackTrace();
            window = null;
        }
        return window;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped button; an unknown id shares nothing and only closes
        // the dialog.
        int id = view.getId();
        if (id == R.id.btn_share_qq) {
            mIsShared = true;
            SocialUtils.shareQQMessage(mContext, mTitle, mSubTitle, mUrl, mImgUrl);
        } else if (id == R.id.btn_share_weixin) {
            mIsShared = true;
            SocialUtils.shareToWXFriend(mContext, mTitle, mSubTitle, mUrl, mImgUrl);
        } else if (id == R.id.btn_share_weixintimeline) {
            mIsShared = true;
            SocialUtils.shareToWXTimeline(mContext, mTitle, mSubTitle, mUrl, mImgUrl);
        } else if (id == R.id.btn_share_weibo) {
            // For any app flag other than APPFLAG_SSQ, this button opens the system share instead
            // and returns early, so the dialog stays open and mIsShared stays unchanged.
            if(!GUtils.getAppFlag(mContext).equals(GUtils.APPFLAG_SSQ)) {
                shareSys();
                return;
            }
            mIsShared = true;
            SocialUtils.shareToWeibo(mContext, mTitle, mSubTitle , mUrl);
        } else if (id == R.id.btn_share_qqzone) {
            mIsShared = true;
            SocialUtils.shareToQZone(mContext, mTitle, mSubTitle , mUrl);
        } else if (id == R.id.btn_share_sms) {
            mIsShared = true;
            SocialUtils.shareBySMS(mContext, mTitle, mSubTitle , mUrl);
        } else if (id == R.id.btn_share_more) {
            mIsShared = true;
            shareSys();
        }
        // Every path except that early return closes the dialog here; because the dialog is
        // cancelable, onBackPressed cancels it.
        onBackPressed();
    }

    private void shareSys(){
        // Builds "#" + app name + "# " + title + " " + subtitle + " " + link; with app name A,
        // title T, subtitle S and link L, the text is "#A# T S L".
        SocialUtils.shareBySystem(mContext, "#"+mContext.getResources().getString(R.string.app_name) + "# " + mTitle + " " + mSubTitle + " " + mUrl);
    }
}
