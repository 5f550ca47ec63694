// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): the microphone recorder.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLShortAudioRecorder extends SectionRecorder {
    private PLAudioEncodeSetting mAudioEncodeSetting;

    /**
     * This stub ignores the context and the microphone setting.
     */
    public void prepare(Context context, PLMicrophoneSetting microphoneSetting, PLAudioEncodeSetting audioEncodeSetting, PLRecordSetting recordSetting) {
        mAudioEncodeSetting = audioEncodeSetting;
        prepareRecord(recordSetting);
    }

    @Override
    String describe() {
        return "audio hw=" + mAudioEncodeSetting.hwCodecEnabled;
    }
}
