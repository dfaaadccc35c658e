/*
 * Shows a list of image URLs in a full-screen dialog pager that opens at a chosen index, with a
 * centered " n / total " counter near the top. newImageWindow checks the inputs, builds the dialog
 * with a click listener that dismisses it, fills it through initData and shows it, and returns
 * null if anything throws. init sizes the root layout to the display before initData adds the
 * pager and the counter. The adapter builds each page on demand as a NetImg, unless a WebView was
 * stored for that position through setTmpView. Every page passes taps to the listener, so a tap
 * closes the window.
 */
package com.syteza.cocos.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.syteza.cocos.R;
import com.syteza.cocos.utils.PDUtils;

import java.util.ArrayList;

public class ImgsWindow extends Dialog {
    private RelativeLayout mMainLayout;
    /**
     * Assigned near the end of initData; the page listener checks it for null because that
     * listener is registered before the counter exists.
     */
    private TipNumber mTipNumber;

    public ImgsWindow(Context context , int theme){
        super(context,theme);
        init();
    }

    /**
     * Does nothing unless the list is non-empty, the listener is non-null and the index is not
     * negative; newImageWindow checks the upper bound. Each successful call adds another pager and
     * counter to the main layout.
     */
    public void initData(final ArrayList<String> imgs, int index, final View.OnClickListener l){
        if (imgs!= null && imgs.size()>0 && l!=null && index >=0){
            ViewPager viewPager = new ViewPager(getContext());
            ImagesPagerAdapter pagerAdapter = new ImagesPagerAdapter(imgs, l);
            viewPager.setAdapter(pagerAdapter);
            // Called before the listener is attached, so the counter's starting text is set
            // directly from index further down.
            viewPager.setCurrentItem(index);
            // A limit equal to the list size covers all other pages; for 5 images the limit of 5
            // exceeds the 4 neighbours, so pages are not destroyed while swiping.
            viewPager.setOffscreenPageLimit(imgs.size());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    if (mTipNumber != null){
                        // The counter is 1-based; with 5 images, position 2 reads " 3 / 5 ".
                        mTipNumber.setText(" " + (position+1) + " / " + imgs.size() + " ");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mMainLayout.addView(viewPager);

            RelativeLayout.LayoutParams lp_des = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp_des.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp_des.setMargins(0, PDUtils.VBS(getContext(), 80), 0, 0);
            mTipNumber = new TipNumber(getContext());
            mTipNumber.setText(" " + (index+1) + " / " + imgs.size() + " ");
            mTipNumber.mBgColor = 0x44999999;
            mMainLayout.addView(mTipNumber, lp_des);
        }
    }

    private void init(){
        setContentView(R.layout.layout_images_window);
        mMainLayout = (RelativeLayout) findViewById(R.id.images_layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The cast requires the root's layout params to be FrameLayout params. Setting them to the
        // full display size in pixels makes the layout cover the screen.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        mMainLayout.setLayoutParams(lp);
    }
    /**
     * 创建并显示图片浏览窗口，失败时返回null
     * @param context
     */
    static public ImgsWindow newImageWindow(Context context ,final ArrayList<String> imgs, int index){
        ImgsWindow window = null;
        // Only the upper bound of index is checked here; initData rejects a negative index.
        if (context!= null && imgs!= null && imgs.size()>0 && imgs.size()>index){
            try{
                window = new ImgsWindow(context,R.style.common_dialog);
                // A final copy so the anonymous listener can dismiss this window.
                final ImgsWindow imageWindow = window;
                window.initData(imgs, index, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        imageWindow.dismiss();
                    }
                });
                window.show();
            }catch(Exception e){
                e.printStackTrace();
                window = null;
            }
        }
        return window;
    }

    public class ImagesPagerAdapter extends PagerAdapter{
        private ArrayList<String> mImageUrls = new ArrayList<String>();
        /**
         * One slot per URL, pre-filled with null. A non-null slot makes instantiateItem show that
         * WebView instead of loading the image.
         */
        private ArrayList<WebView> mWebviews = new ArrayList<WebView>();
        private View.OnClickListener mClickListener;

        public ImagesPagerAdapter(ArrayList<String> imgUrls, View.OnClickListener l){
            mImageUrls = imgUrls;
            // Filling every slot up front lets set(position, ...) in setTmpView work for any valid
            // position without an index error.
            mWebviews = new ArrayList<WebView>(imgUrls.size());
            for(int i=0; i<imgUrls.size(); i++){
                mWebviews.add(i, null);
            }
            mClickListener = l;
        }

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Stores the view, removes the container child at the same index as the page position, and
         * builds that page again so the WebView is added.
         */
        public void setTmpView(ViewGroup container, WebView view, int position){
            mWebviews.set(position, view);

            // update webview
            container.removeViewAt(position);
            instantiateItem(container, position);
            // Because getItemPosition always returns POSITION_NONE, this makes the pager discard
            // and rebuild every live page.
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(mWebviews!=null && mWebviews.size() > position && mWebviews.get(position)!=null){ // webview is not null
                try {
                    if(mClickListener!=null) {
                        // A WebView gets a touch listener rather than a click listener, and any
                        // ACTION_UP counts as a click. Returning false leaves the event to the
                        // WebView for its own handling.
                        mWebviews.get(position).setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                switch (motionEvent.getAction()) {
                                    case MotionEvent.ACTION_UP:
                                        mClickListener.onClick(view);
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                    container.addView(mWebviews.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mWebviews.get(position);
            }else{ // webview is null
                String url = mImageUrls.get(position);
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                NetImg imageView = new NetImg(getContext());
                // A placeholder is shown until the cache request started by loadImg supplies the
                // image.
                imageView.setImageResource(R.drawable.img_loading_text_large);
                imageView.setTag(position);
                imageView.loadImg(url);
                if(mClickListener!=null){
                    imageView.setOnClickListener(mClickListener);
                }
                container.addView(imageView);
                return imageView;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so each notifyDataSetChanged rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal errors are printed and ignored, so one page that fails to remove does not
            // stop the pager.
            try {
                ((ViewPager)container).removeView((View) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
