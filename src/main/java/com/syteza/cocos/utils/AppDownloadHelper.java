/*
 * Downloads one APK URL on a background AsyncTask into a file named by the URL's MD5, resuming
 * from any bytes already on disk, and optionally installs it when done. The download state lives
 * in the DBApp record for that MD5: start, pause and resume only write that state, and the running
 * loop in doInBackground reads it back before every chunk. Helpers are kept in a static map under
 * the same MD5 key, so getDownloader hands callers the running instance. Because a task can
 * execute only once, start replaces a finished or failed helper with a fresh one. Listeners are
 * called on the UI thread from the AsyncTask callbacks.
 */
package com.syteza.cocos.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.syteza.cocos.core.App;
import com.syteza.cocos.core.DBApp;
import com.syteza.cocos.core.ReportUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/***
 App的下载管理器,根据每个app的ApkUrlMD5，对应不同的下载实例
 */
@SuppressLint("NewApi")
public class AppDownloadHelper extends AsyncTask<String, Integer, String> {

    /**
     * Callbacks for one download; the helper calls each of them on every registered non-null
     * listener.
     */
    public interface AppDownLoadListener {
        void onStart();
        void onPause();
        void onResume();
        void onProgress(int progress);
        void onOK();
        void onFailed();
    }

    /**
     * Always mOutputDir plus the MD5 of mUrl, so every helper for the same URL writes the same
     * file.
     */
    private File mOutputFile;//下载任务对应的文件
    private File mOutputDir;//下载路径
    private Context mContext;

    /**
     * Results returned by doInBackground and compared in onPostExecute.
     */
    private final String FLAG_FAILED = "failed"; //下载失败的标记
    private final String FLAG_SUCCEEDED = "succeeded";//下载成功的标记

    /**
     * Held from onPreExecute until onCancelled or onPostExecute, so the CPU keeps running during
     * the download while the screen is off.
     */
    private PowerManager.WakeLock mWakeLock;

    private String mUrl = "";//apk下载地址
    /**
     * Read in start and onPostExecute; getDownloader overwrites it on every lookup, so the last
     * caller decides.
     */
    private boolean mIsNeedInstall = true; //是否需要下载下来就安装

    private ArrayList<AppDownLoadListener> mDownLoadListeners = new ArrayList<>();//下载回调

    /**
     * Shared by all helpers and keyed by the URL's MD5; each constructor puts itself in, replacing
     * any earlier helper for that URL.
     */
    public static HashMap<String, AppDownloadHelper> appDownloadHelpers = new HashMap<>();

    /**
     * Registers the new helper in appDownloadHelpers before start is called; a null URL becomes
     * empty, and start then does nothing.
     */
    public AppDownloadHelper(Context context, String url) {
        this.mContext = context;
        if (mOutputDir == null) {
            mOutputDir = GUtils.getFileDir();
            if (!mOutputDir.exists()) {
                mOutputDir.mkdirs();
            }
        }

        mUrl = GUtils.checkEmpty(url, "");
        appDownloadHelpers.put(GUtils.getFileNameMD5(mUrl), this);
        mOutputFile = new File(mOutputDir, GUtils.getFileNameMD5(mUrl));
    }

    /**
     * Same as the two-argument constructor, except that the install-after-download flag is set by
     * the caller.
     */
    public AppDownloadHelper(Context context, String url, boolean isNeedInstall) {
        this.mContext = context;
        if (mOutputDir == null) {
            mOutputDir = GUtils.getFileDir();
            if (!mOutputDir.exists()) {
                mOutputDir.mkdirs();
            }
        }
        this.mIsNeedInstall = isNeedInstall;
        mUrl = GUtils.checkEmpty(url, "");
        appDownloadHelpers.put(GUtils.getFileNameMD5(mUrl), this);
        mOutputFile = new File(mOutputDir, GUtils.getFileNameMD5(mUrl));
    }


    public void start() {
        start(null);
    }

    /**
     * 开始下载App对应的Apk
     * @param downLoadListener
     */
    public void start(AppDownLoadListener downLoadListener) {
        // Any exception here is printed and swallowed, so callers get no failure signal and the
        // listener is not told.
        try {
            if (!TextUtils.isEmpty(mUrl)) {
                String name = GUtils.getFileNameMD5(mUrl);

                App app = DBApp.getAppFromDBAPKURLMD5(name);
                // With no usable DB record, a new one is filled in with the MD5 as both ID and APK
                // MD5, so later lookups by that MD5 find it.
                if (!App.isAppOK(app)) {
                    app.mAppID = name;
                    app.mAppApkUrl = mUrl;
                    app.mAppApkMD5 = name;
                    DBApp.DB().insertData(app);
                }

                // An APK file already on disk skips the download; the listener is not added and
                // gets no callback.
                if (GUtils.isApkFileOK(app)) {
                    if (mIsNeedInstall) {
                        GUtils.tryInstallApp(mUrl);
                    }
                }
                else {
                    // The same listener is never added twice, even when start is called again for
                    // a running download.
                    if (downLoadListener != null && !getDownLoadListeners().contains(downLoadListener)) {
                        getDownLoadListeners().add(downLoadListener);
                    }


                    // State "1" changes nothing.
                    if (app.mAppDown.equals("1")) {
                    }
                    else if (app.mAppDown.equals("2")) {
                        // State "2" is only set back to loading here; the running loop in
                        // doInBackground sees the new state on its next check and goes on reading.
                        DBApp.DB().updateDownStateLoading(name);
                    }
                    else if (app.mAppDown.equals("3") || app.mAppDown.equals("4") || app.mAppDown.equals("5") || getStatus() == Status.FINISHED) {
                        cancel(true);
                        deleteFile();
                        DBApp.DB().updateDownSize(name, 0);
                        DBApp.DB().updateDownStateNone(name);
                        removeDownloader(GUtils.getFileNameMD5(mUrl));
                        new AppDownloadHelper(mContext, mUrl).start(downLoadListener);
                        return;
                    }
                    else {
                        // THREAD_POOL_EXECUTOR lets several downloads run at once; plain execute
                        // on newer APIs would run them one after another.
                        DBApp.DB().updateDownStateLoading(name);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            executeOnExecutor(THREAD_POOL_EXECUTOR);
                        } else {
                            execute();
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the DB state changes; the background loop sees it on its next check and waits there,
     * keeping the connection open.
     */
    public void pause() {
        DBApp.DB().updateDownStatePaused(GUtils.getFileNameMD5(mUrl));
        onPause();
    }

    /**
     * Sets the loading state that the waiting loop checks for, then calls each listener's
     * onResume.
     */
    public void resume() {
        DBApp.DB().updateDownStateLoading(GUtils.getFileNameMD5(mUrl));
        onResume();
    }

    @Override
    protected String doInBackground(String... params) {
        if (TextUtils.isEmpty(mUrl)) {
            return FLAG_FAILED;
        }

        HttpURLConnection connection = null;
        InputStream is = null;
        RandomAccessFile output = null;

        try {
            URL url = new URL(mUrl);
            int startPosition = 0;
            int length = 0;

            connection = (HttpURLConnection) url.openConnection();
            connection.setAllowUserInteraction(true);
            // -1 when the server sends no length; this value, not a Range request, decides resume,
            // skipping and completion below.
            length = connection.getContentLength();
            String name = GUtils.getFileNameMD5(mUrl);
            DBApp.DB().updateApkSize(name, length);

            // Bytes already in the local file mark where writing resumes.
            startPosition = GUtils.getFileSize(mOutputFile);

            // A local file longer than the server's length is discarded; a missing file with an
            // unknown length is reported as failed.
            if (startPosition > length) {//文件不对，清空
                deleteFile();
                startPosition = 0;
                if (mOutputFile == null || !mOutputFile.exists()) {
                    mOutputFile = new File(mOutputDir, name);
                    if (length < 0) {//长度未知
                        return FLAG_FAILED;
                    }
                }
            }
            else if (startPosition == length) {
                return FLAG_SUCCEEDED;
            }

            // The download event is reported only when no bytes were on disk, so a resumed
            // download is not counted twice.
            if (startPosition <= 0) {
                ReportUtils.reportApp(mContext, DBApp.getAppFromDBAPKURLMD5(name), "key_app_download", "");
            }


            is = connection.getInputStream();
            // "rw" keeps the existing bytes, and seek puts writes right after them.
            output = new RandomAccessFile(mOutputFile, "rw");
            output.seek(startPosition);

            byte[] buffer = new byte[10240];
            int readLen = 0;
            int totalRead = 0;
            int newLen = 0;
            boolean _move2Pos = false;
            while (true) {
                // The DB state is read again before each chunk, which is how pause, resume and
                // cancel from other threads reach this loop.
                App app = DBApp.getAppFromDBAPKURLMD5(name);
                if (app.mAppDown.equals("0")) {
                    DBApp.DB().updateDownStateLoading(name);
                }
                else if (app.mAppDown.equals("2")) {
                    // Waits in 300 ms steps without reading while the state is "2".
                    Thread.sleep(300);
                    continue;
                }
                else if (app.mAppDown.equals("3") || app.mAppDown.equals("4") || app.mAppDown.equals("5")) {
                    return FLAG_FAILED;
                }

                // No Range header was sent, so the server streams from byte zero and totalRead
                // counts from the start of the file, not from startPosition.
                readLen = is.read(buffer);
                if (readLen > 0) {
                    newLen = 0;
                    totalRead += readLen;

                    //跳过本地文件中已有的部分
                    if (totalRead <= startPosition) {
                        continue;
                    }

                    newLen = totalRead - startPosition;
                    // Only the first chunk that crosses startPosition is written in part. With
                    // startPosition 15000 and 10240-byte reads, the first read (total 10240) is
                    // skipped; the second brings the total to 20480, so newLen is 5480 and bytes
                    // 4760 to 10239 of the buffer are written.
                    if (startPosition > 0 && !_move2Pos) {
                        _move2Pos = true;
                        output.write(buffer, readLen - newLen, newLen);
                    }
                    else {
                        output.write(buffer, 0, readLen);
                    }
                }

                // Float math keeps totalRead * 100 from overflowing an int; values below 2 are
                // raised to 2, so 5000 of 1000000 bytes (0 percent) shows as 2.
                int progress = (int) ((float) totalRead * 100 / length);
                if (progress <= 2) {
                    progress = 2;
                }
                publishProgress(progress);
                // Saving totalRead after each chunk keeps the DB size in step with the file.
                DBApp.DB().updateDownSize(name, totalRead);

                // The loop stops only once totalRead reaches the server length.
                if (totalRead >= length) {
                    DBApp.DB().updateDownStateOK(name);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return FLAG_FAILED;
        } finally {
            // Each close has its own try, so a failure closing the file still lets the stream and
            // connection close.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return FLAG_SUCCEEDED;
    }

    /**
     * Returns the existing or a new helper, with install after download turned on.
     */
    public static AppDownloadHelper getDownloader(Context context, String url) {
        return getDownloader(context, url, true, true);
    }

    /**
     * A null context falls back to GUtils.mContext and an empty URL to a fixed default. An
     * existing helper gets needInstall; with none and needCreateOne false the result is null.
     */
    public static AppDownloadHelper getDownloader(Context context, String url, boolean needCreateOne, boolean needInstall) {
        if (context == null) {
            context = GUtils.mContext;
        }

        if (TextUtils.isEmpty(url)) {
            url = "http://cdn.example/app.apk";
        }

        if (appDownloadHelpers == null) {
            appDownloadHelpers = new HashMap<>();
        }

        AppDownloadHelper helper = appDownloadHelpers.get(GUtils.getFileNameMD5(url));
        if (helper != null) {
            helper.mIsNeedInstall = needInstall;
        }
        else {
            if(needCreateOne) {
                helper = new AppDownloadHelper(context, url, needInstall);
                helper.mIsNeedInstall = needInstall;
            }
        }
        return helper;
    }

    /**
     * Only drops the map entry; the helper and any running task go on.
     */
    public static void removeDownloader(String apkUrlMD5) {
        if (appDownloadHelpers != null && !TextUtils.isEmpty(apkUrlMD5)) {
            appDownloadHelpers.remove(apkUrlMD5);
        }
    }

    /**
     * Null entries are removed first, walking from the end so removals by index don't shift
     * entries not yet checked.
     */
    public void pushDownloadListener(AppDownLoadListener downLoadListener) {
        if (downLoadListener != null) {
            for (int i = getDownLoadListeners().size() - 1; i >= 0; i--) {
                AppDownLoadListener itemListener = getDownLoadListeners().get(i);
                if (itemListener == null) {
                    getDownLoadListeners().remove(i);
                }
            }

            if (!getDownLoadListeners().contains(downLoadListener)) {
                getDownLoadListeners().add(downLoadListener);
            }
        }
    }

    /**
     * Created lazily, so callers never see null.
     */
    public ArrayList<AppDownLoadListener> getDownLoadListeners() {
        if (mDownLoadListeners == null) {
            mDownLoadListeners = new ArrayList<>();
        }
        return mDownLoadListeners;
    }

    /**
     * True only when an existing file was deleted.
     */
    private boolean deleteFile() {
        try {
            if (mOutputFile != null && mOutputFile.exists()) {
                return mOutputFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Walks from the end so null listeners can be removed by index in the same pass; every
     * dispatch loop below does the same.
     */
    private void onPause() {
        for (int i = getDownLoadListeners().size() - 1; i >= 0; i--) {
            AppDownLoadListener itemListener = getDownLoadListeners().get(i);
            if (itemListener != null) {
                itemListener.onPause();
            }
            else {
                getDownLoadListeners().remove(i);
            }
        }
    }

    private void onResume() {
        for (int i = getDownLoadListeners().size() - 1; i >= 0; i--) {
            AppDownLoadListener itemListener = getDownLoadListeners().get(i);
            if (itemListener != null) {
                itemListener.onResume();
            }
            else {
                getDownLoadListeners().remove(i);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Partial wake lock: keeps the CPU on but not the screen; the class name is its tag.
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        for (int i = getDownLoadListeners().size() - 1; i >= 0; i--) {
            AppDownLoadListener itemListener = getDownLoadListeners().get(i);
            if (itemListener != null) {
                itemListener.onStart();
            }
            else {
                getDownLoadListeners().remove(i);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        for (int i = getDownLoadListeners().size() - 1; i >= 0; i--) {
            AppDownLoadListener itemListener = getDownLoadListeners().get(i);
            if (itemListener != null) {
                itemListener.onProgress(values[0]);
            }
            else {
                getDownLoadListeners().remove(i);
            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reaches onPostExecute, so the lock is released here as well.
        if (mWakeLock != null)
            mWakeLock.release();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (mWakeLock != null)
                mWakeLock.release();


            // No output file means failure whatever the result was: the DB state is reset and
            // listeners get onFailed.
            if (mOutputFile == null || !mOutputFile.exists()) {
                deleteFile();
                DBApp.DB().updateDownStateNone(GUtils.getFileNameMD5(mUrl));
                for (int i = getDownLoadListeners().size() - 1; i >= 0; i--) {
                    AppDownLoadListener itemListener = getDownLoadListeners().get(i);
                    if (itemListener != null) {
                        itemListener.onFailed();
                    }
                    else {
                        getDownLoadListeners().remove(i);
                    }
                }
                return;
            }

            // The file name is the URL's MD5, the same key as the DB record.
            String name = mOutputFile.getName();

            // A failed download deletes its partial file, so the next start begins again at byte
            // zero.
            if (result.equals(FLAG_FAILED)) {
                deleteFile();
                DBApp.DB().updateDownStateNone(name);
                for (int i = getDownLoadListeners().size() - 1; i >= 0; i--) {
                    AppDownLoadListener itemListener = getDownLoadListeners().get(i);
                    if (itemListener != null) {
                        itemListener.onFailed();
                    }
                    else {
                        getDownLoadListeners().remove(i);
                    }
                }
            }
            else if (result.equals(FLAG_SUCCEEDED)) {
                // Listeners get onOK before the install attempt; an exception while installing or
                // reporting is only printed.
                try {
                    DBApp.DB().updateDownStateOK(name);
                    for (int i = getDownLoadListeners().size() - 1; i >= 0; i--) {
                        AppDownLoadListener itemListener = getDownLoadListeners().get(i);
                        if (itemListener != null) {
                            itemListener.onOK();
                        }
                        else {
                            getDownLoadListeners().remove(i);
                        }
                    }

                    if (mIsNeedInstall) {
                        GUtils.tryInstallApk(name);
                        ReportUtils.reportApp(mContext, DBApp.getAppFromDBAPKURLMD5(name), "key_app_tryinstall", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }
}
