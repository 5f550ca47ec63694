// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): audio encoder settings.
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {
    boolean hwCodecEnabled = true;

    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
        return this;
    }
}
