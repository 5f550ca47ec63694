/*
 * Holds the face-comparison reply; data.compareface is false when the reply omits it.
 */
package com.music.entity;

/**
 * 人脸比对 GET /v1/student/setPhoto：{success, data:{compareface}}
 */
public class UpdatePictureBean {
    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean compareface;

        public boolean isCompareface() {
            return compareface;
        }
    }
}
