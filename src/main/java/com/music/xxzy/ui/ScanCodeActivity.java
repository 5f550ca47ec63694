/*
 * Scans QR codes with ZXingView and hands the decoded text to MonitoringRecordActivity as the
 * "result" extra. The camera runs between onStart and onStop. A successful scan first checks free
 * external storage, then vibrates once, starts the next screen and finishes this one. The activity
 * opts out of per-activity AutoSize adaptation and applies the global density instead.
 */
package com.music.xxzy.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.music.xxzy.R;
import com.music.xxzy.util.ToastUtils;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 二维码扫描
 */
public class ScanCodeActivity extends AppCompatActivity implements QRCodeView.Delegate, CancelAdapt {

    @BindView(R.id.zxingview)
    ZXingView zxingview;

    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        ButterKnife.bind(this);
        // The view reports scan results and camera events back to this activity through the
        // Delegate methods.
        zxingview.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the camera, then draws the scan frame, then begins decoding. The same sequence
        // runs again whenever the activity returns from being stopped.
        zxingview.startCamera();
        zxingview.showScanRect();
        zxingview.startSpot();
    }

    //获取指定路径的可用存储空间大小
    private long getAvailSpace(String path){
        StatFs statFs = new StatFs(path);
        // Free bytes are available blocks times block size. For example, 500,000 blocks of 4096
        // bytes give 2,048,000,000 bytes, which passes the 2,000,000,000 check below.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.d("ScanCodeActivity","sdAvaliSpace:=" + getAvailSpace(absolutePath));
        // Below about 2 GB free, it only shows a toast and returns, so no recording screen opens.
        if(getAvailSpace(absolutePath) < 2000000000L){
            ToastUtils.l(ScanCodeActivity.this,"请检查手机有效存储空间,最少需要2GB");
            return;
        }
        try {
            vibrate();
            Intent intent1 = new Intent();
            intent1.setClass(ScanCodeActivity.this, MonitoringRecordActivity.class);
            intent1.putExtra("result", result);
            startActivity(intent1);
            // Finishing removes the scanner from the back stack, so leaving the next screen does
            // not return here.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    @Override
    protected void onStop() {
        zxingview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zxingview.onDestroy();
        if (vibrator != null) vibrator.cancel();
        super.onDestroy();
    }

    private void vibrate() {
        // Creates and vibrates only on the first call, so repeated scans in one activity vibrate
        // just once.
        if (vibrator == null) {
            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    @Override
    public Resources getResources() {
        // Uses AutoSize's global design size rather than a per-activity value.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }
}
