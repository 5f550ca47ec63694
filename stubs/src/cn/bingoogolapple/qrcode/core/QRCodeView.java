// Stand-in for BGAQRCode-Android (camera QR scanner): the scanner view, with no real camera.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mRectPaint = new Paint();
    private Delegate mDelegate;
    private boolean mShowScanRect;
    private boolean mSpotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStrokeWidth(4);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** 打开相机：预览为黑色画面 */
    public void startCamera() {
        // The library opens the device camera here, but this stub only paints the view black.
        // Nothing ever calls onScanQRCodeOpenCameraError or onCameraAmbientBrightnessChanged, and
        // decoded text arrives only through scan.
        setBackgroundColor(Color.BLACK);
    }

    public void showScanRect() {
        mShowScanRect = true;
        invalidate();
    }

    /** 开始识别 */
    public void startSpot() {
        startCamera();
        mSpotting = true;
    }

    public void stopCamera() {
        mSpotting = false;
        mShowScanRect = false;
        setBackgroundColor(Color.TRANSPARENT);
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * What the camera sees: while spotting (after startSpot, before stopCamera/onDestroy) the
     * text is handed to the delegate's onScanQRCodeSuccess on the main thread; otherwise ignored.
     */
    public void scan(final String text) {
        final Delegate delegate = mDelegate;
        if (mSpotting && delegate != null) {
            mHandler.post(() -> delegate.onScanQRCodeSuccess(text));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowScanRect) {
            // 居中的方形扫描框
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }
}
