/*
 * Shows a three-column grid of navigation entries, each of which opens a web page with the entry's
 * title and URL. onCreateView first fills the grid from a cached response, or from a bundled
 * default that it also saves to the cache. It then calls onActivate, which asks the adapter to
 * fetch fresh data from the network. The adapter's loadState prevents duplicate requests. Cached
 * data leaves it at 0, so the network fetch still happens. A successful network parse sets it to
 * 2. Any failure puts it back to 0, so a later onActivate tries again.
 */
package com.syteza.cocos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syteza.cocos.R;
import com.syteza.cocos.activities.ActivityWeb;
import com.syteza.cocos.core.NavItem;
import com.syteza.cocos.core.ZUser;
import com.syteza.cocos.utils.CacheHelper;
import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.NetUtils;
import com.syteza.cocos.utils.SPUtils;
import com.syteza.cocos.utils.UIUtils;
import com.syteza.cocos.utils.UMengUtil;
import com.syteza.cocos.widgets.NetImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDiscount extends FragmentBase {

    private GridView mGridView;

    private NavAdapter mAdapter;

    private String mNavUrl = "";

    public FragmentDiscount() {
        super();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        mViewRoot = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_nav, null);
        mGridView = (GridView) mViewRoot.findViewById(R.id.layout_nav);
        mAdapter = new NavAdapter(mContext);

        mGridView.setNumColumns(3);
        mGridView.setAdapter(mAdapter);

        mNavUrl = NetUtils.URL("/shopping/shoppinglistnav?love=688");
        // The request URL doubles as the cache key.
        mResponse = GUtils.readCache(mNavUrl);
        if (TextUtils.isEmpty(mResponse)) {
            // With no cached response, the bundled default is used and saved under that key, so
            // the grid never starts empty and later launches read it from the cache.
            mResponse = CacheHelper.getCacheNavDiscount();
            GUtils.saveCache(mNavUrl, mResponse);
        }
        // mIsLoadFromNet is still false here, so parsing the cached data leaves loadState at 0 and
        // the onActivate call below still sends the network request.
        mAdapter.onLoadData(mResponse);
        onActivate();
        UMengUtil.clickWithValue(mContext,"PAGES","discount");
        return (mViewRoot);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible cells when the page returns to the foreground.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivate() {
        super.onActivate();

        mAdapter.checkLoadData();
    }


    /**
     * Adapter over mItems, where null entries are blank filler cells. loadState and mIsLoadFromNet
     * are shared between the request callbacks and onLoadData.
     */
    private class NavAdapter extends BaseAdapter {
        ArrayList<NavItem> mItems = new ArrayList<NavItem>();

        private Context mContext;
        private int mColAmount = 3;
        private int loadState = 0;                 // 0 - 未加载，1 - 正在加载，2 - 已加载完成
        private boolean mIsLoadFromNet = false;        // 初始化时取本地缓存，加载网络时设为true

        public NavAdapter(Context context) {
            mContext = context;
        }

        private void checkLoadData() {
            // Sends only when idle: neither loaded nor pending. An offline or failed attempt
            // leaves 0, so a later call retries.
            if (loadState == 0) {
                loadApps();
            }
        }

        private void loadApps() {
            // When offline, tells the user to connect and keeps the state at 0, so the next
            // onActivate tries again.
            if (!NetUtils.isConncetted(mContext)) {
                showToast("请联网获取最新内容");
                loadState = 0;
                return;
            }
            if (loadState == 1) {
                return;
            }
            loadState = 1;
            // Data arriving from now on is treated as coming from the network, so a successful
            // parse may set loadState to 2.
            mIsLoadFromNet = true;

            Map<String, String> params = new HashMap<String, String>();
            params.put("sid", ZUser.getSID());
            params.put("appflag", GUtils.getAppFlag(mContext));
            params.put("channel", UMengUtil.UMENGCHANNEL);
            params.put("platform", "android");
            params.put("version", GUtils.getVersionCode(mContext));
            // Sends the stored counter under that key as text, or "0" when nothing is stored.
            params.put("apptimes", SPUtils.getSPValue("spk_show_dev_new_", 0) + "");
            params.put("uuid", GUtils.getDeviceID(mContext,true));
            NetUtils.NetRequest(mNavUrl, params, false, true,
                    new NetUtils.NetListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The network body goes through the same parser as the cached data.
                            NavAdapter.this.onLoadData(response);
                        }
                    }, new NetUtils.NetErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A transport error resets the state to idle without a toast, unlike a
                            // bad status in onLoadData.
                            loadState = 0;
                        }
                    });
        }

        /**
         * Expects a JSON body whose "status" is "0" and whose data.result array holds the entries.
         * Null or empty input is ignored and leaves both the items and the state unchanged.
         */
        private void onLoadData(String response) {
            if (TextUtils.isEmpty(response)) {
                return;
            }

            try {
                JSONObject jo = new JSONObject(response);
                String status = jo.optString("status", "");
                // Any status other than "0", including a missing one, which defaults to "", resets
                // the state to idle and shows the default error toast.
                if (!status.equals("0")) {
                    loadState = 0;
                    showBad();
                    return;
                }
                JSONObject jdata = jo.optJSONObject("data");
                JSONArray appNavs = jdata.optJSONArray("result");
                // An empty result keeps the current items and resets the state to idle without a
                // message.
                if (appNavs.length() <= 0) {
                    loadState = 0;
                    return;
                }
                // The parsed list replaces the previous items entirely, including their padding.
                mItems = NavItem.parseNavItems(appNavs);
                // pad to a full row, then add one empty row at the end
                if (mItems.size() % mColAmount != 0) {
                    // Example with 3 columns: 7 items give 7 % 3 = 1, so n = 2 and the list grows
                    // to 9, and the trailing row makes 12. With 6 items the padding step is
                    // skipped and the list ends at 9.
                    int n = mColAmount - mItems.size() % mColAmount;
                    for (int i = 0; i < n; i++) {
                        mItems.add(null);
                    }
                }
                for (int i = 0; i < mColAmount; i++) {
                    mItems.add(null);
                }
                notifyDataSetChanged();
                // Only a network response marks loading complete, because cached data never sets
                // the state to 2.
                if (mIsLoadFromNet) {
                    loadState = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadState = 0;
                showBad();
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nav3, parent, false);
            }

            // A null entry here is a padding cell.
            final NavItem navItem = mItems.get(position);

            NetImg iconView = (NetImg) convertView.findViewById(R.id.icon);
            if (navItem != null) {
                if (TextUtils.isEmpty(navItem.mIcon)) {
                    iconView.setBackgroundResource(R.drawable.icon_nav_navgray);
                } else {
                    iconView.loadImg(navItem.mIcon, R.drawable.icon_nav_navgray);
                }
            }
            // INVISIBLE rather than GONE keeps padding cells the same size as real ones, so the
            // grid stays aligned.
            iconView.setVisibility(navItem == null ? View.INVISIBLE : View.VISIBLE);

            TextView desView = (TextView) convertView.findViewById(R.id.des);
            // The placeholder text is set only when the title is missing, and the view is hidden
            // in that case, so the placeholder just holds the cell's height.
            desView.setText(navItem == null || TextUtils.isEmpty(navItem.mTitle) ? "导航" : navItem.mTitle);
            desView.setVisibility(navItem == null || TextUtils.isEmpty(navItem.mTitle) ? View.INVISIBLE : View.VISIBLE);

            if (navItem == null) {
                // Clears any listener left on a recycled cell, so tapping a padding cell does
                // nothing.
                convertView.setOnClickListener(null);
            } else {
                UIUtils.addTouchAnimate(iconView);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the entry's URL in the web activity, using the placeholder as the
                        // title when the entry has none.
                        ActivityWeb.gotoWeb(mContext, GUtils.checkEmpty(navItem.mTitle, "导航"), navItem.mUrl, true);
                    }
                });
            }

            return convertView;
        }
    }
}
