// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): the camera + microphone recorder.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

public class PLShortVideoRecorder extends SectionRecorder {
    /** 只用来取预览大小 */
    private GLSurfaceView mPreview;
    private PLCameraSetting mCameraSetting;
    private PLVideoEncodeSetting mVideoEncodeSetting;

    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        // The microphone, audio encoder and face beauty settings are ignored here.
        mPreview = preview;
        mCameraSetting = cameraSetting;
        mVideoEncodeSetting = videoEncodeSetting;
        prepareRecord(recordSetting);
    }

    /** 相机打开时设置监听，相机做一次自动对焦 */
    public void setFocusListener(final PLFocusListener listener) {
        // The listener is not kept, so it hears only this one focus pass, and nothing at all if
        // the camera is closed; the SDK instead stores it for later focus events.
        if (isOpened()) {
            mHandler.post(() -> {
                listener.onAutoFocusStart();
                listener.onAutoFocusStop();
            });
        }
    }

    /** 截取当前预览帧，相机未打开时回调 null */
    public void captureFrame(final PLCaptureFrameListener listener) {
        PLVideoFrame frame = null;
        if (isOpened()) {
            int width = mPreview.getWidth() > 0 ? mPreview.getWidth() : mCameraSetting.previewWidth();
            int height = mPreview.getHeight() > 0 ? mPreview.getHeight() : mCameraSetting.previewHeight();
            frame = new PLVideoFrame(width, height, SystemClock.uptimeMillis());
        }
        final PLVideoFrame captured = frame;
        mHandler.post(() -> listener.onFrameCaptured(captured));
    }

    @Override
    String describe() {
        return "video " + mVideoEncodeSetting.sizeLevel + " " + mVideoEncodeSetting.fps + "fps "
                + mVideoEncodeSetting.bitrate + "bps hw=" + mVideoEncodeSetting.hwCodecEnabled;
    }
}
