// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): face beauty settings of the preview.
package com.qiniu.pili.droid.shortvideo;

public class PLFaceBeautySetting {
    float beautyLevel;
    float whiten;
    float redden;

    public PLFaceBeautySetting(float beautyLevel, float whiten, float redden) {
        this.beautyLevel = beautyLevel;
        this.whiten = whiten;
        this.redden = redden;
    }
}
