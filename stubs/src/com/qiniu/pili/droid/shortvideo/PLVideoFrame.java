// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): one captured preview frame.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PLVideoFrame {
    private final int mWidth;
    private final int mHeight;
    private final long mTimestampMs;

    PLVideoFrame(int width, int height, long timestampMs) {
        mWidth = width;
        mHeight = height;
        mTimestampMs = timestampMs;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getTimestampMs() {
        return mTimestampMs;
    }

    /** 相机看到的画面：预览大小的纯色图 */
    public Bitmap toBitmap() {
        // Unlike the SDK, which converts the captured pixel data, this stub fills every bitmap
        // with dark gray.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }
}
