// Replacement for the Trinea android-common library (cn.trinea.android.common, not served):
// hands out the one image cache of the app.
package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageCache;

public class CacheManager {
	private static ImageCache mImageCache = null;

	public static synchronized ImageCache getImageCache() {
		if (mImageCache == null) {
			mImageCache = new ImageCache();
		}
		return mImageCache;
	}
}
