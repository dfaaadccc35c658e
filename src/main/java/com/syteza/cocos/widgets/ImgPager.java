/*
 * Shows a horizontal image carousel with a row of dot indicators. setData builds one inflated page
 * per image URL, loads each image through NetImg, and creates one dot per page, with the first dot
 * focused. A new adapter serves the page list to the pager, and a page-change listener repaints
 * the dots so that only the dot at the selected index is focused. When tap-to-open is on, tapping
 * a page opens ImgsWindow on the whole list at that page's index. The page list and the dot array
 * are shared by setData, the adapter and the listener, so nothing is shown until a non-empty
 * setData has run.
 */
package com.syteza.cocos.widgets;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syteza.cocos.R;

import java.util.ArrayList;

/**
 * 图片轮播器
 */
public class ImgPager extends RelativeLayout{
    /**
     * ViewPager
     */
    protected ViewPager mViewPager;
    /**
     * Rebuilt on each non-empty setData call; it reads mPageViewsArray live rather than holding
     * its own copy.
     */
    protected ImgPagerAdapter mImgPagerAdapter;
    /**
     * 底部圆点布局
     */
    protected LinearLayout mViewPointsLayout;
    /**
     * ViewPager链表
     */
    protected ArrayList<View> mPageViewsArray= new ArrayList<View>();
    /**
     * One dot per page, matched by index with mPageViewsArray, and replaced as a whole on each
     * non-empty setData call.
     */
    protected ImageView[] mPointsArray = new ImageView[0];
    /**
     * Only a non-empty setData call updates this, so an ignored call leaves the previous setting
     * in place.
     */
    protected boolean mIsNeedShowImg = false;

    //初始化
    public ImgPager(Context context){
        // Every constructor ends in init, which inflates the layout before any child view is
        // looked up.
        super(context, null);
        init(context);
    }

    public ImgPager(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        init(context);
    }

    public ImgPager(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    //初始化方法
    private void init(Context context){
        //绑定控件
        LayoutInflater.from(context).inflate(R.layout.layout_imgpager, this, true);
        // These lookups only find the pager and the dot row because the inflate above attached the
        // layout to this view.
        mViewPager = (ViewPager)findViewById(R.id.guide_pages);
        mViewPointsLayout = (LinearLayout)findViewById(R.id.guide_points_layout);
    }

    /**
     * Same as setData(imgs, true): tapping a page opens the full-screen viewer.
     */
    public void setData(final ArrayList<String> imgs){
        setData(imgs, true);
    }
    public void setData(final ArrayList<String> imgs, boolean isNeedShowImg){
        // A null or empty list is ignored, and the previous pages, dots, adapter and flag all stay
        // as they were.
        if (imgs != null && imgs.size()>0){
            mIsNeedShowImg = isNeedShowImg;
            mPageViewsArray.clear();
            for (int i = 0; i<imgs.size(); i++) {
                // The final copy lets each click listener capture its own page index; for example,
                // tapping the third image opens the viewer at index 2.
                final int fi = i;
                // Inflated without a parent; the adapter adds each page to the pager only when the
                // pager asks for it.
                LinearLayout layoutI = (LinearLayout)LayoutInflater.from(getContext())
                        .inflate(R.layout.item_imgpager, null);
                NetImg img = (NetImg)layoutI.findViewById(R.id.img);
                img.loadImg(imgs.get(i));
                if (mIsNeedShowImg){
                    img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new viewer window is created on every tap, and it receives the
                            // whole list so the user can swipe from the tapped image to the
                            // others.
                            ImgsWindow.newImageWindow(getContext() , imgs ,fi);
                        }
                    });
                }
                mPageViewsArray.add(layoutI);
            }

            // The dot count equals the page count. Removing the old dots first keeps repeated
            // setData calls from piling up indicators.
            mPointsArray = new ImageView[mPageViewsArray.size()];
            mViewPointsLayout.removeAllViews();
            for (int i = 0; i<mPageViewsArray.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                // A fixed 40 by 40 pixel size, passed as raw pixels.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(40, 40);
                imageView.setLayoutParams(lp);
                mPointsArray[i] = imageView;
                // Only dot 0 starts focused, which matches the pager showing its first page.
                mPointsArray[i].setBackgroundResource(i==0?R.drawable.page_indicator_focused:R.drawable.page_indicator_normal);
                mViewPointsLayout.addView(mPointsArray[i]);
            }

            //设置ViewPager
            mImgPagerAdapter = new ImgPagerAdapter();
            mViewPager.setAdapter(mImgPagerAdapter);
            // Each setData call attaches a fresh listener that replaces the previous one.
            mViewPager.setOnPageChangeListener(new PagerChangeListener());
        }
    }

    /**
     * 监听ViewPager，根据页码改变底部圆点
     */
    protected class PagerChangeListener implements ViewPager.OnPageChangeListener{
        //页面滚动
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Repaints every dot so that only the one at position is focused; with 4 pages and
         * position 2, dots 0, 1 and 3 are normal and dot 2 is focused.
         */
        @Override
        public void onPageSelected(int position) {
            //当前页的圆点设为选中，其余设为普通
            for (int i = 0; i < mPageViewsArray.size(); i++) {
                mPointsArray[i].setBackgroundResource(position == i ? R.drawable.page_indicator_focused : R.drawable.page_indicator_normal);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     *
     *适配器
     *
     */
    protected class ImgPagerAdapter extends PagerAdapter {

        /**
         * These are the PagerAdapter overloads that take a View container. A page is removed as
         * the object the pager hands back, which may belong to an earlier setData.
         */
        @Override
        public void destroyItem(View container, int position, Object object){
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount(){
            // Reads the live list, which setData clears and refills before it installs the new
            // adapter.
            return mPageViewsArray.size();
        }

        /**
         * Adds the prebuilt page view and returns that same view as the page key, which is why
         * isViewFromObject can compare by identity.
         */
        @Override
        public Object instantiateItem(View container, int position){
            ((ViewPager) container).addView(mPageViewsArray.get(position));
            return mPageViewsArray.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            return (view == object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader){
        }

        /**
         * Returns null, so the pager saves no adapter state, and restoreState correspondingly does
         * nothing.
         */
        @Override
        public Parcelable saveState(){
            return null;
        }

        @Override
        public void startUpdate(View container){
        }

        /**
         * The inherited default reports every page as unchanged, so notifyDataSetChanged keeps
         * existing pages where they are.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
