// Replacement for the Trinea android-common library (cn.trinea.android.common, not served):
// keeps images in memory by the MD5 of their URL and fetches the missing ones over HTTP off the
// main thread; the listener is called on the main thread.
package cn.trinea.android.common.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.util.DigestUtils;

public class ImageMemoryCache {
	private static final int THREAD_COUNT = 3;
	private static final int TIMEOUT = 15000;

	protected final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int)(Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnImageCallbackListener mListener = null;

	public interface OnImageCallbackListener {
		void onPreGet(String imageUrl, View view);

		void onGetNotInCache(String imageUrl, View view);

		void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

		void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
	}

	public void setOnImageCallbackListener(OnImageCallbackListener listener) {
		mListener = listener;
	}

	/**
	 * @return true when the image was in memory and has been delivered already
	 */
	public boolean get(final String imageUrl, final View view) {
		if (mListener != null) {
			mListener.onPreGet(imageUrl, view);
		}
		Bitmap bitmap = mCache.get(DigestUtils.md5(imageUrl));
		if (bitmap != null) {
			if (mListener != null) {
				mListener.onGetSuccess(imageUrl, bitmap, view, true);
			}
			return true;
		}
		if (mListener != null) {
			mListener.onGetNotInCache(imageUrl, view);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				Throwable cause = null;
				try {
					loaded = fetch(imageUrl);
					if (loaded != null) {
						mCache.put(DigestUtils.md5(imageUrl), loaded);
					} else {
						cause = new IOException("not an image: " + imageUrl);
					}
				} catch (Exception e) {
					cause = e;
				}
				final Bitmap result = loaded;
				final FailedReason failedReason = cause == null ? null : new FailedReason(cause);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener == null) {
							return;
						}
						if (result != null) {
							mListener.onGetSuccess(imageUrl, result, view, false);
						} else {
							mListener.onGetFailed(imageUrl, null, view, failedReason);
						}
					}
				});
			}
		});
		return false;
	}

	private static Bitmap fetch(String imageUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(imageUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + imageUrl);
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
