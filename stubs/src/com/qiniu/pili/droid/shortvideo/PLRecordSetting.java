// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): recording settings.
package com.qiniu.pili.droid.shortvideo;

public class PLRecordSetting {
    long maxRecordDuration = 10 * 1000;
    boolean recordSpeedVariable;
    /** 分段文件的目录 */
    String videoCacheDir;
    /** concatSections 的结果文件 */
    String videoFilepath;

    public PLRecordSetting setMaxRecordDuration(long durationMs) {
        maxRecordDuration = durationMs;
        return this;
    }

    public PLRecordSetting setRecordSpeedVariable(boolean variable) {
        recordSpeedVariable = variable;
        return this;
    }

    public PLRecordSetting setVideoCacheDir(String dir) {
        videoCacheDir = dir;
        return this;
    }

    public PLRecordSetting setVideoFilepath(String path) {
        videoFilepath = path;
        return this;
    }
}
