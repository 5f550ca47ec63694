// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): captureFrame callback (main thread).
package com.qiniu.pili.droid.shortvideo;

public interface PLCaptureFrameListener {
    /** frame is null when the camera is closed */
    void onFrameCaptured(PLVideoFrame frame);
}
