/*
 * Holds the exam details a recording session is set up from. The nested DataBean names the subject
 * and level, gives the per-slot button texts and titles, whether the camera may be switched, a
 * mask image address and the total recording time. It also carries the candidate's identity
 * fields. Many names match VideoSongsBean setters (special_id, exam_id, exam_no, idcard, realname,
 * student_id), so values can be copied across one by one.
 */
package com.music.entity;

import java.util.List;

/**
 * 考试信息 GET /v1/exam/getExamData：{success, data:{btn_texts, btn_titles, special_id, special_code, special_name,
 * is_switch, mask_svg_url, video_time_due, realname, level_name, exam_level, exam_id, exam_no, idcard, student_id}}
 */
public class PlayExamInfo {
    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * btn_texts and btn_titles are parallel lists, so index i in each describes the same song
     * slot; a slot's count is the list length.
     */
    public static class DataBean {
        private List<String> btn_texts;  // 每个曲目位置的按钮文字
        private List<String> btn_titles; // 与 btn_texts 一一对应
        private int special_id;
        private String special_code;
        private String special_name;
        private int is_switch;           // 1 可切换摄像头
        private String mask_svg_url;
        private int video_time_due;      // 录制总时长（分钟）
        private String realname;
        private String level_name;
        private int exam_level;
        /**
         * Kept as strings exactly as the server sends them, while special_id and exam_level are
         * ints.
         */
        private String exam_id;
        private String exam_no;
        private String idcard;
        private String student_id;

        public List<String> getBtn_texts() {
            return btn_texts;
        }

        public List<String> getBtn_titles() {
            return btn_titles;
        }

        public int getSpecial_id() {
            return special_id;
        }

        public String getSpecial_code() {
            return special_code;
        }

        public String getSpecial_name() {
            return special_name;
        }

        public int getIs_switch() {
            return is_switch;
        }

        public String getMask_svg_url() {
            return mask_svg_url;
        }

        /**
         * Minutes, so multiply by 60000 before passing to TimeUtil.getMinAndSen: 15 minutes is
         * 900000 ms, shown as "15:00".
         */
        public int getVideo_time_due() {
            return video_time_due;
        }

        public String getRealname() {
            return realname;
        }

        public String getLevel_name() {
            return level_name;
        }

        public int getExam_level() {
            return exam_level;
        }

        public String getExam_id() {
            return exam_id;
        }

        public String getExam_no() {
            return exam_no;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getStudent_id() {
            return student_id;
        }
    }
}
