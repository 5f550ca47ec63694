/*
 * Holds the reply to ending an exam: whether the server accepted it and a message to show.
 */
package com.music.entity;

/**
 * 结束考试 GET /v1/musical/examEnd：{success, message}
 */
public class ExamEndBean {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
