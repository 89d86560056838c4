/*
 * Holds app-wide constants: integer request and result codes for starting fragments and activities
 * for a result, the string keys that extras are stored under, two permission request codes, an
 * image folder name and a content authority string. It has no behavior, only static fields, and
 * most of the codes are non-final.
 */
package com.drasato.sq.api;

public class Constants {

	public static int REQUESTCODE_FRAGMENT = 7777;
	public static int REQUESTCODE_FRAGMENT_CATEFRAGMENT = 7778;
	public static int REQUESTCODE_FRAGMENT_JIUFRAGMENT = 7779;
	public static int REQUESTCODE_FRAGMENT_AUSERFRAGMENT =7780;
	public static int REQUESTCODE_FRAGMENT_CLASSIFYFRAGMENT =7781;
	public static int REQUESTCODE_ACTIVITY = 8888;
	public static int REQUESTCODE_ACTIVITY_DETAILEX = 8889;
	public static int REQUESTCODE_ACTIVITY_MAIN = 9000;
	public static int REQUESTCODE_ACTIVITY_TIXIAN = 9001;
	public static final String DRASATO_IMG_DIRECT = "DrasaTo";
	public static int RESULTCODE_BINDMOBILE = 9999;
	public static int RESULTCODE_BINDALIPAYNO = 10000;
	public static int RESULTCODE_UPDATEALIPAYNO = 10001;
	/**
	 * Shares the value 10001 with RESULTCODE_UPDATEALIPAYNO and with
	 * MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DENYED_NO_SELECT_BOX.
	 */
	public static int RESULTCODE_TIXIAN=10001;
	public static int RESULTCODE_SETING=10002;

	public static String BINDMOBILE_EXTRA_OBJ = "bindmobile_extra_obj";
	public static String BINDALIPAYNO_EXTRA_OBJ= "bindalipayno_extra_obj";
	public static String UPDATEALIPAYNO_EXTRA_OBJ= "updatealipayno_extra_obj";
	public static String TIXIAN_EXTRA_OBJ= "tixian_extra_obj";
	public static String SETING_EXTRA_OBJ="setinge_extra_obj";

	// 读写权限
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10000;
	// 读写权限拒绝，且不再提示
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DENYED_NO_SELECT_BOX = 10001;

	public static final String AUTHORITY="com.drasato.sq.fileprovider";
}
