// Replacement for the Trinea android-common library (cn.trinea.android.common, not served):
// the memory image cache plus keeping its images across runs as PNG files named by the MD5 of
// their URL in <cache dir>/<tag>.
package cn.trinea.android.common.service.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCache extends ImageMemoryCache {

	public void loadDataFromDb(Context context, String tag) {
		File[] files = new File(context.getCacheDir(), tag).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (mCache.get(file.getName()) != null) {
				continue;
			}
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null) {
						mCache.put(file.getName(), bitmap);
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveDataToDb(Context context, String tag) {
		File dir = new File(context.getCacheDir(), tag);
		dir.mkdirs();
		for (Map.Entry<String, Bitmap> entry : mCache.snapshot().entrySet()) {
			File file = new File(dir, entry.getKey());
			if (file.exists()) {
				continue;
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
