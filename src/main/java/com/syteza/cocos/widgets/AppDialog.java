/*
 * A dialog built from one layout that shows an optional icon, title, subtitle, main text, a second
 * text block, a progress bar and an OK button. The constructors run init, which loads the layout,
 * sizes the outer panel against the screen width and looks up every child view. After that, each
 * setter fills one view or hides it, and every setter checks its view for null first. newAppDialog
 * builds, fills and shows a dialog in one call, and it returns null if any step throws.
 */
package com.syteza.cocos.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syteza.cocos.R;
import com.syteza.cocos.utils.GUtils;

/**
 * 自定义应用提示AppDialog
 */
public class AppDialog extends Dialog {

    /**
     * Kept from the constructor so init can read display metrics and ask GUtils whether the device
     * is a tablet.
     */
    private Context mContext;
    private NetImg mIconView;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mContentViewMain;
    private TextView mContentViewOther;
    private ProgressBar mProgressBar;
    private TextView mBtnOK;
    private LinearLayout mDialogLayout;

    public AppDialog(Context context) {
        super(context);
        init(context);
    }

    public AppDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Both constructors call this, so the dialog can always be dismissed with the back key or by a
     * touch outside it.
     */
    private void init(Context context) {
        mContext = context;
        setContentView(R.layout.app_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // layout
        mDialogLayout = (LinearLayout)findViewById(R.id.dialog_layout);
        // The panel width is a share of the screen width, truncated by the int cast, and the
        // height wraps its content. For example, with 1080 px a phone gets 0.935 × 1080 = 1009.8 →
        // 1009 px and a tablet gets 0.62 × 1080 = 669.6 → 669 px.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams((int)((GUtils.isTablet(mContext)?0.62f:0.935f) * dm.widthPixels), FrameLayout.LayoutParams.WRAP_CONTENT);
        mDialogLayout.setLayoutParams(dlp);

        // icon
        mIconView = (NetImg)findViewById(R.id.icon_view);

        // Title
        mTitleView = (TextView) findViewById(R.id.tv_title);

        // subtitle
        mSubtitleView = (TextView) findViewById(R.id.tv_subtitle);

        // Main Content
        mContentViewMain = (TextView) findViewById(R.id.contents_main);

        // Other Description
        mContentViewOther = (TextView) findViewById(R.id.contents_other);

        // Progress
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Button
        mBtnOK = (TextView) findViewById(R.id.btn_ok);
    }

    /**
     * viewFlag goes straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE or GONE.
     */
    public void setIcon(final int iconDrawableId, final int viewFlag) {
        if (null != mIconView) {
            mIconView.setImageResource(iconDrawableId);
            mIconView.setVisibility(viewFlag);
        }
    }

    /**
     * The icon is made visible as soon as the load starts, whatever the URL.
     */
    public void loadIcon(String url) {
        if (null != mIconView) {
            mIconView.loadImg(url);
            mIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty title hides the view. A later non-empty title sets the text but leaves the
     * visibility as it was.
     */
    public void setTTitle(final Spanned title) {
        if (null != mTitleView) {
            if (!TextUtils.isEmpty(title)) {
                mTitleView.setText(title);
            } else {
                mTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The string is parsed as HTML, and the Spanned overload then decides whether to show or hide
     * the view.
     */
    public void setSubtitle(final String subtitle) {
        setSubtitle(Html.fromHtml(subtitle));
    }

    public void setSubtitle(final Spanned subtitle) {
        if (null != mSubtitleView) {
            if (!TextUtils.isEmpty(subtitle)) {
                mSubtitleView.setText(subtitle);
            } else {
                mSubtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The description goes to the contents_other view. Empty input hides it, as with the title.
     */
    public void setDes(final String des) {
        setDes(Html.fromHtml(des));
    }

    public void setDes(final Spanned des) {
        if (null != mContentViewOther) {
            if (!TextUtils.isEmpty(des)) {
                mContentViewOther.setText(des);
            } else {
                mContentViewOther.setVisibility(View.GONE);
            }
        }
    }

    public void setContentMain(final String contentMain,final int viewFlag) {
        setContentMain(Html.fromHtml(contentMain), viewFlag);
    }

    /**
     * Unlike title, subtitle and description, the text is set even when it is empty, and viewFlag
     * alone decides visibility.
     */
    public void setContentMain(final Spanned contentMain, final int viewFlag) {
        if (null != mContentViewMain) {
            mContentViewMain.setText(contentMain);
            mContentViewMain.setVisibility(viewFlag);
        }
    }

    public void showProgressBar(){
        showHideProgressBar(View.VISIBLE);
    }

    public void hideProgressBar(){
        showHideProgressBar(View.GONE);
    }

    public void showHideProgressBar(final int viewFlag) {
        if (null != mProgressBar) {
            mProgressBar.setVisibility(viewFlag);
        }
    }

    /**
     * ProgressBar clamps the value to the range 0 to its max.
     */
    public void updateProgress(int progress) {
        if (null != mProgressBar) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Any click listener set earlier stays on the button.
     */
    public void setOKBtn(final String ok, final int viewFlag) {
        if (null != mBtnOK) {
            mBtnOK.setText(ok);
            mBtnOK.setVisibility(viewFlag);
        }
    }

    /**
     * Replaces the button's click listener, and passing null removes it.
     */
    public void setOKBtn(final String ok, final int viewFlag,final View.OnClickListener c) {
        if (null != mBtnOK) {
            mBtnOK.setText(ok);
            mBtnOK.setVisibility(viewFlag);
            mBtnOK.setOnClickListener(c);
        }
    }

    /**
     * The common_dialog style is applied, and the main content is always shown. Callers must check
     * for null, because any exception while building or showing is printed and turned into a null
     * result.
     */
    public static AppDialog newAppDialog(final Context context, final String iconUrl,
                      final Spanned title, final Spanned subtitle,
                      final Spanned contentMain, final Spanned des) {
        AppDialog appDialog = null;
        try {
            appDialog = new AppDialog(context, R.style.common_dialog);
            appDialog.setCancelable(true);
            appDialog.loadIcon(iconUrl);
            appDialog.setTTitle(title);
            appDialog.setSubtitle(subtitle);
            appDialog.setContentMain(contentMain, View.VISIBLE);
            appDialog.setDes(des);
            appDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // Null is returned even when the dialog was built and only a later step failed.
            appDialog = null;
        }
        return appDialog;
    }
}
