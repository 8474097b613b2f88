/*
 * Shrinks images in two stages. decodeScaledFile subsamples a file against an 800 by 480 reference
 * size. compressBitmap then re-encodes the result as JPEG, lowering the quality in steps of 10
 * until the data is no larger than the limit, and decodes those bytes into a new Bitmap.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 缩放图片工具
 */
public class BitmapCompressor {

    /**
     * 通过byte数组压缩bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
                // 1.获取压缩后的位图数组  
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // quality为100表示不压缩  
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // options is lowered only after each compress, so the first loop pass encodes
                // again at 100 and later passes use 90, 80 and so on; the size test uses whole KB,
                // so anything under 1001 KB ends the loop.
                int options = 100; // 从最高质量开始  
                // 如果位图质量大于限制  
                while (baos.toByteArray().length / 1024 > 1000) {
                    // 重置位图数组 (因为只需重置当前字节数组)
                    baos.reset();
                    // 位图质量逐量递减  
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    // 每次递减10  
                    options -= 10;
                }
        /** 通过字节流解码,将字节流转成位图 */
                return BitmapFactory.decodeStream(new ByteArrayInputStream(
                        baos.toByteArray()), null, null);
    }

    /**
     * 通过BitmapFactory.decodeFile进行压缩
     * 缩放到更小的尺寸
     */
    public static Bitmap decodeScaledFile(String path) {
        // 解码图片(取码工具)
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 2.置解码图片选项，不去真正解码位图，只去取尺寸属性
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, opt);

        float hh = 800f;// 这里设置高度为设置一个参考值，用于计算压缩比例
        float ww = 480f;// 这里设置宽度为设置一个参考值，用于计算压缩比例
        /**
         * 注意下边这个比例计算大概就是最后使用的压缩比例
         * 比如上边提到的参考值hh = 800f,ww = 480f,opt.outHeight=1616,opt.outWidth=
         * 1080 上边三个数值计算出来的ivSize就是2；
         * 如果以上参考值换成opt.inSampleSize = 3，则压缩后的图片宽高为原图宽高的1/3
         */

        //确定图像合适的大小呢
        int ivSize;
        //其实这个哪个大压缩哪个
        if (opt.outWidth > opt.outHeight && opt.outWidth > ww) {
            // The ratio is truncated, so a 1080 by 720 image gives 1080 / 480 = 2.25 and an
            // inSampleSize of 2.
            ivSize = (int) (opt.outWidth / ww);
        } else if (opt.outWidth < opt.outHeight && opt.outHeight > hh) {
            ivSize = (int) (opt.outHeight / hh);
        } else {
            // Square images, and images already within the reference size, are decoded at full
            // size.
            ivSize = 1;
        }
        if (ivSize <= 0) {
            ivSize = 1;
        }
        opt.inSampleSize = ivSize;// 设置缩放比例
        // 重新读入图片
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        // A file that cannot be decoded returns null instead of reaching compressBitmap.
        return bitmap == null ? null : compressBitmap(bitmap);//再压缩一遍
    }
}
