/*
 * Deletes files by path and renames a file within its own directory while keeping its extension.
 * Both methods return false or an empty string instead of throwing.
 */
package com.music.xxzy.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 文件删除与改名
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 删除文件；路径为空或文件不存在时返回 false
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Short-circuit: delete is attempted only when the file exists.
        boolean deleted = file.exists() && file.delete();
        Log.i(TAG, "delete " + path + ": " + deleted);
        return deleted;
    }

    /**
     * 在同一目录下把文件改名为 newName（保留原扩展名），返回新路径；失败返回 ""
     */
    public static String FixFileName(String filePath, String newName) {
        File file = new File(filePath);
        if (!file.isFile() || TextUtils.isEmpty(newName)) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension is taken from the last dot: song.v2.mp3 renamed to x gives x.mp3, and a
        // name without a dot gets no extension.
        String ext = dot >= 0 ? name.substring(dot) : "";
        File newFile = new File(file.getParentFile(), newName + ext);
        if (!file.renameTo(newFile)) {
            Log.e(TAG, "FixFileName failed: " + filePath + " -> " + newFile);
            return "";
        }
        return newFile.getAbsolutePath();
    }
}
