/*
 * Totals the bytes of a file, or of a whole directory tree by recursion, then converts the total
 * to the requested unit rounded to two decimals.
 */
package com.music.xxzy.util;

import java.io.File;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {
    /**
     * 文件或文件夹（含子目录）的大小，按 sizeType（1 B，2 KB，3 MB，4 GB）换算，保留两位小数；读不到时为 0
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = getSize(new File(filePath));
        double value;
        switch (sizeType) {
            case 2: // KB
                value = size / 1024d;
                break;
            case 3: // MB
                value = size / 1048576d;
                break;
            case 4: // GB
                value = size / 1073741824d;
                break;
            default: // 1 B
                value = size;
                break;
        }
        // Two-decimal rounding, e.g. 1536 bytes as KB: 1.5 * 100 = 150, back to 1.5. Unknown
        // sizeType values fall back to bytes.
        return Math.round(value * 100) / 100d;
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory can't be read, and that directory then adds 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
