/*
 * Builds product share images as bitmaps. createItemPoster paints onto a white 800x1500 canvas a
 * shop-type badge, a coupon tag, the title, the current price and a struck-through original price,
 * then the product image overlaid via composeWithLayer, a footer image and a supplied QR bitmap.
 * createQrCode and saveQrCode encode text into a ZXing bit matrix, map each module to a pixel
 * colour and optionally place a logo in the centre through overlayCenter; saveQrCode then writes
 * JPEG to a path. Several methods recycle bitmaps passed to them, so callers must not reuse those
 * inputs afterwards.
 */
package com.drasato.sq.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.drasato.sq.R;
import com.drasato.sq.bean.itemBody;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享生成所需的商品海报
 *
 */

public class ShareImageBuilder {

    /**
     * 合并多层bitmap到一个画布显示的bitmap上
     */
    public static Bitmap composeWithLayer(Context context, Bitmap bitmap1,
                                          int bitmap2ResId) {

        Resources r = context.getResources();

        Bitmap bitmap2 = loadBitmap(context, bitmap2ResId);

        Drawable array[] = new Drawable[2];
        // The product image is forced to 760x760 and sits below the overlay resource, which keeps
        // its own decoded size.
        array[0] = new BitmapDrawable(r, Bitmap.createScaledBitmap(bitmap1, 760, 760, true));
        array[1] = new BitmapDrawable(r, bitmap2);

        // 叠加效果，Drawable为底
        LayerDrawable layerDrawable = new LayerDrawable(array);

        // The result is sized from the LayerDrawable's intrinsic dimensions, which come from its
        // layers.
        Bitmap conformBitmap = drawableToBitmap(layerDrawable);

        return conformBitmap;

    }

    /**
     * Drawable  转 Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables get RGB_565 at 2 bytes per pixel, others ARGB_8888 at 4 to keep alpha;
        // a drawable with no intrinsic size reports -1, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(drawable
                .getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    /**
     * 加载位图
     */
    public static Bitmap loadBitmap(Context context, int mipmapId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Disabling density scaling decodes the resource at its stored pixel size, so the fixed
        // pixel offsets used by the poster hold on any screen density.
        opts.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), mipmapId, opts);
        return bitmap;
    }


    /**
     * 绘制商品详情图
     *
     * @param item       商品信息
     * @param couponId   优惠券背景图片
     * @param footResId  底部图片
     * @param bgResId    叠加在商品图片上的图片
     * @param bitmapPoster 商品图片
     * @param qrCode     二维码图片
     */
    public static Bitmap createItemPoster(Context context, itemBody item, int couponId, int footResId, int bgResId, Bitmap bitmapPoster,Bitmap qrCode) {
        String itemTitle = item.getTitle();
        float priceYPrice = item.getYprice();
        float priceNPrice = item.getNowprice();
        // The cast truncates, so a coupon of 5.9 is shown as 5.
        int couponPrice = (int) (item.getCoupon_price());
        // Always two decimals, for example 12.5 becomes "12.50".
        DecimalFormat df = new DecimalFormat("0.00");

        float scale = context.getResources().getDisplayMetrics().density;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;

        int leftPadding = 20;
        int padding = 20;
        int rightLength = 750;
        int itemIntrinsicWidth = 800;
        int itemIntrinsicHeight = 1500;
        // All poster positions below are absolute pixels on this 800x1500 canvas.
        Bitmap itembm = Bitmap.createBitmap(itemIntrinsicWidth, itemIntrinsicHeight, Bitmap.Config.ARGB_8888);//根据宽高新建画布
        Canvas itemCanvas = new Canvas(itembm);
        Paint itemPaint = new Paint();
        itemPaint.setColor(Color.WHITE);
        itemPaint.setAntiAlias(true);
        itemCanvas.drawRect(0, 0, itemIntrinsicWidth, itemIntrinsicHeight, itemPaint);

        //绘制标题上的 type 图片（B类型是天猫，其余是淘宝）
        int startX = 20;
        Bitmap typeBitmap = null;
        // The type must be non-null because it is trimmed; only the exact value "B" selects the
        // first badge.
        if ("B".equals(item.getType().trim())) {
            typeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.shop_type_tianmao, opts);
        } else {
            typeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.shop_type_taobao, opts);
        }

        // The badge is drawn at (20, 50); startX then becomes its width 54, so itemNameX is 64,
        // and with the title's 20-pixel translation the first title line starts at x=84, 10 pixels
        // right of the badge's end at 74.
        Bitmap newTypeBitmap = Bitmap.createScaledBitmap(typeBitmap, 54, 29, true);
        itemCanvas.drawBitmap(newTypeBitmap, startX, 50, null);
        startX = newTypeBitmap.getWidth();
        int itemNameX = 10 + startX;

        typeBitmap.recycle();
        newTypeBitmap.recycle();


        //绘制优惠券图片
        String quanMoney = "￥" + couponPrice + "元券";
        // The coupon tag is placed at x=570 (750 - 180), y=190.
        Bitmap quanBitmap = CommonUtils.drawTextToBitmap(context, couponId, quanMoney);
        itemCanvas.drawBitmap(quanBitmap, rightLength - 180, 190, null);
        quanBitmap.recycle();
        //绘制标题
        TextPaint textPaint = new TextPaint();
        int textSize = 40;
        textPaint.setARGB(0xff, 00, 00, 00);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);//粗体
        textPaint.setAntiAlias(true);
        // The "..." suffix is appended whether or not the title was actually shortened.
        itemTitle = CharactersTool.substring(itemTitle, 28, "UTF-8") + "...";
        int baseLine = 35;
        SpannableString itemName = new SpannableString(itemTitle);// 让每个单独的字符可以控制
        // Only the first line is indented past the badge; wrapped lines start at the left edge.
        itemName.setSpan(new LeadingMarginSpan.Standard(itemNameX, 0), 0, itemName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Wrapping at 750 pixels with the 20-pixel translation keeps text within x 20 to 770 of
        // the 800-pixel canvas.
        StaticLayout layoutName = new StaticLayout(itemName, textPaint, rightLength, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // save/translate/restore positions this layout at (20, 35) and returns later drawing to
        // canvas coordinates.
        itemCanvas.save();
        itemCanvas.translate(leftPadding, (float) baseLine);
        layoutName.draw(itemCanvas);
        itemCanvas.restore();


        //绘制卷后价格
        String priceNPriceStr = df.format(priceNPrice);

        //券后价格
        SpannableString priceNStr = new SpannableString("券后价￥" + priceNPriceStr);// 让每个单独的字符可以控制

        RelativeSizeSpan rizeSizeSpan = new RelativeSizeSpan(1.3f);
        // The span starts after the four-character label-and-currency prefix, so only the price
        // digits are 1.3 times larger.
        priceNStr.setSpan(rizeSizeSpan, 4, priceNStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Each layout is drawn before textPaint is changed, because a StaticLayout keeps the paint
        // and draws with its current settings.
        textPaint.setARGB(0xff, 0xff, 00, 00);//颜色
        StaticLayout layoutStrN = new StaticLayout(priceNStr, textPaint, rightLength, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        itemCanvas.save();
        // The current price line starts at y=200.
        itemCanvas.translate(leftPadding, 180 + 20);
        layoutStrN.draw(itemCanvas);
        itemCanvas.restore();


        String priceYPriceStr = df.format(priceYPrice);
        SpannableString priceYStr = new SpannableString("原价￥" + priceYPriceStr);// 让每个单独的字符可以控制

        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // The same size span is applied here after the three-character prefix, so the original
        // price digits render at 1.3 times the 28-pixel size.
        priceYStr.setSpan(rizeSizeSpan, 3, priceYStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        priceYStr.setSpan(strikethroughSpan, 3, priceYStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Grey, 28 pixels and not bold for the original price line at y=270.
        textPaint.setARGB(0xff, 137, 137, 137);//颜色
        textPaint.setTextSize(28);//字体大小
        textPaint.setFakeBoldText(false);//粗体
        StaticLayout layoutStrY = new StaticLayout(priceYStr, textPaint, rightLength, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        itemCanvas.save();
        itemCanvas.translate(leftPadding, 250 + 20);
        layoutStrY.draw(itemCanvas);
        itemCanvas.restore();


        //绘制商品图片
        Bitmap conformBitmap = null;

        // With a 760-wide composite, drawing at (20, 380) spans x 20 to 780 and, at 760 tall, ends
        // at y=1140.
        conformBitmap = composeWithLayer(context, bitmapPoster, bgResId);
        itemCanvas.drawBitmap(conformBitmap, leftPadding, 360 + padding, null);
        // Only the composite is recycled here; the caller's product bitmap is left alone.
        conformBitmap.recycle();

        //绘制底部图片
        Bitmap footBitmap = loadBitmap(context, footResId);
        // (800 - 680) / 2 = 60 centres a 680-wide footer horizontally, at y=1210.
        itemCanvas.drawBitmap(footBitmap, (800 - 680) / 2, 1210, null);
        footBitmap.recycle();

        //绘制二维码
        itemCanvas.drawBitmap(qrCode, rightLength - 210, 1200, null);

        // The caller's QR bitmap is recycled after drawing and cannot be used again.
        qrCode.recycle();

        return itembm;
    }

    /**
     * 生成二位码带Logo
     *
     * @param content    编码内容
     * @param w          要生成的二维码的宽度
     * @param h          要生成的二维码的高度
     * @param logo       要添加的log
     * @param targetPath 保存的目标路径
     * @return 是否保存成功
     */
    public static boolean saveQrCode(String content, int w, int h, Bitmap logo, String targetPath) {
        try {
            // Null or empty content skips encoding and returns false.
            if (null != content && !"".equals(content) && content.length() >= 1) {
                Map<EncodeHintType, Object> qrParam = new HashMap<EncodeHintType, Object>();
                // 指定编码方式：使用utf-8来编码
                qrParam.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // 指定二维码的纠错等级：使用 L 级
                qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                // 指定生成的二维码的边缘空白区域大小
                qrParam.put(EncodeHintType.MARGIN, 0);
                // 使用zxing的二维码编码器编写二维码
                BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, qrParam);
                // 将二维码编写成像素码
                int[] pixels = new int[w * h];
                // Row i and column j map to index i * w + j, matching matrix.get(x=j, y=i); with
                // w=200, module (x=5, y=2) lands at index 405.
                for (int i = 0; i < h; i++) {
                    for (int j = 0; j < w; j++) {
                        if (matrix.get(j, i)) {
                            pixels[i * w + j] = 0xff000000;
                        } else {
                            pixels[i * w + j] = 0xffffffff;
                        }
                    }
                }

                // 将像素码转换位图文件
                Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // A stride of w means the array is read row by row with no padding.
                result.setPixels(pixels, 0, w, 0, 0, w, h);

                // 嵌入logo到二维码中
                if (logo != null) result = overlayCenter(result, logo, 0.2f);

                // 将生成的位图通过文件流写入到文件
                if (null == result) return false;
                // try-with-resources closes the stream even if compress fails; the method returns
                // compress's own success flag at quality 100.
                try (FileOutputStream out = new FileOutputStream(targetPath)) {
                    return result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
        } catch (WriterException | IOException e) {
            // Encoding and file errors are printed and fall through to return false.
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 生成二位码带Logo
     *
     * @param content    编码内容
     * @param w          要生成的二维码的宽度
     * @param h          要生成的二维码的高度
     * @param logo       要添加的log
     * @param blackPoint 前景颜色
     * @param whitePoint 背景颜色
     * @return 二维码位图
     */
    public static Bitmap createQrCode(String content, int w, int h, Bitmap logo, int blackPoint, int whitePoint) {
        try {
            // Unlike saveQrCode this uses level H, a one-module margin and caller-chosen colours,
            // and returns null instead of writing a file.
            if (null != content && !"".equals(content) && content.length() >= 1) {
                Map<EncodeHintType, Object> qrParam = new HashMap<EncodeHintType, Object>();
                // 指定编码方式：使用utf-8来编码
                qrParam.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // 指定二维码的纠错等级：使用 H 级
                qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                // 指定生成的二维码的边缘空白区域大小
                qrParam.put(EncodeHintType.MARGIN, 1);
                // 使用zxing的二维码编码器编写二维码
                BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, qrParam);
                // 将二维码编写成像素码
                int[] pixels = new int[w * h];
                for (int i = 0; i < h; i++) {
                    for (int j = 0; j < w; j++) {
                        if (matrix.get(j, i)) {
                            pixels[i * w + j] = blackPoint;
                        } else {
                            pixels[i * w + j] = whitePoint;
                        }
                    }
                }

                // 将像素码转换位图文件
                Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                result.setPixels(pixels, 0, w, 0, 0, w, h);

                // 嵌入logo到二维码中
                if (logo != null) result = overlayCenter(result, logo, 0.2f);

                // The returned bitmap is the logo composite when a logo was given, and the plain
                // QR bitmap otherwise.
                return result;
            }
        } catch (Exception e) {
            // 生成失败时返回 null
        }

        return null;
    }


    /**
     * 在目标位图中央覆盖一张位图
     *
     * @param background 背景图
     * @param foreground 前景图
     * @param ratio      缩放的比例
     * @return 一张位图
     */
    private static Bitmap overlayCenter(Bitmap background, Bitmap foreground, float ratio) {
        // A null foreground returns the background unchanged and unrecycled; a ratio outside 0 to
        // 1 falls back to 0.2.
        if (null == background) return null;
        if (null == foreground) return background;
        if (ratio < 0f || ratio > 1f) ratio = 0.2f;

        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();


        // 计算缩放比例
        float scaleW = bgWidth * ratio / fgWidth;
        // The logo is scaled so each side becomes ratio of the background; with a 400-pixel
        // background, a 100-pixel logo and ratio 0.2 the scale is 0.8, giving an 80-pixel logo.
        float scaleH = bgHeight * ratio / fgHeight;

        Bitmap newPic = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newPic);
        canvas.drawBitmap(background, 0, 0, null);

        canvas.save();
        // Scaling pivots on the centre; in the same example the 110-pixel white square is scaled
        // by (80 + 5) / 100 = 0.85 to 93.5 pixels, leaving about a 6.75-pixel white frame around
        // the logo.
        canvas.scale((bgWidth * ratio + 5) / fgWidth, (bgHeight * ratio + 5) / fgHeight, bgWidth / 2, bgHeight / 2);

        Bitmap rec = Bitmap.createBitmap(fgWidth + 10, fgHeight + 10, Bitmap.Config.ARGB_8888);//根据宽高新建画布
        Canvas canvas3 = new Canvas(rec);
        Paint paint4 = new Paint();
        paint4.setColor(Color.WHITE);
        paint4.setAntiAlias(true);
        canvas3.drawRect(0, 0, fgWidth + 10, fgHeight + 10, paint4);
        // The offset minus 5 centres the 10-pixel-larger square on the same point as the logo,
        // using integer halves.
        canvas.drawBitmap(rec, bgWidth / 2 - fgWidth / 2 - 5, bgHeight / 2 - fgHeight / 2 - 5, null);

        // restore removes the frame's scale so the logo's own scale is not compounded with it.
        canvas.restore();

        canvas.scale(scaleW, scaleH, bgWidth / 2, bgHeight / 2);
        canvas.drawBitmap(foreground, bgWidth / 2 - fgWidth / 2, bgHeight / 2 - fgHeight / 2, null);

        // Both inputs are recycled, so the QR bitmap and the caller's logo are unusable after this
        // returns.
        rec.recycle();
        background.recycle();
        foreground.recycle();

        return newPic;
    }


    /**
     * 加边框
     *
     * @param borderWidth      边框宽度(像素)
     * @param borderColorResId 边框颜色（未使用）
     */
    public static Bitmap addPadding(Bitmap bitmap, int borderWidth, int borderColorResId) {
        //创建一个底图bitmap，大小为原始大小 + borderWidth * 2(宽和高均是两边加border)
        int w = bitmap.getWidth() + borderWidth * 2;
        // Each side grows by borderWidth; a 100x80 bitmap with border 10 becomes 120x100 with the
        // original drawn at (10, 10).
        int h = bitmap.getHeight() + borderWidth * 2;
        Bitmap newbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas itemCanvas = new Canvas(newbitmap);
        Paint itemPaint = new Paint();
        itemPaint.setColor(Color.WHITE);
        itemPaint.setAntiAlias(true);
        // The white fill shows only around the copied bitmap, where it forms the border; the input
        // bitmap is not recycled.
        itemCanvas.drawRect(0, 0, w, h, itemPaint);
        itemCanvas.drawBitmap(bitmap, borderWidth, borderWidth, null);


        return newbitmap;
    }
}
