/*
 * Shows an image file and, on save, cuts the largest centred region with the requested aspect
 * ratio, may scale it, and overwrites the same file before finishing with RESULT_OK. Settings
 * arrive as intent extras named by the public constants, as Croperino.runCropImage fills them in.
 * A decode or write failure, or the cancel button, finishes with RESULT_CANCELED, so the caller
 * should read the file back only on RESULT_OK.
 */
package com.music.xxzy.croperinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.music.xxzy.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 简单的裁剪页：显示图片，"保存" 取居中最大的 aspectX:aspectY 区域写回原文件并返回 RESULT_OK，
 * "取消" 返回 RESULT_CANCELED。
 */
public class CropImage extends AppCompatActivity {

    private static final String TAG = "CropImage";

    /**
     * Extra keys shared with Croperino. COLOR and BG_COLOR carry color resource ids, not ARGB
     * values, because they are resolved through ContextCompat.getColor.
     */
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    public static final String COLOR = "color";
    public static final String BG_COLOR = "bgColor";

    // 解码时长边不超过这个值，避免大图占满内存
    private static final int MAX_SIZE = 2048;

    private String imagePath;
    private boolean scale;
    private int aspectX;
    private int aspectY;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_layout);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra(IMAGE_PATH);
        scale = intent.getBooleanExtra(SCALE, false);
        // Missing aspect extras default to 1:1, a square crop.
        aspectX = intent.getIntExtra(ASPECT_X, 1);
        aspectY = intent.getIntExtra(ASPECT_Y, 1);

        bitmap = decode(imagePath);
        if (bitmap == null) {
            Log.e(TAG, "cannot decode " + imagePath);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ImageView imageView = findViewById(R.id.crop_image);
        imageView.setImageBitmap(bitmap);
        // 图片外框用 color，页面背景用 bgColor
        imageView.setBackgroundColor(ContextCompat.getColor(this, intent.getIntExtra(COLOR, android.R.color.darker_gray)));
        findViewById(android.R.id.content).setBackgroundColor(
                ContextCompat.getColor(this, intent.getIntExtra(BG_COLOR, android.R.color.black)));

        Button save = findViewById(R.id.crop_save);
        Button cancel = findViewById(R.id.crop_cancel);
        save.setOnClickListener(v -> onSave());
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Doubles the sample size until both sides fit. A 5000x3000 image tries 1, then 2 (2500 is
        // still too wide), then 4, giving about 1250x750. If the bounds cannot be read they are
        // negative, so the loop stops at 1 and the real decode below returns null.
        while (bounds.outWidth / sample > MAX_SIZE || bounds.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void onSave() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 居中的最大 aspectX:aspectY 区域
        int cw = w;
        // The long cast keeps w times aspectY from overflowing an int. With w=1000 and h=800, 16:9
        // gives ch=562, which fits, so the crop is 1000x562 at offset (0,119). With 1:1, ch=1000
        // is more than 800, so the crop becomes 800x800 at offset (100,0).
        int ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        if (scale) {
            // 可缩放时输出 aspectX x aspectY 像素
            cropped = Bitmap.createScaledBitmap(cropped, aspectX, aspectY, true);
        }
        Bitmap.CompressFormat format = imagePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // Writes over the source file. Try-with-resources closes the stream on both paths, and the
        // quality value of 90 has no effect for PNG.
        try (OutputStream out = new FileOutputStream(imagePath)) {
            cropped.compress(format, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + imagePath, e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
