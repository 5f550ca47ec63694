// Stand-in for AndroidVideoCache 2.7.x (com.danikula.videocache.file.LruDiskUsage): policy decided by accept().
package com.danikula.videocache.file;

import java.io.File;

public abstract class LruDiskUsage implements DiskUsage {

    /** 缓存里有 totalCount 个文件、共 totalSize 字节时，是否还留着 file */
    protected abstract boolean accept(File file, long totalSize, int totalCount);
}
