/*
 * Carries one message between threads, either a string in value or a progress pair of complete out
 * of target; fields a case leaves unset stay null or 0.
 */
package com.music.entity;

/**
 * Handler 消息载体：base64 字符串或上传进度（已完成/总量）
 */
public class MessageBean {
    private String value;
    private long complete;
    private long target;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getComplete() {
        return complete;
    }

    public void setComplete(long complete) {
        this.complete = complete;
    }

    public long getTarget() {
        return target;
    }

    public void setTarget(long target) {
        this.target = target;
    }
}
