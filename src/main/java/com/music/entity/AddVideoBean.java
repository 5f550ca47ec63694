/*
 * Holds the reply to submitting a video: whether the server accepted it and a message to show.
 */
package com.music.entity;

/**
 * 提交视频信息 POST /v1/musical/addVideo：{success, message}
 */
public class AddVideoBean {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
