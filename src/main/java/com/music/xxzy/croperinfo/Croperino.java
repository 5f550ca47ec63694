/*
 * Static entry points that start the camera, the gallery picker or the crop screen for a result,
 * each with its own request code so the calling Activity can tell the results apart in
 * onActivityResult. The camera writes to the temp file from CroperinoFileUtil, which is the same
 * file a gallery pick is copied into by newGalleryFile and the one runCropImage can then crop in
 * place.
 */
package com.music.xxzy.croperinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 拍照 / 相册 / 裁剪 的入口，结果回到调用 Activity 的 onActivityResult。
 */
public class Croperino {

    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_PICK_FILE = 2;
    public static final int REQUEST_CROP_PHOTO = 3;

    /**
     * Must match the FileProvider authority declared for the app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.music.xxzy.fileprovider";

    /**
     * 打开相机，照片写入临时文件
     */
    public static void prepareCamera(Activity ctx) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProvider.getUriForFile(ctx, AUTHORITY, CroperinoFileUtil.getTempFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ctx.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 打开相册选图
     */
    public static void prepareGallery(Activity ctx) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ctx.startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /**
     * 打开裁剪页，裁剪结果写回 file
     */
    public static void runCropImage(File file, Activity ctx, boolean isScalable, int aspectX, int aspectY, int color, int bgColor) {
        Intent intent = new Intent(ctx, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, file.getPath());
        intent.putExtra(CropImage.SCALE, isScalable);
        intent.putExtra(CropImage.ASPECT_X, aspectX);
        intent.putExtra(CropImage.ASPECT_Y, aspectY);
        // color and bgColor are passed on as color resource ids, which CropImage resolves.
        intent.putExtra(CropImage.COLOR, color);
        intent.putExtra(CropImage.BG_COLOR, bgColor);
        ctx.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
}
