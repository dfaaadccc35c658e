package com.syteza.cocos.core;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syteza.cocos.utils.GUtils;

import java.util.ArrayList;

public class DBApp extends SQLiteOpenHelper {

	public static final String KEY_ID = "_id";
	public static final String KEY_APPID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_ICON = "icon";
	public static final String KEY_APKURL = "apkurl";
	public static final String KEY_APKURLMD5 = "apkurlmd5";
	public static final String KEY_DES = "des";
	public static final String KEY_SIZE = "size";
	public static final String KEY_PKNAME = "pkname";
	public static final String KEY_DOWN = "down";
	public static final String KEY_DOWNSIZE = "downsize";
	public static final String KEY_OTHER = "other";

	private static final String TABLE_NAME = "app";
	private static final int DATABASE_VERSION = 1;
	/**
	 * A single handle is opened in init and shared by the instance methods. getDB opens a new one
	 * only while this is null.
	 */
	private SQLiteDatabase mDB;

	public static DBApp mDBApp;

	/**
	 * Built on first use. GUtils.mContext must already be set by then.
	 */
	public static DBApp DB() {
		if (mDBApp == null) {
			mDBApp = new DBApp(GUtils.mContext);
		}

		return mDBApp;
	}

	public DBApp(Context context) {
		super(context, "db_zui.db", null, DATABASE_VERSION);
		init();
	}

	public DBApp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		init();
	}

	/**
	 * getWritableDatabase runs onCreate for a new file. The createTable call that follows also
	 * makes the table when the file already existed without it, since IF NOT EXISTS makes the
	 * repeat harmless.
	 */
	private void init() {
		mDB = getWritableDatabase();
		createTable(mDB);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		// The column order here fixes the positions used by the INSERT in insertData: _id, id,
		// name, icon, apkurl, apkurlmd5, des, size, pkname, down, downsize, other.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_APPID + " VARCHAR, " + KEY_NAME + " VARCHAR, " + KEY_ICON + " VARCHAR, " + KEY_APKURL + " VARCHAR, "
				+ KEY_APKURLMD5 + " VARCHAR, " + KEY_DES + " VARCHAR, " + KEY_SIZE + " FLOAT, " + KEY_PKNAME + " VARCHAR, " + KEY_DOWN + " VARCHAR, " + KEY_DOWNSIZE + " FLOAT, " + KEY_OTHER + " VARCHAR )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only creates the table if it is missing. Existing rows and columns are left unchanged.
		createTable(db);
	}

	/**
	 * Skips a null app or an empty url. When a row with the same app id exists, nothing is
	 * inserted and its stored state and sizes are kept. If the lookup throws, the insert is still
	 * attempted.
	 */
	public void insertData(App one) {
		if (null == one || TextUtils.isEmpty(one.mAppApkUrl)) {
			return;
		}

		try {
			Cursor c = mDB.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_APPID + "=? ", new String[] { String.valueOf(one.mAppID) });
			if (c.getCount() > 0) {
				c.close();
				return;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mDB.beginTransaction();

			// The null _id lets AUTOINCREMENT assign one. A new row starts with state "0",
			// downsize 0 and other "". The url hash is computed with the same GUtils.EncryptMD5
			// the lookups use, so later url-based updates match this row.
			mDB.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { one.mAppID, one.mAppName, one.mAppIcon, one.mAppApkUrl, GUtils.EncryptMD5(one.mAppApkUrl), one.mAppDes, one.mAppSize, one.mAppPKName, "0", 0.0f, "" });

			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDB.endTransaction();

		}

		testShowwwwwww();
	}

	// Download states: 0 none, 1 loading, 2 paused, 3 done, 4 installed, 5 uninstalled
	public void updateDownStateNone(String apkurlmd5) {
		updateDownState(apkurlmd5, "0");
	}

	public void updateDownStateLoading(String apkurlmd5) {
		updateDownState(apkurlmd5, "1");
	}

	public void updateDownStatePaused(String apkurlmd5) {
		updateDownState(apkurlmd5, "2");
	}

	public void updateDownStateOK(String apkurlmd5) {
		updateDownState(apkurlmd5, "3");
	}

	public void updateDownState(String apkurlmd5, String state) {
		if ((apkurlmd5.startsWith("http://") || apkurlmd5.startsWith("https://"))) {
			apkurlmd5 = GUtils.EncryptMD5(apkurlmd5);
		}

		try {
			mDB.beginTransaction();

			mDB.execSQL("UPDATE " + TABLE_NAME + " SET " + KEY_DOWN + "=? WHERE " + KEY_APKURLMD5 + "=? ", new Object[] { state, apkurlmd5 });

			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDB.endTransaction();
		}

		testShowwwwwww();
	}

	public void updateDownStateInstalled(String pkname) {
		updateDownStateInstall(pkname, "4");
	}

	public void updateDownStateUninstalled(String pkname) {
		updateDownStateInstall(pkname, "5");
	}

	/**
	 * Matches on package name rather than url hash, so every row with that package gets the new
	 * state.
	 */
	public void updateDownStateInstall(String pkname, String state) {
		try {
			getDB().beginTransaction();
			getDB().execSQL("UPDATE " + TABLE_NAME + " SET " + KEY_DOWN + "=? WHERE " + KEY_PKNAME + "=? ", new Object[] { state, pkname });

			getDB().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getDB().endTransaction();
		}

		testShowwwwwww();
	}

	/**
	 * Returns "" when no row matches or the query fails. It reads through the singleton's handle
	 * rather than this instance's field.
	 */
	public String getAppState(String apkurlmd5) {
		String state = "";

		if ((apkurlmd5.startsWith("http://") || apkurlmd5.startsWith("https://"))) {
			apkurlmd5 = GUtils.EncryptMD5(apkurlmd5);
		}

		try {
			Cursor c = DB().getDB().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_APKURLMD5 + "=? LIMIT 1 ", new String[] { String.valueOf(apkurlmd5) });
			if (null != c) {
				while (c.moveToNext()) {
					try {

						state = c.getString(c.getColumnIndex(KEY_DOWN));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * Resets loading (1) and paused (2) rows to none (0), and leaves done, installed and
	 * uninstalled rows alone. Runs on the singleton.
	 */
	public static void updateDownStateAll() {
		try {
			DB().getDB().beginTransaction();
			DB().getDB().execSQL("UPDATE " + TABLE_NAME + " SET " + KEY_DOWN + "='0' WHERE " + KEY_DOWN + "='1' OR " + KEY_DOWN + "='2' ");
			DB().getDB().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DB().getDB().endTransaction();
		}

		testShowwwwwww();
	}

	/**
	 * The float is joined into the SQL text, so 12.5f becomes "size=12.5". Only the hash is bound
	 * as a parameter.
	 */
	public void updateApkSize(String apkurlmd5, float size) {
		if ((apkurlmd5.startsWith("http://") || apkurlmd5.startsWith("https://"))) {
			apkurlmd5 = GUtils.EncryptMD5(apkurlmd5);
		}

		try {
			mDB.beginTransaction();
			mDB.execSQL("UPDATE " + TABLE_NAME + " SET " + KEY_SIZE + "=" + size + " WHERE " + KEY_APKURLMD5 + "=? ", new Object[] { apkurlmd5 });
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDB.endTransaction();
		}

		testShowwwwwww();
	}

	/**
	 * Same pattern as updateApkSize, writing the downsize column.
	 */
	public void updateDownSize(String apkurlmd5, float size) {
		if ((apkurlmd5.startsWith("http://") || apkurlmd5.startsWith("https://"))) {
			apkurlmd5 = GUtils.EncryptMD5(apkurlmd5);
		}

		try {
			mDB.beginTransaction();
			mDB.execSQL("UPDATE " + TABLE_NAME + " SET " + KEY_DOWNSIZE + "=" + size + " WHERE " + KEY_APKURLMD5 + "=? ", new Object[] { apkurlmd5 });
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDB.endTransaction();
		}

	}

	/**
	 * Needs a non-empty clause and non-null args. Deleting the whole table goes through
	 * clearAllData instead.
	 */
	public void deleteData(String whereClause, String[] whereArgs) {
		if (TextUtils.isEmpty(whereClause) || whereArgs == null) {
			return;
		}

		try {
			mDB.delete(TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearAllData() {
		try {
			mDB.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The where text and limit are pasted into the SQL as given. A positive ascOrDesc adds ASC, a
	 * negative one adds DESC, and 0 adds nothing. For example, ("size", -1, "10", "down='3'")
	 * builds "SELECT * FROM app WHERE down='3' ORDER BY size  DESC  LIMIT 10". A row that fails to
	 * map is skipped, and any error yields the rows gathered so far.
	 */
	public ArrayList<App> queryData(String orderBy, int ascOrDesc, String limit, String where) {
		ArrayList<App> ones = new ArrayList<App>();

		try {
			String sSql = "SELECT * FROM " + TABLE_NAME;

			if ((null != where) && (where.trim().length() > 0)) {
				sSql += " WHERE " + where;
			}

			if ((null != orderBy) && (orderBy.trim().length() > 0)) {
				sSql += " ORDER BY " + orderBy;
			}

			if (ascOrDesc != 0) {
				String sAscOrDesc = " ASC ";
				if (ascOrDesc < 0) {
					sAscOrDesc = " DESC ";
				}

				sSql += " " + sAscOrDesc;
			}

			if ((null != limit) && (limit.trim().length() > 0)) {
				sSql += " LIMIT " + limit;
			}

			Cursor c = mDB.rawQuery(sSql, null);
			if (c != null) {
				while (c.moveToNext()) {
					try {
						App one = new App();

						one.mAppID = c.getString(c.getColumnIndex(KEY_APPID));
						one.mAppName = c.getString(c.getColumnIndex(KEY_NAME));
						one.mAppIcon = c.getString(c.getColumnIndex(KEY_ICON));
						one.mAppApkUrl = c.getString(c.getColumnIndex(KEY_APKURL));
						one.mAppApkMD5 = c.getString(c.getColumnIndex(KEY_APKURLMD5));
						one.mAppDes = c.getString(c.getColumnIndex(KEY_DES));
						one.mAppSize = c.getFloat(c.getColumnIndex(KEY_SIZE));
						one.mAppPKName = c.getString(c.getColumnIndex(KEY_PKNAME));
						one.mAppDown = c.getString(c.getColumnIndex(KEY_DOWN));
						one.mAppDownSize = c.getFloat(c.getColumnIndex(KEY_DOWNSIZE));
						one.mAppOther = c.getString(c.getColumnIndex(KEY_OTHER));

						ones.add(one);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ones;
	}

	/**
	 * sqlEscapeString quotes the name, so it can sit directly in the where text.
	 */
	public static App getAppFromDBPKName(String pkname) {
		return getAppFromDB(" " + KEY_PKNAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(pkname)) + " ");
	}

	public static App getAppFromDBAPKURLMD5(String apkurlmd5) {
		if ((apkurlmd5.startsWith("http://") || apkurlmd5.startsWith("https://"))) {
			apkurlmd5 = GUtils.EncryptMD5(apkurlmd5);
		}

		return getAppFromDB(" " + KEY_APKURLMD5 + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(apkurlmd5)) + " ");
	}

	/**
	 * Always returns an App and never null. When nothing matches or the query fails, its fields
	 * keep App's defaults, so callers must check a field such as mAppID. The where text is used as
	 * given.
	 */
	public static App getAppFromDB(String where) {
		App app = new App();

		try {
			Cursor c = DB().getDB().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + where + " LIMIT 1 ", null);

			if (null != c) {
				while (c.moveToNext()) {
					try {
						app.mAppID = c.getString(c.getColumnIndex(KEY_APPID));
						app.mAppName = c.getString(c.getColumnIndex(KEY_NAME));
						app.mAppIcon = c.getString(c.getColumnIndex(KEY_ICON));
						app.mAppApkUrl = c.getString(c.getColumnIndex(KEY_APKURL));
						app.mAppApkMD5 = c.getString(c.getColumnIndex(KEY_APKURLMD5));
						app.mAppDes = c.getString(c.getColumnIndex(KEY_DES));
						app.mAppSize = c.getFloat(c.getColumnIndex(KEY_SIZE));
						app.mAppPKName = c.getString(c.getColumnIndex(KEY_PKNAME));
						app.mAppDown = c.getString(c.getColumnIndex(KEY_DOWN));
						app.mAppDownSize = c.getFloat(c.getColumnIndex(KEY_DOWNSIZE));
						app.mAppOther = c.getString(c.getColumnIndex(KEY_OTHER));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return app;
	}

	public static void testShowwwwwww() {
	}

	public SQLiteDatabase getDB() {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}

		return mDB;
	}

	/**
	 * Closes the shared handle but leaves mDB set, so getDB does not reopen it.
	 */
	public void closeDB() {
		try {
			if (mDB != null) {
				mDB.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
