// Stand-in for OkGo 3.x (com.lzy.okgo.cache.CacheMode): only the mode the app sets.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** 不使用缓存 */
    NO_CACHE
}
