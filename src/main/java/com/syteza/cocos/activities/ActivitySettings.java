/*
 * Builds the "more" settings screen by filling mSettingsLayout with SectionLayout groups of
 * SectionItem rows, each row tied to one of the listener fields below. Three footer text buttons
 * use the activity itself as click listener. onClick picks an action by view id: the footer
 * buttons open ActivityDes with a raw text resource through startDesActivity. The listeners either
 * show toasts, hand off to the system share flow, open a QQ deep link, or open web pages, checking
 * connectivity first where a network is needed.
 */
package com.syteza.cocos.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syteza.cocos.R;
import com.syteza.cocos.utils.CommonToast;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SocialUtils;
import com.syteza.cocos.widgets.SectionItem;
import com.syteza.cocos.widgets.SectionLayout;

public class ActivitySettings extends ActivityBase{

    private ScrollView mScrollview;
    private LinearLayout mSettingsLayout;
    private TextView mBtnMianze;
    private TextView mBtnYinsi;
    private TextView mBtnXuke;

    protected void initViews() {

        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_settings, null);
        setContentView(mViewRoot);

        setTitle("更多精彩");
        setDefaultBackBtn();

        mScrollview = (ScrollView) mViewRoot.findViewById(R.id.scrollview);
        mSettingsLayout = (LinearLayout) mViewRoot.findViewById(R.id.settings_layout);

        //第一节
        SectionLayout sl1 = SectionLayout.newSectionLayout(mContext, null);

        SectionItem supportSectionItem = SectionItem.newSectionItem(mContext, "支持开发者", null, R.drawable.ic_support_small, supportListener);
        // Only this row gets a red description line; the other rows pass their subtitle directly
        // to newSectionItem.
        supportSectionItem.setDes("求好评,谢谢!", mContext.getResources().getColor(R.color.red));
        sl1.addSubItem(supportSectionItem);

        SectionItem shareSectionItem = SectionItem.newSectionItem(mContext, "分享给好友", null, R.drawable.ic_share_small, shareListener);
        sl1.addSubItem(shareSectionItem);

        // Groups appear in the order they are added, so this first group stays at the top of the
        // scroll view.
        mSettingsLayout.addView(sl1);


        // These are built but not added to the layout
        SectionLayout.newSectionLayout(mContext, null);

        SectionItem.newSectionItem(mContext, "优惠活动", "玩游戏 · 领彩金", R.drawable.ic_activity_small, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gotoWebEx appends only the query keys the URL lacks, so "love=688" already
                // present here is not added twice.
                ActivityWeb.gotoWebEx(mContext , "优惠抢购",  NetUtils.URL("/hots.html?love=688"));

            }
        });

        SectionLayout sl3 = SectionLayout.newSectionLayout(mContext, null);

        // All three contact rows share qqgroupListener, so each one opens the same QQ group link
        // regardless of the account text shown.
        SectionItem qqgroupSectionItem = SectionItem.newSectionItem(mContext, "QQ群聊", "QQ群 100000000", R.drawable.ic_qq_small, qqgroupListener);
        sl3.addSubItem(qqgroupSectionItem);

        SectionItem weiboSectionItem = SectionItem.newSectionItem(mContext, "官方微博", "微博账号 exampleaccount", R.drawable.ic_weibo_small, qqgroupListener);
        sl3.addSubItem(weiboSectionItem);

        SectionItem weixinSectionItem = SectionItem.newSectionItem(mContext, "微信公众号", "公众号 exampleaccount", R.drawable.ic_weixin_small, qqgroupListener);
        sl3.addSubItem(weixinSectionItem);

        mSettingsLayout.addView(sl3);


        SectionLayout sl5 = SectionLayout.newSectionLayout(mContext, null);
        SectionItem about = SectionItem.newSectionItem(mContext, "关于我们", null, R.drawable.ic_us_small, aboutListener);
        sl5.addSubItem(about);
        mSettingsLayout.addView(sl5);


        // The footer buttons come from the inflated XML rather than from SectionItem, and pass
        // this activity as listener so their clicks reach onClick below.
        mBtnMianze = (TextView) mViewRoot.findViewById(R.id.btn_mianze);
        mBtnMianze.setOnClickListener(this);

        mBtnYinsi = (TextView) mViewRoot.findViewById(R.id.btn_yinsi);
        mBtnYinsi.setOnClickListener(this);

        mBtnXuke = (TextView) mViewRoot.findViewById(R.id.btn_xuke);
        mBtnXuke.setOnClickListener(this);

        hideFlagLogo();
    }

    protected void onResume() {
        super.onResume();
    }


    public void onClick(View v) {

        // Every branch falls through to super.onClick, so the base class also sees each click,
        // including the back button handled here.
        int vID = v.getId();
        if (vID == R.id.btn_titlebar_back) {
            this.onBackPressed();
        } else if (vID == R.id.btn_set0) {
            showProgressDialogDelayed();
        } else if (vID == R.id.btn_mianze) {
            startDesActivity(mContext, "免责声明", R.raw.mianzeshengming);
        } else if (vID == R.id.btn_yinsi) {
            startDesActivity(mContext, "隐私政策", R.raw.yinsizhengce);
        } else if (vID == R.id.btn_xuke) {
            startDesActivity(mContext, "许可说明", R.raw.xukeshuoming);
        }

        super.onClick(v);
    }

    /**
     * The extra keys "ik_title" and "ik_des_rawid" tie this screen to ActivityDes; renaming either
     * one needs the matching change there.
     */
    private void startDesActivity(Context context, String title, int desRawId) {
        // The raw resource id is passed as an int, so ActivityDes must read it as an int extra
        // under the same key.
        Intent intentAS = new Intent(context, ActivityDes.class);
        intentAS.putExtra("ik_title", title);
        intentAS.putExtra("ik_des_rawid", desRawId);
        gotoActivityWithAnimLR(intentAS);
    }



    private View.OnClickListener mapListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener updateListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Offline users get the network toast and no progress dialog at all.
            if(!NetUtils.isConncetted(mContext)){
                showToastForNet();
                return;
            }


            showProgressDialog();

            // The Handler is created on the main thread during the click, so the delayed runnable
            // runs on the UI thread and can touch the dialog; after 1500 ms it shows the toast and
            // hides the dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast("已经是最新版本啦!");
                    hideProgressdialog();
                }
            }, 1500);
        }
    };

    private View.OnClickListener supportListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showToast("亲口告诉朋友吧! ^.^ 谢谢!");
        }
    };
    private View.OnClickListener shareListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SocialUtils.shareBySystem(mContext , "最专业的彩票应用!");
        }
    };

    private View.OnClickListener gameNavListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityWeb.gotoWeb(mContext , "HTML5肥猪游戏", "http://games.example/mobile/html5game/0/?u=17" , 0.0f);
        }
    };

    private View.OnClickListener aboutListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows a longer-lived toast with the app title and company line instead of opening a
            // separate screen.
            CommonToast.showLong(mContext, "彩票688网", "  EXAMPLE SOFTWARE INC  ");
        }
    };
    /**
     * Opens a QQ group through the mqqopensdkapi URI scheme; the network check runs first because
     * joining needs a connection.
     */
    private View.OnClickListener qqgroupListener = new View.OnClickListener(){@Override public void onClick(View v) {

        if(!NetUtils.isConncetted(mContext)){
            showToastForNet();
            return;
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            // With no app that handles this scheme, startActivity throws; the catch turns that
            // into a retry toast instead of a crash.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("加群出错了请稍后重试");
        }
    }};

}
