/*
 * Singleton that turns a picked or captured image into a small round avatar and caches it per
 * user. decodeIntentImage takes the camera thumbnail from the intent extras, or else decodes the
 * content Uri through decodeUri. decodeUri sizes the image against maxWidth and maxHeight with
 * computeTargetSize and calculateSampleSize. The result is cropped to a circle by toRoundedCorners
 * and written as JPEG by saveBitmap to the per-user file that getCacheFile names and loadBitmap
 * reads back.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageHelper {

    private static final ImageHelper instance = new ImageHelper();
    /**
     * Bounds for decodeUri; setting both to 0 makes it decode at full size.
     */
    private int maxWidth = 100;
    private int maxHeight = 100;

    private ImageHelper() {
    }

    public static ImageHelper getInstance() {
        return instance;
    }

    public Bitmap decodeIntentImage(String uid, Intent data, Context context) {
        Bitmap bmp = null; // return this
        if (data != null) {
            try {
                Uri uri = data.getData();
                Bundle extras = data.getExtras();

                if (extras != null) {
                    // A camera intent's thumbnail arrives as the "data" extra; when it is absent,
                    // the image is read from the intent's Uri.
                    bmp = (Bitmap) extras.get("data");
                    // get image data from content provider
                    if (bmp == null) {
                        bmp = decodeUri(uri, context);
                    }
                } else {
                    bmp = decodeUri(uri, context);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A FileNotFoundException leaves bmp null, so nothing is rounded or saved and null is
        // returned.
        if (bmp != null)
            bmp = toRoundedCorners(bmp);
        saveBitmap(uid, bmp, context);
        return bmp;
    }

    public Bitmap decodeUri(Uri uri, Context context)
            throws FileNotFoundException {
        Bitmap bmp = null;
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // 如果maxWidth、maxHeight都为0时，直接转换Uri为Bitmap
        if (maxWidth == 0 && maxHeight == 0) {
            bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = decodeAndClose(context.getContentResolver()
                    .openInputStream(uri), bmpFactoryOptions);
        } else {
            // 获取bitmap大小 是允许最大大小
            bmpFactoryOptions.inJustDecodeBounds = true;
            // The first pass only reads the dimensions; the Uri is opened again for the real
            // decode because each stream is closed after use.
            decodeAndClose(context.getContentResolver()
                    .openInputStream(uri), bmpFactoryOptions);
            int actualWidth = bmpFactoryOptions.outWidth;
            int actualHeight = bmpFactoryOptions.outHeight;
            // 定义预转换成的图片的宽度和高度

            int desiredWidth = computeTargetSize(maxWidth, maxHeight,
                    actualWidth, actualHeight);
            // Swapping the arguments lets the same routine compute the height; for example, a 100
            // by 100 limit and a 300 by 200 image give 100 wide and 100 / 1.5 = 66 high.
            int desiredHeight = computeTargetSize(maxHeight, maxWidth,
                    actualHeight, actualWidth);
            bmpFactoryOptions.inJustDecodeBounds = false;
            // For that example the ratios are 3 and about 3.03, so the sample size is 2 and the
            // decode yields 150 by 100.
            bmpFactoryOptions.inSampleSize = calculateSampleSize(actualWidth,
                    actualHeight, desiredWidth, desiredHeight);
            Bitmap originalBmp = decodeAndClose(context
                    .getContentResolver().openInputStream(uri),
                    bmpFactoryOptions);

            // That result is still larger than the target, so it is scaled to exactly 100 by 66
            // and the intermediate bitmap is recycled; a failed decode leaves bmp null.
            if (originalBmp != null
                    && (originalBmp.getWidth() > desiredWidth || originalBmp
                            .getHeight() > desiredHeight)) {
                bmp = Bitmap.createScaledBitmap(originalBmp, desiredWidth,
                        desiredHeight, true);
                originalBmp.recycle();
            } else {
                bmp = originalBmp;
            }

        }
        return bmp;
    }

    /**
     * Closes the stream even when decoding throws.
     */
    private static Bitmap decodeAndClose(InputStream in,
            BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the largest power of two not above the smaller ratio, so the decoded image stays at
     * least as large as the target on both sides; any ratio below 2 gives 1.
     */
    public static int calculateSampleSize(int actualWidth, int actualHeight,
            int desiredWidth, int desiredHeight) {
        double widthRatio = (double) actualWidth / (double) desiredWidth;
        double heightRatio = (double) actualHeight / (double) desiredHeight;
        double ratio = Math.min(widthRatio, heightRatio);
        // 如果缩放比大于1，一直为2的倍数变小，获取合适的压缩比例
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    /**
     * 根据原图的宽高获取图片的目标宽度
     */
    public static int computeTargetSize(int maxWidth, int maxHeight,
            int actualWidth, int actualHeight) {
        // When both limits are 0 the actual width is kept; when only maxWidth is 0 the width
        // follows the height limit; when only maxHeight is 0, maxWidth is used as it is.
        int desiredWidth = maxWidth;
        if (maxWidth == 0 && maxHeight == 0) {
            desiredWidth = actualWidth;
        } else if (maxWidth == 0) {
            desiredWidth = (int) ((double) maxHeight / actualHeight * actualWidth);
        } else if (maxHeight != 0) {
            // r is height over width; if keeping that ratio at maxWidth would exceed maxHeight,
            // the width shrinks to fit, so a 200 by 400 image under a 100 by 100 limit gives 50.
            double r = (double) actualHeight / (double) actualWidth;
            if (r * maxWidth > maxHeight) {
                desiredWidth = (int) (maxHeight / r);
            }
        }
        return desiredWidth;
    }

    /**
     * 保存图片
     */
    public void saveBitmap(String userID, Bitmap bmp, Context context) {
        File f;
        FileOutputStream fileOutputStream;
        // Null bitmaps are ignored; write errors only print a stack trace.
        if (bmp == null)
            return;
        try {
            f = getCacheFile(userID, context);
            fileOutputStream = new FileOutputStream(f);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从缓存中读取图片
     */
    public Bitmap loadBitmap(String userID, Context context) {
        File file = getCacheFile(userID, context);
        Bitmap bitmap = null;
        if (file.exists())
            bitmap = BitmapFactory.decodeFile(file.toString());
        return bitmap;
    }

    /**
     * 通过Uid获取缓存文件
     * 
     * @return 缓存图片的文件
     */
    public File getCacheFile(String userID, Context context) {
        // The file name is the decimal hashCode of "<uid>.jpg", or of "default.jpg" for a null
        // uid, inside the app cache directory.
        String fileName = userID != null ? userID + ".jpg" : "default.jpg";
        File target = new File(context.getCacheDir(), String.valueOf(fileName.hashCode()));
        return target;
    }

    /**
     * 将图片转换成带圆角的图片
     */
    public Bitmap toRoundedCorners(Bitmap bm) {

        int w = bm.getWidth();
        int h = bm.getHeight();
        float roundPx;
        float left, right, bottom, top, dst_left, dst_right, dst_bottom, dst_top;
        // Portrait or square images keep their top w by w square; landscape images keep the
        // centred h by h square, so a 300 by 200 image uses columns 50 to 250.
        if (w <= h) {
            roundPx = w / 2;

            left = 0;
            right = w;
            bottom = w;
            top = 0;

            w = h = w;
            dst_left = 0;
            dst_top = 0;
            dst_right = w;
            dst_bottom = w;
        } else {
            roundPx = h / 2;

            // The halving is done in integers, so a 301 by 200 image gives a clip of 50 and a
            // source 201 pixels wide squeezed into 200.
            float clip = (w - h) / 2;

            left = clip;
            right = w - clip;
            bottom = h;
            top = 0;
            w = h;
            dst_left = 0;
            dst_top = 0;
            dst_right = w;
            dst_bottom = h;
        }

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top,
                (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // A corner radius of half the side makes the white mask a full circle.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps image pixels only where the mask is opaque, so everything outside the
        // circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, src, dst, paint);
        return output;
    }
}
