// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): section recording shared by the two recorders.
package com.qiniu.pili.droid.shortvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * resume() opens the device (onReady), beginSection/endSection record one section into a file
 * in the cache dir, concatSections joins the section files into the record file path.
 * Time is SystemClock.uptimeMillis(); every callback runs on the main looper.
 */
abstract class SectionRecorder {
    private static final String TAG = "SectionRecorder";
    private static final long TICK_MS = 100;
    /** 设备每毫秒录下的字节数，分段文件的内容代表录到的数据 */
    private static final int BYTES_PER_MS = 1;
    private static final int ERROR_WRITE_FILE = -1;
    private static final int ERROR_NO_SECTION = -2;

    final Handler mHandler = new Handler(Looper.getMainLooper());
    private PLRecordStateListener mListener;
    private PLRecordSetting mRecordSetting;
    private boolean mOpened;
    private boolean mRecording;
    private long mSectionStart;
    private long mTotalDuration;
    private final List<File> mSections = new ArrayList<>();
    private final List<Long> mDurations = new ArrayList<>();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /** 分段文件头里的设备描述 */
    abstract String describe();

    void prepareRecord(PLRecordSetting recordSetting) {
        mRecordSetting = recordSetting;
    }

    synchronized boolean isOpened() {
        return mOpened;
    }

    public void setRecordStateListener(PLRecordStateListener listener) {
        mListener = listener;
    }

    /** 打开设备 */
    public synchronized void resume() {
        if (mRecordSetting == null || mOpened) {
            return;
        }
        mOpened = true;
        mHandler.post(() -> mListener.onReady());
    }

    /** 关闭设备，正在录的分段会被结束 */
    public synchronized void pause() {
        if (mRecording) {
            finishSection();
        }
        mOpened = false;
    }

    public synchronized void destroy() {
        pause();
        mRecordSetting = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public synchronized boolean beginSection() {
        if (!mOpened || mRecording || mTotalDuration >= mRecordSetting.maxRecordDuration) {
            return false;
        }
        mRecording = true;
        mSectionStart = SystemClock.uptimeMillis();
        mHandler.post(() -> mListener.onRecordStarted());
        scheduleTick();
        return true;
    }

    public synchronized boolean endSection() {
        if (!mRecording) {
            return false;
        }
        return finishSection();
    }

    /** 删除全部分段文件，录制中返回 false */
    public synchronized boolean deleteAllSections() {
        if (mRecording) {
            return false;
        }
        while (!mSections.isEmpty()) {
            final int count = mSections.size() - 1;
            File file = mSections.remove(count);
            if (!file.delete()) {
                Log.w(TAG, "delete failed: " + file);
            }
            final long dec = mDurations.remove(count);
            mTotalDuration -= dec;
            final long total = mTotalDuration;
            mHandler.post(() -> mListener.onSectionDecreased(dec, total, count));
        }
        return true;
    }

    /** 把已结束的分段依次拼接到 setVideoFilepath 的文件 */
    public synchronized void concatSections(final PLVideoSaveListener listener) {
        final List<File> files = new ArrayList<>(mSections);
        final String path = mRecordSetting.videoFilepath;
        mHandler.post(() -> join(files, path, listener));
    }

    private long elapsed() {
        return Math.min(SystemClock.uptimeMillis() - mSectionStart, mRecordSetting.maxRecordDuration - mTotalDuration);
    }

    private void scheduleTick() {
        long left = mRecordSetting.maxRecordDuration - mTotalDuration - elapsed();
        mHandler.postDelayed(mTick, Math.min(TICK_MS, left));
    }

    private synchronized void tick() {
        if (!mRecording) {
            return;
        }
        long elapsed = elapsed();
        if (mTotalDuration + elapsed >= mRecordSetting.maxRecordDuration) {
            // 到达最长录制时长
            finishSection();
            mHandler.post(() -> mListener.onRecordCompleted());
            return;
        }
        mListener.onSectionRecording(elapsed, mTotalDuration + elapsed, mSections.size() + 1);
        scheduleTick();
    }

    private boolean finishSection() {
        mRecording = false;
        mHandler.removeCallbacks(mTick);
        final long duration = elapsed();
        File file = new File(mRecordSetting.videoCacheDir, "pl_section_" + mSections.size());
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(("PLShortVideo " + describe() + " " + duration + "ms\n").getBytes("UTF-8"));
                // After its header, each section file holds one zero byte per recorded
                // millisecond, so a 2,500 ms section is the header plus 2,500 zero bytes; unlike
                // the SDK, no camera or microphone data is written.
                out.write(new byte[(int) (duration * BYTES_PER_MS)]);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "write section failed: " + file, e);
            mHandler.post(() -> mListener.onError(ERROR_WRITE_FILE));
            return false;
        }
        mSections.add(file);
        mDurations.add(duration);
        mTotalDuration += duration;
        final long total = mTotalDuration;
        final int count = mSections.size();
        mHandler.post(() -> {
            mListener.onRecordStopped();
            mListener.onSectionIncreased(duration, total, count);
        });
        return true;
    }

    /**
     * The result is the section files' bytes laid end to end, each a text header plus zero bytes,
     * not a playable video like the one the SDK writes.
     */
    private static void join(List<File> files, String path, PLVideoSaveListener listener) {
        if (files.isEmpty()) {
            listener.onSaveVideoFailed(ERROR_NO_SECTION);
            return;
        }
        File target = new File(path);
        byte[] buf = new byte[8192];
        try {
            target.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(target);
            try {
                for (int i = 0; i < files.size(); i++) {
                    FileInputStream in = new FileInputStream(files.get(i));
                    try {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    listener.onProgressUpdate((i + 1f) / files.size());
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "concat failed: " + path, e);
            listener.onSaveVideoFailed(ERROR_WRITE_FILE);
            return;
        }
        listener.onSaveVideoSuccess(path);
    }
}
