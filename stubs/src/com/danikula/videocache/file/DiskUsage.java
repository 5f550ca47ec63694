// Stand-in for AndroidVideoCache 2.7.x (com.danikula.videocache.file.DiskUsage): the cache's size policy.
package com.danikula.videocache.file;

public interface DiskUsage {
}
