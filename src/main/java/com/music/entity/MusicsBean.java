/*
 * Local view model for one song slot on the recording screen, built in code rather than parsed
 * from JSON. It holds the text shown on the slot, the song, book and question ids the slot points
 * at, the question picture, and flags the screen flips through setters as the slot is used. State
 * changes in place, so every holder of the same instance sees each update.
 */
package com.music.entity;

/**
 * 录制界面的一个曲目位置（本地模型，不做 JSON）
 */
public class MusicsBean {
    private String musics;        // 显示文字：按钮文字，或 "题目:\n曲目"
    private int id;               // 曲目 id
    private int book_id;
    private int question_id;
    private String question_pic;
    /**
     * Only a getter exists for duration, so nothing in this class changes it from its default of
     * 0.
     */
    private long duration;
    /**
     * A slot-level sent flag, separate from the send flag on each SongVideoBean recording.
     */
    private boolean send;
    private boolean selected;
    private boolean hideMusic;
    private boolean clickMusic;

    public String getMusics() {
        return musics;
    }

    public void setMusics(String musics) {
        this.musics = musics;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_pic() {
        return question_pic;
    }

    public void setQuestion_pic(String question_pic) {
        this.question_pic = question_pic;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHideMusic() {
        return hideMusic;
    }

    public void setHideMusic(boolean hideMusic) {
        this.hideMusic = hideMusic;
    }

    public boolean isClickMusic() {
        return clickMusic;
    }

    public void setClickMusic(boolean clickMusic) {
        this.clickMusic = clickMusic;
    }
}
