/*
 * Keeps the temp image name and directory in static fields that the constructor sets. One instance
 * must be created before CroperinoFileUtil builds paths, and each later instance replaces both
 * values for every caller.
 */
package com.music.xxzy.croperinfo;

/**
 * 裁剪图片的配置：临时图片的文件名和所在目录（静态保存，供 CroperinoFileUtil 使用）。
 */
public class CroperinoConfig {

    private static String sImageName;
    private static String sDirectory;

    public CroperinoConfig(String imageName, String directory) {
        sImageName = imageName;
        sDirectory = directory;
    }

    public static String getImageName() {
        return sImageName;
    }

    public static String getDirectory() {
        return sDirectory;
    }
}
