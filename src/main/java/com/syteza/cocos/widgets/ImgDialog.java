/*
 * Builds a dialog that shows one image, taken from a resource id, a Bitmap or a URL loaded through
 * NetImg, with an optional close button. The static factories each build the dialog, apply the
 * caller's cancelable flag and make an image tap dismiss it or open a web page. They then show the
 * dialog and return it, or return null if any step threw. The returned dialog can still be changed
 * through the background, close-button and click setters.
 */
package com.syteza.cocos.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.syteza.cocos.R;
import com.syteza.cocos.activities.ActivityWeb;

public class ImgDialog extends Dialog{

	private NetImg mImgView;
	private View mBtnClose;
	/**
	 * 0 means no resource image. Each constructor sets only one of the three image sources.
	 */
	private int mImgResID = 0;
	private Bitmap mImgBitmap;
	private String mImgUrl;

	public ImgDialog(Context context, int imgResID, int theme) {
        super(context, theme);
        mImgResID = imgResID;
    	// The image source must be assigned before init, since init reads it to fill the image
    	// view.
    	init();
    }
	
	public ImgDialog(Context context, Bitmap bitmap, int theme) {
        super(context, theme);
        mImgBitmap = bitmap;
    	init();
    }
	
	public ImgDialog(Context context, String imgUrl, int theme) {
        super(context, theme);
        mImgUrl = imgUrl;
    	init();
    }
	
	private void init(){
		// Cancelable and touch-outside-to-cancel are set to true here. The factories then apply
		// their cancelable argument over this.
		setContentView(R.layout.img_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		mBtnClose = findViewById(R.id.btn_close);
		// By default the close button dismisses. setBtnCloseClick and setBtnClose replace this
		// listener, so dismissal then depends on the new one.
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mImgView = (NetImg) findViewById(R.id.img_view);
		// Checked in order resource, bitmap, URL. Because each constructor sets only one source,
		// only one branch runs.
		if(mImgResID != 0){
			mImgView.setImageResource(mImgResID);
		}
		if(mImgBitmap != null){
			mImgView.setImageBitmap(mImgBitmap);
		}
		if(!TextUtils.isEmpty(mImgUrl)){
			mImgView.loadImg(mImgUrl);
		}
	}
	
	/**
	 * Does nothing if the layout has no dialog_layout view.
	 */
	public void setBg(int bgResID) {
		View bgView = findViewById(R.id.dialog_layout);
		if(bgView != null){
			bgView.setBackgroundResource(bgResID);
		}
	}
	
	public void setBgAlpha() {
		setBg(R.drawable.bg_alpha);
	}
	
	public void hideBtnClose(){
		showBtnClose(View.GONE);
	}
	
	public void showBtnClose(){
		showBtnClose(View.VISIBLE);
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void showBtnClose(int visibility){
		if(mBtnClose != null){
			mBtnClose.setVisibility(visibility);
		}
	}
	
	public void setBtnCloseClick(View.OnClickListener l){
		if(mBtnClose != null){
			mBtnClose.setOnClickListener(l);
		}
	}
	
	public void setBtnClose(int visibility,View.OnClickListener l){
		if(mBtnClose != null){
			mBtnClose.setVisibility(visibility);
			mBtnClose.setOnClickListener(l);
		}
	}
	
	public void setImgClick(View.OnClickListener l){
		if(mImgView != null){
			mImgView.setOnClickListener(l);
		}
	}
	
	/**
	 * 弹出图片对话框
	 */
	public static ImgDialog newImgDialog(Context context,Bitmap img,boolean cancelable){
		ImgDialog dialog = null;
		try {
			// Any failure while building or showing, such as a context that cannot host a window,
			// returns null. Callers must check for it.
			dialog = new ImgDialog(context,img,R.style.common_dialog);
			dialog.setCancelable(cancelable);
			final ImgDialog dialog_f = dialog;
			// Tapping the image dismisses the dialog. No close button is shown.
			dialog.mImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_f.dismiss();
				}
			});
    		dialog.show();
        } catch (Exception e) {
        	dialog=null;
            e.printStackTrace();
        }
		return dialog;
	}
	
	/**
	 * 弹出图片对话框
	 */
	public static ImgDialog newImgDialog(Context context,int imgResID,boolean cancelable){
		// Delegates with showAlpha true, so this overload always uses the bg_alpha background.
		return newImgDialogex(context,imgResID,true,cancelable);
	}
	
	/**
	 * 弹出图片对话框
	 */
	public static ImgDialog newImgDialogex(Context context,int imgResID,boolean showAlpha,boolean cancelable){
		ImgDialog dialog = null;
		try {
			dialog = new ImgDialog(context,imgResID,R.style.common_dialog);
			dialog.setCancelable(cancelable);
			final ImgDialog dialog_f = dialog;
			dialog.mImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_f.dismiss();
				}
			});
			if(showAlpha){
				dialog.setBgAlpha();
			}
    		dialog.show();
        } catch (Exception e) {
        	dialog=null;
            e.printStackTrace();
        }
		return dialog;
	}
	
	/**
	 * 弹出图片对话框
	 */
	public static ImgDialog newImgDialogWithClose(Context context,int imgResID,boolean cancelable){
		ImgDialog dialog = null;
		try {
			dialog = new ImgDialog(context,imgResID,R.style.common_dialog);
			dialog.setCancelable(cancelable);
			// Unlike newImgDialogex, the background is left as the layout default.
			dialog.showBtnClose(View.VISIBLE);
			final ImgDialog dialog_f = dialog;
			dialog.mImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_f.dismiss();
				}
			});
    		dialog.show();
        } catch (Exception e) {
        	dialog=null;
            e.printStackTrace();
        }
		return dialog;
	}
	
	/**
	 * 弹出图片对话框
	 */
	public static ImgDialog newImgDialogImgPop(Context context,String imgURL,final String url,boolean cancelable){
		ImgDialog dialog = null;
		try{
			dialog = new ImgDialog(context,imgURL,R.style.common_dialog);
			dialog.setCancelable(cancelable);
			dialog.showBtnClose(View.VISIBLE);
			final ImgDialog dialog_f = dialog;
			// With an empty url a tap only dismisses. Otherwise it opens url in ActivityWeb
			// through gotoWebEx, then dismisses.
			dialog.mImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(url)){
						dialog_f.dismiss();
					}else{
						ActivityWeb.gotoWebEx(context, "彩票688", url);
						dialog_f.dismiss();
					}
				}
			});
			dialog.setBgAlpha();
    		dialog.show();
        } catch (Exception e) {
        	dialog=null;
            e.printStackTrace();
        }
		return dialog;
	}
	
	/**
	 * 弹出图片对话框
	 */
	public static ImgDialog newImgDialogImgPop(Context context,int imgResID,final String url,boolean cancelable){
		ImgDialog dialog = null;
		try{
			dialog = new ImgDialog(context,imgResID,R.style.common_dialog);
			dialog.setCancelable(cancelable);
			dialog.showBtnClose(View.VISIBLE);
			final ImgDialog dialog_f = dialog;
			dialog.mImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(url)){
						dialog_f.dismiss();
					}else{
						ActivityWeb.gotoWebEx(context, "彩票688", url);
						dialog_f.dismiss();
					}
				}
			});
			dialog.setBgAlpha();
    		dialog.show();
        } catch (Exception e) {
        	dialog=null;
            e.printStackTrace();
        }
		return dialog;
	}
	
}
