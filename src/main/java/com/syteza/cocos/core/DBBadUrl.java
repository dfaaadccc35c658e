/*
 * Stores pairs of bad and good URLs in a SQLite table and uses them to replace an APK download URL
 * with a stored one. A shared instance from DB() opens the "db_zui.db" file once. Its constructor
 * opens a writable handle, keeps it in mDB and creates the table if it is absent, and the other
 * methods reuse that handle. insertData skips a row whose bad, good and id already exist;
 * queryData builds a SELECT from caller-supplied clauses and maps the rows to BadUrl objects;
 * getGoodUrl is the lookup built on queryData. The data methods print SQL errors and swallow them
 * rather than throwing.
 */
package com.syteza.cocos.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syteza.cocos.utils.GUtils;

import java.util.ArrayList;

public class DBBadUrl extends SQLiteOpenHelper {

    /**
     * The handle every query here runs on. init opens it, and insertData and getDB reopen it when
     * it is null.
     */
    private SQLiteDatabase mDB;
    /**
     * Shared instance, created on the first DB() call.
     */
    public static DBBadUrl mDBBadUrl;

    private static final String TABLE_NAME = "badurl";
    private static final int DATABASE_VERSION = 1;

    public static final String KEY_ID = "_id";
    public static final String KEY_URLID = "id";
    public static final String KEY_DES = "des";
    public static final String KEY_GOOD = "good";
    public static final String KEY_BAD = "bad";
    public static final String KEY_TIME = "time";

    /**
     * Creates the table at once even when the file already existed at this version, because
     * onCreate only runs for a new file.
     */
    public DBBadUrl(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        init();
    }

    public DBBadUrl(Context context) {
        super(context, "db_zui.db", null, DATABASE_VERSION);
        init();
    }

    /**
     * getWritableDatabase runs onCreate or onUpgrade first when needed, so createTable can run
     * twice; IF NOT EXISTS makes the repeat harmless.
     */
    private void init() {
        mDB = getWritableDatabase();
        createTable(mDB);
    }

    /**
     * Builds the instance from GUtils.mContext, so that context must be set before the first call.
     */
    public static DBBadUrl DB() {
        if (mDBBadUrl == null) {
            mDBBadUrl = new DBBadUrl(GUtils.mContext);
        }
        return mDBBadUrl;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Column order is _id, id, des, good, bad, time, and the positional VALUES in insertData
     * depends on it.
     */
    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_URLID + " VARCHAR"
                + ", " + KEY_DES + " VARCHAR" + ", " + KEY_GOOD + " VARCHAR" + ", " + KEY_BAD + " VARCHAR"
                + ", " + KEY_TIME + " BIGINT "
                + ")");
    }

    /**
     * Only makes sure the table exists; existing rows and columns are kept as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db);
    }

    /**
     * A null record is ignored. Rows count as duplicates when bad, good and id match, while des
     * and time are ignored, so a repeat that differs only in time is dropped.
     */
    public void insertData(BadUrl one) {
        if (one == null) {
            return;
        }
        if (mDB == null) {
            mDB = getWritableDatabase();
        }
        try {
            // Skip the insert when the same record is already stored
            Cursor c = mDB.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_BAD + "=? AND " + KEY_GOOD + "=? AND " + KEY_URLID + "=? ",
                    new String[]{
                            String.valueOf(one.mBad), String.valueOf(one.mGood), String.valueOf(one.mID)
                    });
            if (c.getCount() > 0) {
                c.close();
                return;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // endTransaction in finally commits only after setTransactionSuccessful has been
            // reached; otherwise the insert is rolled back.
            mDB.beginTransaction();
            // Passing null for _id lets AUTOINCREMENT assign the key.
            mDB.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null, ?, ?, ?, ?, ?)",
                    new Object[]{
                            one.mID, one.mDes, one.mGood, one.mBad, one.mTime
                    });
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * Does nothing when the where clause is empty or the args are null, so it cannot wipe the
     * table; clearAllData does that.
     */
    public void deleteData(String strWhere, String[] sArgs) {
        if (TextUtils.isEmpty(strWhere) || sArgs == null) {
            return;
        }
        try {
            mDB.delete(TABLE_NAME, strWhere, sArgs);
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
     * Appends the clauses verbatim: like becomes the WHERE body, a positive ascOrDesc gives ASC, a
     * negative one gives DESC and zero gives none. getGoodUrl's call ("time", -1, "1", "bad LIKE
     * '%app.apk%'") produces "SELECT * FROM badurl WHERE bad LIKE '%app.apk%' ORDER BY time DESC
     * LIMIT 1". On any error it returns the rows read so far, never null.
     */
    public ArrayList<BadUrl> queryData(String orderByColumn, int ascOrDesc, String limit, String like) {
        ArrayList<BadUrl> ones = new ArrayList<BadUrl>();
        try {
            String sSql = "SELECT * FROM " + TABLE_NAME;

            if (like != null && like.trim().length() > 0) {
                sSql += " WHERE " + like;
            }
            if (orderByColumn != null && orderByColumn.trim().length() > 0) {
                sSql += " ORDER BY " + orderByColumn;
            }
            if (ascOrDesc != 0) {
                String sAscOrDesc = " ASC ";
                if (ascOrDesc < 0) {
                    sAscOrDesc = " DESC ";
                }
                sSql += " " + sAscOrDesc;
            }
            if (limit != null && limit.trim().length() > 0) {
                sSql += " LIMIT " + limit;
            }
            Cursor c = mDB.rawQuery(sSql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    // A row that fails to map is skipped and the remaining rows are still read.
                    try {
                        BadUrl one = new BadUrl();
                        one.mID = c.getString(c.getColumnIndex(KEY_URLID));
                        one.mDes = c.getString(c.getColumnIndex(KEY_DES));
                        one.mGood = c.getString(c.getColumnIndex(KEY_GOOD));
                        one.mBad = c.getString(c.getColumnIndex(KEY_BAD));
                        one.mTime = c.getLong(c.getColumnIndex(KEY_TIME));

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

    public SQLiteDatabase getDB() {
        if (mDB == null) {
            mDB = getWritableDatabase();
        }
        return mDB;
    }

    public void closeDB() {
        try {
            if (null != mDB) {
                mDB.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input gives "". Input that is not http or has no ".apk" is returned unchanged.
     * Otherwise the query is cut at the last "?" and the text after the last "/" becomes the key:
     * ".../dir/app.apk?v=2" gives "app.apk". The newest row whose bad contains that key supplies
     * the result. With no match, the URL is returned unchanged.
     */
    public static String getGoodUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String goodUrl = url;
        if (goodUrl.contains(".apk") && goodUrl.startsWith("http")) {
            String key = goodUrl;
            if (key.contains("?")) {
                key = key.substring(0, key.lastIndexOf("?"));
            }
            key = key.substring(key.lastIndexOf("/") + 1, key.length());
            // Doubling single quotes keeps the key inside the SQL string literal, and the % on
            // both sides lets the key appear anywhere within a stored bad URL.
            ArrayList<BadUrl> ones = DB().queryData(KEY_TIME, -1, "1", KEY_BAD + " LIKE " + "'%" + key.replace("'", "''") + "%'");
            if (ones != null && ones.size() > 0) {
                // The stored good value is returned as is, so an empty good column gives an empty
                // result.
                goodUrl = ones.get(0).mGood;
            }
        }
        return goodUrl;
    }

    public static void testShowwwwwww() {
    }
}
