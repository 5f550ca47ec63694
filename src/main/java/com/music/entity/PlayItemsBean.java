/*
 * One exam subject as returned in a subject list. Most fields are read-only, filled from JSON.
 * exam_level and levelsName are the exceptions: the screen writes them once a level is picked,
 * ranging over the level_num levels.
 */
package com.music.entity;

/**
 * 一个考试科目：{id, exam_id, special_code, special_name, level_num, exam_level}
 * exam_level 与 levelsName 在选择级别时本地设置
 */
public class PlayItemsBean {
    private String id;
    private String exam_id;
    private String special_code;
    private String special_name;
    private int level_num;   // 级别数
    private int exam_level;  // 选中的级别
    private String levelsName;

    public String getId() {
        return id;
    }

    public String getExam_id() {
        return exam_id;
    }

    public String getSpecial_code() {
        return special_code;
    }

    public String getSpecial_name() {
        return special_name;
    }

    public int getLevel_num() {
        return level_num;
    }

    public int getExam_level() {
        return exam_level;
    }

    /**
     * Overwrites the level parsed from the reply with the one the user chose.
     */
    public void setExam_level(int exam_level) {
        this.exam_level = exam_level;
    }

    public void setLevelsName(String levelsName) {
        this.levelsName = levelsName;
    }
}
