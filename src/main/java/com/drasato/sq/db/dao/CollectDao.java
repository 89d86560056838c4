/*
 * Stores, finds, pages through and deletes saved items in the collect table by way of a
 * CollectDbHelper. Before it touches the database, each method replaces the shared db field with a
 * writable database when CommonUtils reports it closed. The connection is therefore opened on
 * demand and reused across calls. colse() closes it and sets both db and helper to null, so
 * colse() must be the last call on an instance. saveOrUpdate calls findByTid to choose between an
 * update keyed on tid and an insert.
 */
package com.drasato.sq.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drasato.sq.bean.itemBody;
import com.drasato.sq.db.TableContanst;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.utils.CommonUtils;

import java.util.ArrayList;

public class CollectDao {
	/**
	 * Source of the writable database; set to null by colse().
	 */
	private CollectDbHelper helper;
	/**
	 * Shared connection, reopened by any method that finds it closed.
	 */
	private SQLiteDatabase db;
	
	public CollectDao(CollectDbHelper helper){
		this.helper = helper;
	}

	/**
	 * 添加或更新一条收藏记录
	 * @param itemBody
	 */
	public int saveOrUpdate(itemBody itemBody) {
		// An existing row with this tid selects the update branch; otherwise a new row is
		// inserted.
		boolean find = findByTid(itemBody.getTid());
		// In the update branch this holds the number of rows changed, and in the insert branch the
		// new row id, which is -1 on failure. For example, updating one row returns 1, while an
		// insert may return 42.
		int re = 0;
		if( find) {
			ContentValues values = new ContentValues();
			if(CommonUtils.isDatabaseClosed(db)) {
				db = helper.getWritableDatabase();
			}
			// TID is not put in the update values because it is the match key and does not change.
			values.put(TableContanst.CollectColumns.COUPON_PRICE, itemBody.getCoupon_price());
			values.put(TableContanst.CollectColumns.IMG_URL, itemBody.getImg_url());
			values.put(TableContanst.CollectColumns.NOWPRICE, itemBody.getNowprice());
			values.put(TableContanst.CollectColumns.PC_CLICK_URL, itemBody.getPc_click_url());
			values.put(TableContanst.CollectColumns.PRICE, itemBody.getPrice());
			values.put(TableContanst.CollectColumns.RATE, itemBody.getRate());
			values.put(TableContanst.CollectColumns.TITLE, itemBody.getTitle());
			values.put(TableContanst.CollectColumns.TYPE, itemBody.getType());
			values.put(TableContanst.CollectColumns.VOLUME, itemBody.getVolume());
			values.put(TableContanst.CollectColumns.YPRICE, itemBody.getYprice());
			values.put(TableContanst.CollectColumns.ISVIDEO, itemBody.getIsvideo());
			values.put(TableContanst.CollectColumns.VIDEOM4V, itemBody.getVideom4v());
			values.put(TableContanst.CollectColumns.VIDEOOGV, itemBody.getVideoogv());
			values.put(TableContanst.CollectColumns.VIDEOWEBMV, itemBody.getVideowebmv());
			values.put(TableContanst.CollectColumns.START_TIME, itemBody.getStart_time());
			values.put(TableContanst.CollectColumns.END_TIME, itemBody.getEnd_time());
			values.put(TableContanst.CollectColumns.CID, itemBody.getCid());
			values.put(TableContanst.CollectColumns.SEO_KEYS, itemBody.getSeo_keys());
			values.put(TableContanst.CollectColumns.ITEM_URL, itemBody.getItem_url());

			// Every row whose tid matches is overwritten, and the count of those rows is returned.
			re = db.update(TableContanst.COLLECT_TABLE, values, TableContanst.CollectColumns.TID
					+ "=?", new String[] { itemBody.getTid() });
		} else {
			ContentValues values = new ContentValues();
			if(CommonUtils.isDatabaseClosed(db)) {
				db = helper.getWritableDatabase();
			}
			values.put(TableContanst.CollectColumns.COUPON_PRICE, itemBody.getCoupon_price());
			values.put(TableContanst.CollectColumns.IMG_URL, itemBody.getImg_url());
			values.put(TableContanst.CollectColumns.NOWPRICE, itemBody.getNowprice());
			values.put(TableContanst.CollectColumns.PC_CLICK_URL, itemBody.getPc_click_url());
			values.put(TableContanst.CollectColumns.PRICE, itemBody.getPrice());
			values.put(TableContanst.CollectColumns.RATE, itemBody.getRate());
			// Unlike the update branch, the insert stores TID so that findByTid and deleteByTid
			// can later match this row.
			values.put(TableContanst.CollectColumns.TID, itemBody.getTid());
			values.put(TableContanst.CollectColumns.TITLE, itemBody.getTitle());
			values.put(TableContanst.CollectColumns.TYPE, itemBody.getType());
			values.put(TableContanst.CollectColumns.VOLUME, itemBody.getVolume());
			values.put(TableContanst.CollectColumns.YPRICE, itemBody.getYprice());
			values.put(TableContanst.CollectColumns.ISVIDEO, itemBody.getIsvideo());
			values.put(TableContanst.CollectColumns.VIDEOM4V, itemBody.getVideom4v());
			values.put(TableContanst.CollectColumns.VIDEOOGV, itemBody.getVideoogv());
			values.put(TableContanst.CollectColumns.VIDEOWEBMV, itemBody.getVideowebmv());
			values.put(TableContanst.CollectColumns.START_TIME, itemBody.getStart_time());
			values.put(TableContanst.CollectColumns.END_TIME, itemBody.getEnd_time());
			values.put(TableContanst.CollectColumns.CID, itemBody.getCid());
			values.put(TableContanst.CollectColumns.SEO_KEYS, itemBody.getSeo_keys());
			values.put(TableContanst.CollectColumns.ITEM_URL, itemBody.getItem_url());

			// insert returns a long row id, which the cast narrows to int.
			re = (int) db.insert(TableContanst.COLLECT_TABLE, null, values);
		}
		return re;
	}

	/**
	 * 根据淘宝id查询某条收藏信息
	 * @param tid 淘宝id
	 * @return
	 */
   public boolean findByTid(String tid){
	   if(CommonUtils.isDatabaseClosed(db)) {
		   db =helper.getWritableDatabase();
	   }
	   // The return value only tells whether any row has this tid.
	   Cursor cursor = db.query(TableContanst.COLLECT_TABLE, null, "tid=?", new String[]{tid}, null,null,null);
	   // The finally block closes the cursor on every path, including when moveToNext throws.
	   try {
		   return cursor.moveToNext();
	   } finally {
		   cursor.close();
	   }
   }
   
   /**
    * 根据淘宝id删除某一条收藏信息  
    * @param tid 淘宝id
    * @return
    */
   public int deleteByTid(String tid) {
	   if(CommonUtils.isDatabaseClosed(db)) {
		   db = helper.getWritableDatabase();
	   }
	   // Returns the number of rows removed, which is 0 when no row has this tid.
	   int num = db.delete(TableContanst.COLLECT_TABLE, "tid=?", new String[] { tid });
	   return num;
   }

   /**
    * 删除所有的收藏信息
    * @return
    */
   public int deleteAll() {
	   int num;
	   if(CommonUtils.isDatabaseClosed(db)) {
		   db = helper.getWritableDatabase();
	   }
	   // A null where clause deletes every row, and the number removed is returned.
	   num = db.delete(TableContanst.COLLECT_TABLE, null, null);
	   return num;
   }

	public int deleteExpire(String nowTime) {
		if(CommonUtils.isDatabaseClosed(db)) {
			db = helper.getWritableDatabase();
		}
		// Deletes rows whose END_TIME is less than or equal to nowTime, including rows that end
		// exactly at nowTime. nowTime is bound as a string, so it must be written in the same form
		// as the stored values.
		int num = db.delete(TableContanst.COLLECT_TABLE, TableContanst.CollectColumns.END_TIME + "<=?", new String[] { nowTime });
		return num;
	}

	/**
	 * 根据当前页数据分页查询数据
	 * @param currentPage
	 * @param pageSize
	 * @return
	 */
   public ArrayList<itemBody> getItems_page(int currentPage,int pageSize){
	   if(CommonUtils.isDatabaseClosed(db)) {
		   db =helper.getWritableDatabase();
	   }
	   // Pages start at 1. For example, currentPage 3 with pageSize 10 gives the LIMIT string
	   // "20,10", which skips 20 rows and returns up to 10; currentPage 1 gives offset 0.
	   String limit = ((currentPage-1)*pageSize)+","+pageSize;
	   // Descending _id puts the rows with higher ids first.
	   String order = TableContanst.CollectColumns.ID + " desc";
	   Cursor cursor = db.query(TableContanst.COLLECT_TABLE, null, null, null, null, null, order, limit);
	   ArrayList<itemBody> itemsList = new ArrayList<itemBody>();
	   // Each row becomes a new itemBody, and a page with no rows yields an empty list rather than
	   // null.
	   while (cursor.moveToNext()) {
		   itemBody ItemBody = new itemBody();
		   CommonUtils.fillItemFromCursor(ItemBody, cursor);
		   itemsList.add(ItemBody);
	   }
	   cursor.close();
	   return itemsList;
   }

   /**
    * 释放资源
    */
   public void colse() {
	   // Only an open database is closed, but both fields are cleared either way.
	   if(CommonUtils.isDatabaseOpen(db)) {
		   db.close();
	   }
	   db = null;
	   helper = null;
   }
}
