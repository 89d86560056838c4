package com.drasato.sq.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drasato.sq.bean.itemBody;
import com.drasato.sq.db.DbConstants;

import java.util.Collection;
import java.util.Map;

/**
 * Helpers shared by the whole app.
 * <p>
 * Rule: one method per purpose. A caller that uses another name for the same purpose is pointed at
 * the method here instead of getting a second name.
 */
public class CommonUtils {

    /** Null, an empty or blank string, an empty collection or map. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * Server config values: handed on as they are (the server sends them plain); the key argument
     * is unused.
     */
    public static String decodeKey(String value, String key) {
        return value;
    }

    /** True when the connection must be (re)opened before use. */
    public static boolean isDatabaseClosed(SQLiteDatabase database) {
        return database == null || !database.isOpen();
    }

    public static boolean isDatabaseOpen(SQLiteDatabase database) {
        return !isDatabaseClosed(database);
    }

    /** Copies one row of the collect table into an item. */
    public static void fillItemFromCursor(Object target, Cursor cursor) {
        itemBody item = (itemBody) target;
        item.set_id(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.ID)));
        item.setCoupon_price(cursor.getFloat(cursor.getColumnIndex(DbConstants.CollectColumns.COUPON_PRICE)));
        item.setImg_url(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.IMG_URL)));
        item.setNowprice(cursor.getFloat(cursor.getColumnIndex(DbConstants.CollectColumns.NOWPRICE)));
        item.setPc_click_url(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.PC_CLICK_URL)));
        item.setPrice(cursor.getFloat(cursor.getColumnIndex(DbConstants.CollectColumns.PRICE)));
        item.setRate(cursor.getFloat(cursor.getColumnIndex(DbConstants.CollectColumns.RATE)));
        item.setTid(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.TID)));
        item.setTitle(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.TITLE)));
        item.setType(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.TYPE)));
        item.setVolume(cursor.getInt(cursor.getColumnIndex(DbConstants.CollectColumns.VOLUME)));
        item.setYprice(cursor.getFloat(cursor.getColumnIndex(DbConstants.CollectColumns.YPRICE)));
        item.setIsvideo(cursor.getInt(cursor.getColumnIndex(DbConstants.CollectColumns.IS_VIDEO)));
        item.setVideom4v(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.VIDEO_M4V)));
        item.setVideoogv(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.VIDEO_OGV)));
        item.setVideowebmv(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.VIDEO_WEBM_V)));
        item.setStart_time(cursor.getLong(cursor.getColumnIndex(DbConstants.CollectColumns.START_TIME)));
        item.setEnd_time(cursor.getLong(cursor.getColumnIndex(DbConstants.CollectColumns.END_TIME)));
        item.setCid(cursor.getInt(cursor.getColumnIndex(DbConstants.CollectColumns.CID)));
        item.setSeo_keys(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.SEO_KEYS)));
        item.setItem_url(cursor.getString(cursor.getColumnIndex(DbConstants.CollectColumns.ITEM_URL)));
    }
}
