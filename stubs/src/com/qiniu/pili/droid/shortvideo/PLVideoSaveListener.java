// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): concatSections callbacks (main thread).
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String filePath);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    /** MonitoringRecordActivity does not implement it */
    default void onProgressUpdate(float percentage) {
    }
}
