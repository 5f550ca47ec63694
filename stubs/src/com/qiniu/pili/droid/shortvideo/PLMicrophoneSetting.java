// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): microphone settings (the app keeps the defaults).
package com.qiniu.pili.droid.shortvideo;

public class PLMicrophoneSetting {
}
