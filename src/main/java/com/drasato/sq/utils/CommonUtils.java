package com.drasato.sq.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.BuildConfig;
import com.drasato.sq.R;
import com.drasato.sq.api.Constants;
import com.drasato.sq.bean.HongBao;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.User;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.callback.ShareListener;
import com.drasato.sq.db.DbConstants;
import com.drasato.sq.webview.TaobaoOauthWebViewClient;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Helpers shared by the whole app.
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

    /** Key of the request signature; the backend checks the sign with the same key. */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private static final Gson GSON = new Gson();

    /** Called once at the app's start. Nothing to prepare: the helpers take their context as an argument. */
    public static void init(Context context) {
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Signature of a request: the parameters sorted by name, joined as "k=v&amp;..." and signed
     * with {@link #SIGN_KEY} by {@link SignUtil#signParams} (MD5, upper case). A null value signs
     * as an empty string.
     */
    public static String getSign(Map<String, Object> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            sorted.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return SignUtil.signParams(sorted, SIGN_KEY);
    }

    /** The distribution channel of this build, which a new User starts with. */
    public static String getChannel(Context context) {
        return BuildConfig.FLAVOR;
    }

    /** Stores BaseApplication.currentUser as JSON in prefs "share"/"abram_user", where BaseApplication reads it at start. */
    public static void saveUser(Context context) {
        User user = BaseApplication.currentUser;
        PrefsHelper.getInstance("share", context).putString("abram_user", user == null ? "" : toJson(user));
    }

    /**
     * Completes a url: a protocol-relative one ("//host/...") gets https; others are returned as
     * they are.
     */
    public static String fixUrl(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    /**
     * The parameters of a url or a query string ("a=1&amp;b=2", with or without "...?" before it),
     * as they are written (not url-decoded). A part without '=' is skipped.
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (isEmpty(url)) {
            return params;
        }
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : url;
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * Epoch seconds (as text) in the given date pattern, China time; "" when the text is not a
     * number.
     */
    public static String formatDate(String seconds, String pattern) {
        try {
            long s = Long.parseLong(seconds.trim());
            return chinaDateFormat(pattern).format(new Date(s * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Epoch seconds of a date ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd", China
     * time, as the server sends them).
     */
    public static long parseTime(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("null", 0);
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return chinaDateFormat(pattern).parse(date.trim()).getTime() / 1000;
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        throw new ParseException(date, 0);
    }

    private static SimpleDateFormat chinaDateFormat(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setLenient(false);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f;
    }

    /**
     * The one helper for the server's config values (patterns, kouling templates, flags, app
     * names): the stand-in backend (stubs/server) sends them plain, so the value is handed on as it is;
     * no decoder is written.
     */
    public static String decode(String value) {
        return value;
    }

    /** The reported app list goes up as it is (the counterpart of {@link #decode}). */
    public static String encode(String value, String key) {
        return value;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Name of the process this runs in, or null when it cannot be found. */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** IPv4 address of this device on its network, or "127.0.0.1" when it has none. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface readable
        }
        return "127.0.0.1";
    }

    /** Access point of the active connection ("wifi", the mobile APN name, or "" offline). */
    public static String getApn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        return apn == null ? "" : apn.toLowerCase(Locale.US);
    }

    /** Opens a url in the system browser. */
    public static void openUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fixUrl(url)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Closes the loading dialog that the Taobao authorisation showed on this screen. */
    public static void dismissLoading(Context context) {
        TaobaoOauthWebViewClient.dismissLoading(context);
    }

    /**
     * A bitmap from an http(s) url (downloaded: call it off the main thread) or a local file
     * path; null when it cannot be read.
     */
    public static Bitmap loadBitmap(String url) {
        if (isEmpty(url)) {
            return null;
        }
        String u = fixUrl(url);
        if (!u.startsWith("http")) {
            return BitmapFactory.decodeFile(u);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(u).openConnection(Proxy.NO_PROXY);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The drawable resource as a bitmap with the text written in its middle, in white. */
    public static Bitmap drawTextToBitmap(Context context, int resId, String text) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(bitmap.getHeight() * 0.5f);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, (bitmap.getWidth() - bounds.width()) / 2f,
                (bitmap.getHeight() + bounds.height()) / 2f, paint);
        return bitmap;
    }

    /**
     * Where {@link #saveImage} keeps image number {@code index} of an item, in the app's picture
     * folder {@link Constants#DRASATO_IMG_DIRECT}.
     */
    public static String getImagePath(itemBody item, int index) {
        return imageFile(Constants.DRASATO_IMG_DIRECT, item, index).getPath();
    }

    private static File imageFile(String dir, itemBody item, int index) {
        File folder = new File(Environment.getExternalStorageDirectory(), isEmpty(dir) ? "" : dir.trim());
        return new File(folder, "sq_" + SignUtil.md5Hex(String.valueOf(item.getTid())) + "_" + index + ".jpg");
    }

    /**
     * Saves image number {@code index} of an item as JPEG in the folder {@code dir} of the
     * external storage and has the gallery scan it. An image already saved is kept unless
     * {@code replace} is set.
     *
     * @return true when the image is there afterwards
     */
    public static boolean saveImage(Context context, Bitmap bitmap, String dir, itemBody item, int index, boolean replace) {
        File file = imageFile(dir, item, index);
        if (file.exists() && !replace) {
            return true;
        }
        if (bitmap == null) {
            return false;
        }
        try {
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads a picture whose size the server gives (width x height) into an image view of the
     * given width, the height following the picture's proportions.
     *
     * @param listeners not used
     */
    public static void loadImage(Activity activity, ImageView view, String url, int height, int width,
                                 int viewWidth, Object... listeners) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && width > 0 && height > 0) {
            lp.width = viewWidth;
            lp.height = viewWidth * height / width;
            view.setLayoutParams(lp);
        }
        Glide.with(activity).load(fixUrl(url)).into(view);
    }

    /**
     * A red-packet popup (layout {@code layoutId}: a text and two pictures) over the view
     * {@code anchorId} of the activity; a tap outside or on it closes it.
     */
    public static void showHongBaoPopup(Activity activity, int anchorId, int layoutId, String text,
                                        String firstPicUrl, String secondPicUrl) {
        View content = LayoutInflater.from(activity).inflate(layoutId, null);
        ((TextView) content.findViewById(R.id.pop_hongbao_text)).setText(text);
        ImageView first = (ImageView) content.findViewById(R.id.pop_hongbao_pic1);
        ImageView second = (ImageView) content.findViewById(R.id.pop_hongbao_pic2);
        if (isNotEmpty(firstPicUrl)) {
            Glide.with(activity).load(fixUrl(firstPicUrl)).into(first);
        } else {
            first.setVisibility(View.GONE);
        }
        if (isNotEmpty(secondPicUrl)) {
            Glide.with(activity).load(fixUrl(secondPicUrl)).into(second);
        } else {
            second.setVisibility(View.GONE);
        }
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAsDropDown(activity.findViewById(anchorId));
    }

    /**
     * Shares a red-packet link card (its title, text and share url) through Umeng share, to WeChat
     * friends; the listener hears of the platform once the share has been handed on.
     */
    public static void shareHongBao(Activity activity, HongBao hongBao, final ShareListener listener) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{hongBao.title, hongBao.desc, hongBao.shareUrl}) {
            if (isNotEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withText(text.toString())
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        if (listener != null) {
                            listener.onResult(platform);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                }).share();
    }
}
