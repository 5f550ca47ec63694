// Stand-in for the PLDroidShortVideo SDK (camera/microphone device): camera settings.
package com.qiniu.pili.droid.shortvideo;

public class PLCameraSetting {

    /**
     * Only the back camera is declared here, while the SDK's enum also has a front camera value.
     */
    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK }

    public enum CAMERA_PREVIEW_SIZE_RATIO {
        RATIO_16_9(16, 9);

        final int w;
        final int h;

        CAMERA_PREVIEW_SIZE_RATIO(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum CAMERA_PREVIEW_SIZE_LEVEL {
        PREVIEW_SIZE_LEVEL_720P(720);

        final int height;

        CAMERA_PREVIEW_SIZE_LEVEL(int height) {
            this.height = height;
        }
    }

    CAMERA_FACING_ID cameraId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
    CAMERA_PREVIEW_SIZE_RATIO ratio = CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9;
    CAMERA_PREVIEW_SIZE_LEVEL level = CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P;

    public PLCameraSetting setCameraId(CAMERA_FACING_ID id) {
        cameraId = id;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeRatio(CAMERA_PREVIEW_SIZE_RATIO ratio) {
        this.ratio = ratio;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeLevel(CAMERA_PREVIEW_SIZE_LEVEL level) {
        this.level = level;
        return this;
    }

    /** 相机输出的宽（横向），例如 720P 16:9 为 1280 */
    int previewWidth() {
        return level.height * ratio.w / ratio.h;
    }

    int previewHeight() {
        return level.height;
    }
}
