/*
 * Builds file paths under the app's external files directory and creates each directory while the
 * class initializes, so callers can write into them straight away.
 */
package com.music.xxzy.util;

import com.music.xxzy.SampleApplicationLike;

import java.io.File;

/**
 * 文件路径常量。目录都在应用的外部文件目录下，以分隔符结尾，类加载时创建。
 */
public class Config {
    /**
     * Must stay above the other fields: static initializers run in text order, and the directory
     * constants read this value.
     */
    private static final String BASE_DIR = SampleApplicationLike.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator;

    // 听音识曲（MusicListeningActivity）录音目录
    public static final String AUDIO_STORAGE_DIR = mkdir(BASE_DIR + "audio" + File.separator);
    // 首页语音答题（MainActivity）录音目录
    public static final String AUDIO_STORAGE_DIR2 = mkdir(BASE_DIR + "audio2" + File.separator);
    // 录像目录（开始考试时其中的文件全部删除）
    public static final String VIDEO_STORAGE_DIR = mkdir(BASE_DIR + "video" + File.separator);
    // 裁剪头像的临时目录
    public static final String Temp_Pic_DIR = mkdir(BASE_DIR + "pic" + File.separator);
    // 人脸识别截取的画面
    public static final String CAPTURED_FRAME_FILE_PATH = BASE_DIR + "captured_frame.jpg";

    /**
     * The mkdirs result is ignored, so the path is returned whether the directory was created or
     * already existed.
     */
    private static String mkdir(String dir) {
        new File(dir).mkdirs();
        return dir;
    }
}
