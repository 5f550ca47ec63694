/*
 * Loads a bitmap from a content URI in two passes: the first reads only the dimensions, and the
 * second does a subsampled decode that keeps the longer side near 800 pixels.
 */
package com.music.xxzy.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.music.xxzy.SampleApplicationLike;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取
 */
public class ImageUtils {
    // 长边超过该值时按比例缩小
    private static final int MAX_SIDE = 800;

    /**
     * 通过 uri 读取图片，长边大于 800 像素时按 2 的倍数缩小
     */
    public static Bitmap getBitmapFormUri(Uri uri) throws IOException {
        ContentResolver resolver = SampleApplicationLike.getContext().getContentResolver();
        // 先只读尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
        // Bounds that are not positive mean the first pass found no image, so the method fails
        // before the full decode.
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            throw new IOException("not an image: " + uri);
        }
        int sampleSize = 1;
        // Doubles the sample size until the side fits. For a side of 3000, 1500 is still over 800
        // but 750 is not, so sampleSize ends at 4.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Reopened because the first stream was read and closed; the fresh options make this pass
        // decode pixels.
        input = resolver.openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (bitmap == null) {
                throw new IOException("decode failed: " + uri);
            }
            return bitmap;
        } finally {
            input.close();
        }
    }
}
