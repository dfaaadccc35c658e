/*
 * Base screen for a paged guide. Subclasses fill mPageViewsArray in initPages. onCreate then
 * builds one indicator dot per page, attaches an adapter that adds and removes those same views,
 * and starts a timer that advances one page every 1850 ms. The timer stops for good once the pager
 * is touched, and reaching the last page calls onShownAll. The back key also calls onShownAll, and
 * the join button shows only on the last page.
 */
package com.syteza.cocos.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syteza.cocos.R;

import java.util.ArrayList;

//框架-引导
public class ActivityGuide extends ActivityBase {
    /**
     * Must be complete when initPages returns: the dot array, the adapter count and onPageSelected
     * all size themselves from this list.
     */
    protected ArrayList<View> mPageViewsArray = new ArrayList<View>();
    protected ViewGroup mViewPointsLayout;
    protected ImageView[] mPointsArray = new ImageView[0];
    protected ViewPager mViewPager;
    protected GuidePageAdapter mGuidePageAdapter;
    protected View mJoinBtn;
    protected boolean mIsTransted = false;
    /**
     * Set on the first touch and never cleared, so auto-advance stops for the rest of the screen's
     * life.
     */
    protected boolean mIsTouched = false;


    @Override
    protected void initViews() {
        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.activity_guide, null);
        setContentView(mViewRoot);
        mViewPager = (ViewPager) mViewRoot.findViewById(R.id.guide_pages);
        mViewPointsLayout = (ViewGroup) mViewRoot.findViewById(R.id.guide_points_layout);
        mJoinBtn = findViewById(R.id.join_btn); mJoinBtn.setOnClickListener(this);

        // Returning false lets the ViewPager still handle the touch as a swipe.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mIsTouched = true;
                return false;
            }
        });
    }


    /**
     * Hook for subclasses to add their page views; it adds none here.
     */
    protected void initPages() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPages();

        // With zero pages the array is empty and the adapter count is 0, so the first tick sees 0
        // + 1 >= 0 and calls onShownAll after 1850 ms.
        mPointsArray = new ImageView[mPageViewsArray.size()];
        for (int i = 0; i < mPageViewsArray.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            // ViewGroup.LayoutParams takes pixels, so each dot is 50 by 50 px whatever the screen
            // density.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(50, 50);
            imageView.setLayoutParams(lp);
            mPointsArray[i] = imageView;
            mPointsArray[i].setBackgroundResource(i == 0 ? R.drawable.page_indicator_focused : R.drawable.page_indicator_normal);
            mViewPointsLayout.addView(mPointsArray[i]);
        }

        mGuidePageAdapter = new GuidePageAdapter();
        mViewPager.setAdapter(mGuidePageAdapter);
        mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // The handler must exist before the first delayed message is sent on the next line.
        initMsgHandler();
        mHandler.sendEmptyMessageDelayed(0, 1850);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick, so none runs against a destroyed pager.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void preProcess() {
        super.preProcess();
        // Set after super, so it overrides whatever the base preProcess chose.
        mNeedTransSystemBar = false;
    }


    /**
     * Called when the guide ends by timer or back key; subclasses decide what follows.
     */
    protected void onShownAll() {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back never reaches the base class here; it ends the guide through onShownAll instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onShownAll();
        }else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }


    private Handler mHandler = null;

    private void initMsgHandler() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if(!mIsTouched){
                            // With 3 pages, page 2 gives 3 >= 3 and calls onShownAll; page 0 moves
                            // to page 1 and schedules the next tick. A touch ends the chain
                            // because nothing is rescheduled.
                            if (mViewPager.getCurrentItem() + 1 >= mGuidePageAdapter.getCount()){
                                onShownAll();
                            }else{
                                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                                mHandler.sendEmptyMessageDelayed(0, 1850);
                            }
                        }
                        break;
                }
            }
        };
    }


    protected class GuidePageAdapter extends PagerAdapter {
        public GuidePageAdapter(){
        }

        @Override
        public int getCount() {
            return mPageViewsArray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        /**
         * Removes the same view instance that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mPageViewsArray.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(mPageViewsArray.get(position));
            return mPageViewsArray.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result keeps existing pages in place when notifyDataSetChanged is
            // called.
            return super.getItemPosition(object);
        }
    }


    protected class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Assumes mPointsArray has one entry per page, as built in onCreate.
            for (int i = 0; i < mPageViewsArray.size(); i++) {
                mPointsArray[i].setBackgroundResource(position == i ? R.drawable.page_indicator_focused : R.drawable.page_indicator_normal);
            }
            // Fires only on page changes, so before any change the join button keeps its
            // visibility from the layout.
            if (position == mPageViewsArray.size() - 1){
                mJoinBtn.setVisibility(View.VISIBLE);
            } else {
                mJoinBtn.setVisibility(View.GONE);
            }
        }
    }
}
