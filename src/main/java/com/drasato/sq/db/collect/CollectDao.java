/*
 * Stores favourited items in the collect table and reads them back a page at a time. It also
 * deletes them by tid, all at once, or by end time. Each method first reopens the cached database
 * handle through CollectDbHelper whenever CommonUtils reports it closed, so callers need no
 * separate open step. saveItem calls isCollected to choose between update and insert, which keeps
 * one row per tid under the table's UNIQUE constraint. close releases the handle and clears the
 * helper, which leaves the instance nothing to reopen with.
 */
package com.drasato.sq.db.collect;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drasato.sq.bean.itemBody;
import com.drasato.sq.db.DbConstants;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.utils.CommonUtils;

import java.util.ArrayList;

public class CollectDao {
    private CollectDbHelper helper;
    /**
     * Opened lazily and shared by every method of this instance; it is released only in close.
     */
    private SQLiteDatabase database;

    public CollectDao(CollectDbHelper paramCollectDBHelper) {
        this.helper = paramCollectDBHelper;
    }

    /**
     * 存入一项商品
     */
    public int saveItem(itemBody address) {
        // Holds the update's affected-row count on one path and the new row id on the other, so
        // its meaning depends on which branch ran.
        int restId;
        // 根据tid查询表中是否已经有数据
        boolean findPhone = isCollected(address.getTid());
        // 已有则更新，否则插入
        if (findPhone) {
            // The update leaves tid out of the values because tid is the match key in the where
            // clause.
            ContentValues values = new ContentValues();
            if (CommonUtils.isDatabaseClosed(database))
                database = helper.getWritableDatabase();

            values.put(DbConstants.CollectColumns.COUPON_PRICE, address.getCoupon_price());
            values.put(DbConstants.CollectColumns.IMG_URL, address.getImg_url());
            values.put(DbConstants.CollectColumns.NOWPRICE, address.getNowprice());
            values.put(DbConstants.CollectColumns.PC_CLICK_URL, address.getPc_click_url());
            values.put(DbConstants.CollectColumns.PRICE, address.getPrice());
            values.put(DbConstants.CollectColumns.RATE, address.getRate());
            values.put(DbConstants.CollectColumns.TITLE, address.getTitle());
            values.put(DbConstants.CollectColumns.TYPE, address.getType());
            values.put(DbConstants.CollectColumns.VOLUME, address.getVolume());
            values.put(DbConstants.CollectColumns.YPRICE, address.getYprice());
            values.put(DbConstants.CollectColumns.IS_VIDEO, address.getIsvideo());
            values.put(DbConstants.CollectColumns.VIDEO_M4V, address.getVideom4v());
            values.put(DbConstants.CollectColumns.VIDEO_OGV, address.getVideoogv());
            values.put(DbConstants.CollectColumns.VIDEO_WEBM_V, address.getVideowebmv());
            values.put(DbConstants.CollectColumns.START_TIME, address.getStart_time());
            values.put(DbConstants.CollectColumns.END_TIME, address.getEnd_time());
            values.put(DbConstants.CollectColumns.CID, address.getCid());
            values.put(DbConstants.CollectColumns.SEO_KEYS, address.getSeo_keys());
            values.put(DbConstants.CollectColumns.ITEM_URL, address.getItem_url());
            // Matching on tid=? uses a bound argument; with tid UNIQUE, an existing row gives a
            // count of 1.
            restId = database.update(DbConstants.TABLE_NAME, values, DbConstants.CollectColumns.TID + "=?",
                    new String[]{address.getTid()});
        } else {
            ContentValues values = new ContentValues();
            if (CommonUtils.isDatabaseClosed(database))
                database = helper.getWritableDatabase();
            values.put(DbConstants.CollectColumns.COUPON_PRICE, address.getCoupon_price());
            values.put(DbConstants.CollectColumns.IMG_URL, address.getImg_url());
            values.put(DbConstants.CollectColumns.NOWPRICE, address.getNowprice());
            values.put(DbConstants.CollectColumns.PC_CLICK_URL, address.getPc_click_url());
            values.put(DbConstants.CollectColumns.PRICE, address.getPrice());
            values.put(DbConstants.CollectColumns.RATE, address.getRate());
            // Unlike the update branch, this one writes tid, so isCollected and deleteByTid can
            // find the new row.
            values.put(DbConstants.CollectColumns.TID, address.getTid());
            values.put(DbConstants.CollectColumns.TITLE, address.getTitle());
            values.put(DbConstants.CollectColumns.TYPE, address.getType());
            values.put(DbConstants.CollectColumns.VOLUME, address.getVolume());
            values.put(DbConstants.CollectColumns.YPRICE, address.getYprice());
            values.put(DbConstants.CollectColumns.IS_VIDEO, address.getIsvideo());
            values.put(DbConstants.CollectColumns.VIDEO_M4V, address.getVideom4v());
            values.put(DbConstants.CollectColumns.VIDEO_OGV, address.getVideoogv());
            values.put(DbConstants.CollectColumns.VIDEO_WEBM_V, address.getVideowebmv());
            values.put(DbConstants.CollectColumns.START_TIME, address.getStart_time());
            values.put(DbConstants.CollectColumns.END_TIME, address.getEnd_time());
            values.put(DbConstants.CollectColumns.CID, address.getCid());
            values.put(DbConstants.CollectColumns.SEO_KEYS, address.getSeo_keys());
            values.put(DbConstants.CollectColumns.ITEM_URL, address.getItem_url());
            // SQLiteDatabase.insert returns the row id, or -1 on error; the long is narrowed to
            // int to fit the shared return value.
            restId = (int) database.insert(DbConstants.TABLE_NAME, null, values);
        }
        return restId;
    }

    /**
     * 根据标识查询是否已收藏
     */
    public boolean isCollected(String tid) {
        if (CommonUtils.isDatabaseClosed(database))
            database = helper.getWritableDatabase();
        // The cursor is only probed for a first row.
        Cursor cursor = database.query(DbConstants.TABLE_NAME, null, DbConstants.CollectColumns.TID + "=?",
                new String[]{tid}, null, null, null);
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    /**
     * 根据标识删除
     */
    public int deleteByTid(String tid) {
        if (CommonUtils.isDatabaseClosed(database))
            database = helper.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when the tid was never saved.
        return database.delete(DbConstants.TABLE_NAME, DbConstants.CollectColumns.TID + "=?", new String[]{tid});
    }

    /**
     * 删除所有收藏记录
     */
    public int deleteAll() {
        if (CommonUtils.isDatabaseClosed(database))
            database = helper.getWritableDatabase();
        // A null where clause removes every row, and the return value is the count removed.
        return database.delete(DbConstants.TABLE_NAME, null, null);
    }

    /**
     * 删除过期收藏记录
     */
    public int deleteExpired(String end_time) {
        if (CommonUtils.isDatabaseClosed(database))
            database = helper.getWritableDatabase();
        // Removes rows whose end_time is at or before the given value. SQLite applies the integer
        // column's numeric affinity to the bound text, so passing "100" removes a row ending at
        // 100 but keeps one ending at 101.
        return database.delete(DbConstants.TABLE_NAME, DbConstants.CollectColumns.END_TIME + "<=?", new String[]{end_time});
    }

    /**
     * 分页查询收藏数据
     */
    public ArrayList<itemBody> queryPage(int currentPage, int pageSize) {
        if (CommonUtils.isDatabaseClosed(database))
            database = helper.getWritableDatabase();
        // Builds SQLite's "offset,count" limit from a 1-based page number: page 2 with size 10
        // gives "10,10", which is rows 11 to 20.
        String limit = (currentPage - 1) * pageSize + "," + pageSize;
        // Ordering by _id descending puts the most recently inserted rows on page 1; an update
        // keeps its _id, and so keeps its place.
        Cursor cursor = database.query(DbConstants.TABLE_NAME, null, null, null, null, null, DbConstants.CollectColumns.ID + " desc", limit);
        ArrayList<itemBody> list = new ArrayList<itemBody>();
        itemBody address = null;
        while (cursor.moveToNext()) {
            address = new itemBody();
            // CommonUtils copies the cursor's current row into a fresh item; each row gets its own
            // object, so the list entries are distinct.
            CommonUtils.fillItemFromCursor(address, cursor);
            list.add(address);
        }
        cursor.close();
        return list;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Only an open handle is closed, but both fields are cleared either way.
        if (CommonUtils.isDatabaseOpen(database)) {
            database.close();
        }
        database = null;
        helper = null;
    }
}
