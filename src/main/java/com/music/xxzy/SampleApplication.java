/*
 * The delegate and loader classes are named as strings, so Tinker can load them after applying a
 * patch; TINKER_ENABLE_ALL enables every patch type.
 */
package com.music.xxzy;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * Tinker 的应用入口（注解 @DefaultLifeCycle 会生成的那个类）：创建 SampleApplicationLike 并把生命周期交给它。
 */
public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.music.xxzy.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
