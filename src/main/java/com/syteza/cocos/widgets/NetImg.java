/*
 * An ImageView that loads its picture from a URL through the shared GUtils.IMGCACHE and can
 * reshape its current bitmap into a circle, or into a rounded rectangle with a border. loadImg
 * records the URL and an optional fallback resource, then passes the view itself to the cache.
 * checkRoundCircle runs after setImageResource and whenever a shape setter changes a setting, and
 * the circle option takes precedence over rounded corners.
 */
package com.syteza.cocos.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syteza.cocos.utils.GUtils;
import com.syteza.cocos.utils.PDUtils;

/**
 * 网络图片控件
 */
public class NetImg extends ImageView{
    protected Paint mPaint = null;

    /**
     * Fallback resource id; it keeps the last non-zero value passed to loadImg, and volatile makes
     * writes visible to other threads.
     */
    public volatile int mImgDefault = 0;
    public String mUrl = "";

    //ANI
    public boolean mIsNeedFadeAnimate = false;
    //SHOW
    public boolean mIsNeedToCircle = false;
    public int mRoundRadius = 0;
    public int mBorderWidth = 0;
    public int mBorderColor = 0;

    public NetImg(Context context){
        super(context);
        init();
    }

    public NetImg(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public NetImg(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void loadImg(String url){
        loadImg(url, 0);
    }

    /**
     * check and load img
     * @param url
     */
    public void loadImg(String url, int resDefault){
        // A null or empty URL is ignored, so mUrl keeps its value and no request is made.
        if (!TextUtils.isEmpty(url)){
            // Zero means keep the previously set fallback.
            if (resDefault !=0){
                mImgDefault = resDefault;
            }
            mUrl = url;
            GUtils.IMGCACHE.get(url, this);
        }
    }

    public void checkRoundCircle(){
        if (mIsNeedToCircle) {
            try {
                // If the drawable is null or is not a BitmapDrawable, the exception is printed and
                // the image stays unchanged.
                BitmapDrawable bd = (BitmapDrawable)getDrawable();
                setImageBitmap(GUtils.getBitmapCircleEx(bd.getBitmap(), true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(mRoundRadius > 0){
            try {
                BitmapDrawable bd = (BitmapDrawable)getDrawable();
                setImageBitmap(GUtils.getBitmapRoundEx(bd.getBitmap(), 0, 0, mRoundRadius, mBorderWidth, mBorderColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setImageResource(int resId){
        super.setImageResource(resId);
        checkRoundCircle();
    }

    public void setNeedToCircle(boolean isNeedToCircle){
        mIsNeedToCircle = isNeedToCircle;
        checkRoundCircle();
    }

    public void setRoundBorder(){
        // Default radius 32, border width 3 (both passed through PDUtils.VBS) and border colour
        // 0xFFE6E6E6.
        setRoundBorder(PDUtils.VBS(getContext(), 32), PDUtils.VBS(getContext(), 3), 0xFFE6E6E6);
    }

    public void setRoundBorder(int roundRadius, int borderWidth, int colorBorder){
        mRoundRadius = roundRadius;
        mBorderWidth = borderWidth;
        mBorderColor = colorBorder;
        checkRoundCircle();
    }
}
