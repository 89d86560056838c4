/*
 * Turns a map of image index to URL into JPEG files in the public Pictures directory, then saves,
 * shares or hands them to other apps. downloadAndSaveImage does the common work: getImageFile
 * names each file from the MD5 of the content tid plus the index, index 0 writes the caller's
 * bitmap while other indexes are loaded from the URL, and each written file is passed to the media
 * scanner. saveImages, shareImages, shareViaChooser and shareToPlatform each run that loop on a
 * new thread and then show toasts, call the Umeng ShareAction or start an intent. downloadToCache
 * and createCacheFile write into the app's external cache instead, naming files from a static
 * counter.
 */
package com.drasato.sq.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.drasato.sq.bean.itemBody;
import com.drasato.sq.callback.ShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图像处理工具类
 *
 */
public class ShareImageHelper {
    /**
     * Shared by every createCacheFile call and never reset while the process lives; starts at 0,
     * so the first cache file is numbered 1.
     */
    public static int fileCounter = 0;
    public static String filePrefix = "iv_share_";

    /**
     * 保存图片
     */
    public static void saveImages(final Activity activity, final HashMap<Integer, String> imageMap, final itemBody content, final Bitmap bitmap) {
        // Loading and writing happen off the caller's thread, so this method returns before any
        // image is saved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shows one toast per entry, so a map of three images gives three toasts, in
                // HashMap iteration order rather than index order.
                for (Map.Entry<Integer, String> item : imageMap.entrySet()) {
                    Integer index = item.getKey();
                    String url = item.getValue();
                    url = CommonUtils.fixUrl(url);
                    // A null result means the bitmap was missing, the load failed or the write
                    // threw.
                    if (downloadAndSaveImage(activity, url, content, index, bitmap) != null) {
                        ToastUtil.show(activity, "保存成功");
                    } else {
                        ToastUtil.show(activity, "保存失败");
                    }
                }
            }
        }).start();
    }

    /**
     * 分享图片（调用各平台的API）
     */
    public static void shareImages(final Activity activity, final SHARE_MEDIA platform, final HashMap<Integer, String> imageMap, final itemBody content, final Bitmap bitmap, final ShareListener shareListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File imageShare = null;
                    Iterator<Map.Entry<Integer, String>> imageIterator = imageMap.entrySet().iterator();
                    // The platform is matched by its toString name. Only QZONE with two or more
                    // images takes the multi-image path; QZONE with one image and every other
                    // platform share a single image.
                    if (imageMap.size() > 1 && "QZONE".equals(platform.toString())) {
                        // Filled in iteration order. The counter i reaches the array length only
                        // when every entry succeeds.
                        UMImage[] umImages = new UMImage[imageMap.size()];
                        int i = 0;
                        while (imageIterator.hasNext()) {
                            Map.Entry<Integer, String> item = imageIterator.next();
                            Integer index = item.getKey();
                            String url = item.getValue();
                            url = CommonUtils.fixUrl(url);
                            File imageFile = downloadAndSaveImage(activity, url, content, index, bitmap);
                            // The first failed image aborts the whole share, and files already
                            // written for earlier entries stay on disk.
                            if (imageFile == null) {
                                ToastUtil.show(activity, "分享错了，请重新试试！");
                                return;
                            }
                            umImages[i] = new UMImage(activity, imageFile);
                            i++;
                        }
                        // Of the callbacks, only onResult is forwarded to shareListener; errors
                        // and cancellation are shown as toasts and never reach the listener.
                        new ShareAction(activity).setPlatform(platform)
                                .withMedias(umImages)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        if (shareListener != null) {
                                            shareListener.onResult(share_media);
                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        ToastUtil.show(activity, throwable.getMessage());
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        ToastUtil.show(activity, "分享被取消");
                                    }
                                }).share();
                    } else {
                        // Every entry is downloaded and written, but imageShare is overwritten
                        // each time, so only the file from the last entry in iteration order is
                        // shared.
                        while (imageIterator.hasNext()) {
                            Map.Entry<Integer, String> item = imageIterator.next();
                            Integer index = item.getKey();
                            String url = item.getValue();
                            url = CommonUtils.fixUrl(url);
                            imageShare = downloadAndSaveImage(activity, url, content, index, bitmap);
                        }
                        // Only the last entry's result decides. With entries a and b, a failing
                        // and b succeeding still shares b, while a succeeding and b failing
                        // aborts. An empty map skips this check.
                        if (imageShare == null && !imageMap.isEmpty()) {
                            ToastUtil.show(activity, "分享错了，请重新试试！");
                            return;
                        }
                        UMImage umImage = new UMImage(activity, imageShare);
                        // The shared image also serves as its own thumbnail.
                        umImage.setThumb(umImage);
                        new ShareAction(activity).setPlatform(platform)
                                .withMedia(umImage)
                                .withText(content.getTitle())
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        if (shareListener != null) {
                                            shareListener.onResult(share_media);
                                        }
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        ToastUtil.show(activity, throwable.getMessage());
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        ToastUtil.show(activity, "分享被取消");
                                    }
                                }).share();
                    }
                } catch (Exception e) {
                    ToastUtil.show(activity, "分享错了，请重新试试！");
                }
            }
        }).start();
    }

    /**
     * 系统分享选择器
     */
    public static void shareViaChooser(final Activity activity, final HashMap<Integer, String> imageMap, final itemBody content, final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failed entries are skipped silently, so the chooser can get fewer URIs than
                    // the map has entries, even none.
                    List<File> imageShare = new ArrayList<File>();
                    for (Map.Entry<Integer, String> item : imageMap.entrySet()) {
                        Integer index = item.getKey();
                        String url = item.getValue();
                        url = CommonUtils.fixUrl(url);
                        File imageFile = downloadAndSaveImage(activity, url, content, index, bitmap);
                        if (imageFile != null) {
                            imageShare.add(imageFile);
                        }
                    }
                    Intent intent = new Intent();
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    for (File file : imageShare) {
                        // These are file-scheme URIs that point straight at the JPEGs written in
                        // the Pictures directory.
                        uris.add(Uri.fromFile(file));
                    }
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    intent.setType("image/*");
                    activity.startActivity(Intent.createChooser(intent, "分享到更多"));
                } catch (Exception e) {
                    ToastUtil.show(activity, "分享错误，请重新试试！");
                }
            }
        }).start();
    }

    /**
     * 直接指定发送到某个第三方平台（0：微信，1：QQ）
     */
    public static void shareToPlatform(final Activity activity, final int app, final HashMap<Integer, String> imageMap, final itemBody content, final Bitmap bitmap) {
        // The install check runs on the caller's thread before any download. A missing app gives a
        // toast and nothing else happens. Values of app other than 0 and 1 skip the check.
        UMShareAPI umShareAPI = UMShareAPI.get(activity);
        if (app == 0 && !umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(activity, "您还没有安装微信", Toast.LENGTH_SHORT).show();
        } else if (app == 1 && !umShareAPI.isInstall(activity, SHARE_MEDIA.QQ)) {
            Toast.makeText(activity, "您还没有安装QQ", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<File> imageShare = new ArrayList<File>();
                        for (Map.Entry<Integer, String> item : imageMap.entrySet()) {
                            Integer index = item.getKey();
                            String url = item.getValue();
                            url = CommonUtils.fixUrl(url);
                            File imageFile = downloadAndSaveImage(activity, url, content, index, bitmap);
                            if (imageFile != null) {
                                imageShare.add(imageFile);
                            }
                        }

                        Intent intent = new Intent();
                        ComponentName comp = null;
                        // Any value of app other than 0 and 1 falls back to the same component as
                        // 0.
                        if (app == 0) {
                            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        } else if (app == 1) {
                            comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        } else {
                            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        }
                        intent.setComponent(comp);

                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("image/*");
                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        activity.getApplicationInfo();
                        for (File file : imageShare) {
                            Uri uri;
                            // For app 0 the URI is always a file URI. For other values it is a
                            // file URI below API 24; from API 24 it is parsed from the Pictures
                            // directory path plus the file name, which is the same location
                            // getImageFile uses.
                            if (app == 0) {
                                uri = Uri.fromFile(file);
                            } else if (Build.VERSION.SDK_INT < 24) {
                                uri = Uri.fromFile(file);
                            } else {
                                uri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                                        "/" + file.getName());
                            }
                            imageUris.add(uri);
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        // Grants read and write access on the attached URIs to the receiving
                        // activity.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(intent, "省钱分享"));
                    } catch (Exception e) {
                        ToastUtil.show(activity, "分享出错了，请重新试试！");
                    }
                }
            }).start();
        }
    }

    /**
     * 删除图片
     */
    public static void deleteImage(Context context, itemBody content, int index) {
        // The path is built as in downloadAndSaveImage, so the same content and index remove the
        // file that method wrote.
        File imageFile = getImageFile(context, content, index);
        if (CommonUtils.isNotEmpty(imageFile) && imageFile.exists()) {
            imageFile.delete();
        }
    }

    /**
     * 下载并保存图片（index 为 0 时直接保存传入的 bitmap）
     */
    public final static File downloadAndSaveImage(Context context, String imageURL, itemBody content, int index, Bitmap bitmap) {
        File tmpFile = null;
        try {
            // The path is fixed per content tid and index, so saving the same index again
            // overwrites the earlier file.
            tmpFile = getImageFile(context, content, index);
            if (!tmpFile.exists()) {
            }
            // Index 0 writes the caller's bitmap as given. Other indexes ignore the bitmap
            // argument and load from imageURL, scaled by 0.75 through CommonUtils.
            if (index != 0) {
                bitmap = CommonUtils.scaleBitmap(CommonUtils.loadBitmap(imageURL), 0.75f);
            }
            // Reached when index 0 comes with no bitmap or the load returned null; no file is
            // written in that case.
            if (bitmap == null) {
                return null;
            }

            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                // An exclusive lock on the output channel is held while the JPEG is compressed at
                // quality 80 and flushed, and it is released before the stream closes.
                FileLock lock = fos.getChannel().lock();
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.flush();
                    // Only bitmaps loaded here are recycled. The index-0 bitmap belongs to the
                    // caller, and the loops above may pass it on every iteration.
                    if (index != 0) {
                        bitmap.recycle();
                    }
                } finally {
                    lock.release();
                }
            } finally {
                fos.close();
            }

            // 添加到媒体中心
            MediaScannerConnection.scanFile(context, new String[]{tmpFile.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            // Any exception, including a null content, yields null to callers, who treat it as a
            // failed save or share.
            return null;
        }
        return tmpFile;
    }

    /**
     * 下载到缓存区
     *
     * @return 成功返回图片文件，否则返回 null
     */
    public final static File downloadToCache(Context context, String imageURL) {
        boolean createOK = false;
        File tmpFile = null;
        try {
            // The file name comes from createCacheFile, so each call gets a new counter-numbered
            // file in the external cache directory.
            tmpFile = createCacheFile(context);
            Bitmap bitmap = CommonUtils.loadBitmap(imageURL);
            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                // PNG is lossless, so Android ignores the quality value of 100 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            createOK = true;
        } catch (Exception e) {
            // A null bitmap from loadBitmap throws a NullPointerException at compress and ends up
            // here. The message is toasted and null is returned.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // createOK turns true only after the stream has been flushed and closed without error.
        return createOK ? tmpFile : null;
    }

    /**
     * 保存图片到指定目录
     */
    public static boolean saveBitmapToDir(Context context, Bitmap bitmap, String newDir, itemBody content, int index) {
        try {
            String newDirPath = "";
            // 目录为空时存放在外部存储根目录
            if (CommonUtils.isEmpty(newDir)) {
                newDirPath = Environment.getExternalStorageDirectory().getPath();
            } else {
                newDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + newDir.trim();
            }

            File dirFile = new File(newDirPath);
            if (!dirFile.exists()) {
                // mkdir creates one level only and its result is ignored, so a nested newDir such
                // as "a/b" with no "a" fails later when the stream is opened, and the method
                // returns false.
                dirFile.mkdir();
            }
            // Same name pattern as getImageFile, but placed in the chosen directory instead of
            // Pictures.
            String imageFileUrl = newDirPath + "/sq_" + SignUtil.md5Hex(content.getTid())
                    + "_" + index + ".jpg";

            File saveFile = new File(imageFileUrl);
            try {
                // An existing file is deleted before writing, and any exception from that step is
                // ignored.
                if (saveFile.exists()) {
                    saveFile.delete();
                }
            } catch (Exception e) {
            }
            FileOutputStream fos = new FileOutputStream(imageFileUrl);

            try {
                // Quality 100 here, unlike the quality 80 that downloadAndSaveImage uses.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
            } finally {
                fos.close();
            }
            MediaScannerConnection.scanFile(context, new String[]{saveFile.getAbsolutePath()}, null, null);
            return true;
        } catch (Exception e) {
            // Every failure, such as a null bitmap, a null content or an unwritable directory,
            // gives false.
            return false;
        }
    }

    /**
     * 获取图片文件
     */
    public static File getImageFile(Context context, itemBody content, int index) {
        File storageDir = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // For index 2 the name is "sq_" + 32 lowercase hex characters + "_2.jpg". A null tid makes
        // md5Hex return null, and the name becomes "sq_null_2.jpg".
        String imgName = "sq_" + SignUtil.md5Hex(content.getTid()) + "_" + index + ".jpg";
        return new File(storageDir, imgName);
    }

    /**
     * 创建缓存文件
     */
    public static File createCacheFile(Context context) throws IOException {
        // The pre-increment makes the first name iv_share_1.jpg. The counter is not persisted, so
        // numbering restarts at 1 in a new process and reuses earlier names.
        String imageFileName = filePrefix + (++fileCounter) + ".jpg";
        File storageDir = context.getExternalCacheDir();
        return new File(storageDir, imageFileName);
    }

}
