/*
 * Turns a file's bytes or a bitmap into a single-line base64 string. The file path reads the whole
 * file into one array sized from its length, then encodes only the bytes actually read. The bitmap
 * path first encodes the image as PNG in memory.
 */
package com.music.myUtils;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件 / 图片转 base64（不换行，可直接放进 JS 字符串或 data URL）
 */
public class Base64Util {
    private static final String TAG = "Base64Util";

    /**
     * 读取文件内容转为 base64，读取失败返回 ""
     */
    public static String fileToBase64(String path) {
        File file = new File(path);
        // Sized from the file length at open time; a missing file gives length 0, then
        // FileInputStream throws and the method returns "".
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so loop until the array is full or the
            // stream ends; off counts bytes filled.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            // Encodes only the first off bytes, so a file that shrank after sizing does not add
            // trailing zeros.
            return Base64.encodeToString(bytes, 0, off, Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "fileToBase64: " + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 图片按 PNG 压缩后转 base64（页面拼成 data:image/png;base64,...）
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
