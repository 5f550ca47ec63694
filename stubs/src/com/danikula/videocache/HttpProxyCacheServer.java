// Stand-in for AndroidVideoCache 2.7.x (com.danikula.videocache.HttpProxyCacheServer): holds the settings and the cache folder only.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.DiskUsage;

import java.io.File;

public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final long maxCacheSize;
    private final int maxCacheFilesCount;
    private final DiskUsage diskUsage;

    /**
     * The library's server starts a local proxy and caches through it. This stub only copies the
     * builder's values, so no socket is opened and no file is written under cacheRoot.
     */
    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        maxCacheSize = builder.maxCacheSize;
        maxCacheFilesCount = builder.maxCacheFilesCount;
        diskUsage = builder.diskUsage;
    }

    public static final class Builder {

        private final File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024;
        private int maxCacheFilesCount;
        private DiskUsage diskUsage;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public Builder diskUsage(DiskUsage diskUsage) {
            this.diskUsage = diskUsage;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
