/*
 * Saved recording history for one exam, turned into JSON by Gson and read as-is by the web page.
 * The top level holds the subject, level and candidate identity fields, then one SongListBean per
 * song slot. Each slot holds one SongVideoBean per take, with local path, storage key, song and
 * question ids, length, and flags for file upload and record submission. Field names are the JSON
 * keys the page reads, so renaming a field changes the stored format.
 */
package com.music.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的录制记录（Gson 存入 H5 存储表，键为考号，无考号为 1，模拟考为 2），H5 页面直接读取该 JSON。
 * 每个曲目位置一个 SongListBean，每条录像一个 SongVideoBean。
 * equals 保持默认（按对象比较），列表页依赖这一点。
 */
public class VideoSongsBean {
    /**
     * Fields without getters still reach the JSON, since Gson reads fields directly, not through
     * accessors.
     */
    private String special_name;
    private int special_id;
    private int exam_level;
    private String exam_id;
    private String exam_no;
    private String idcard;
    private String realname;
    private String student_id;
    /**
     * Starts as an empty list so a new record can be appended to at once; the setter swaps the
     * list object, so lists read earlier no longer see new changes.
     */
    private List<SongListBean> songListBeans = new ArrayList<>();

    public List<SongListBean> getSongListBeans() {
        return songListBeans;
    }

    public void setSongListBeans(List<SongListBean> songListBeans) {
        this.songListBeans = songListBeans;
    }

    public void setSpecial_name(String special_name) {
        this.special_name = special_name;
    }

    public void setSpecial_id(int special_id) {
        this.special_id = special_id;
    }

    public void setExam_level(int exam_level) {
        this.exam_level = exam_level;
    }

    public String getExam_id() {
        return exam_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    public String getExam_no() {
        return exam_no;
    }

    public void setExam_no(String exam_no) {
        this.exam_no = exam_no;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    /**
     * 一个曲目位置（曲目一…六）
     */
    public static class SongListBean {
        /**
         * Song slot id; 0 until set.
         */
        private int id;              // 曲目 id
        private String songName;     // "曲目一" 等
        /**
         * Zero-based, so the slot named "曲目一" has position 0 and the sixth slot has 5.
         */
        private int currentContent;  // 曲目位置（从 0 开始）
        /**
         * Slot-level sent flag, kept apart from the per-recording send and upload flags.
         */
        private boolean send;        // 已上传
        /**
         * Each slot starts with its own empty list; recordings are appended in take order,
         * matching their index values.
         */
        private List<SongVideoBean> songVideoBeans = new ArrayList<>();

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public int getCurrentContent() {
            return currentContent;
        }

        public void setCurrentContent(int currentContent) {
            this.currentContent = currentContent;
        }

        public boolean isSend() {
            return send;
        }

        public void setSend(boolean send) {
            this.send = send;
        }

        public List<SongVideoBean> getSongVideoBeans() {
            return songVideoBeans;
        }

        public void setSongVideoBeans(List<SongVideoBean> songVideoBeans) {
            this.songVideoBeans = songVideoBeans;
        }

        /**
         * 一条录像
         */
        public static class SongVideoBean {
            /**
             * Uses the same pattern TimeUtil.getTime produces when withTime is true.
             */
            private String date;          // 录制时间 yyyy-MM-dd HH:mm:ss
            private int index;            // 本曲目位置的第几次录制
            /**
             * Absolute local file path, used to read the video for upload or playback.
             */
            private String videoPath;     // 本地文件
            private String cosPath;       // 对象存储的键
            /**
             * songName holds the song title, while sortName holds the slot label such as "曲目一".
             */
            private String songName;
            private String sortName;      // 所属曲目位置的名称
            private int song_id;
            private int book_id;
            private int question_id;
            private String subject_pic;
            /**
             * Seconds, while TimeUtil.getMinAndSen takes milliseconds: 905 s becomes 905000 ms,
             * shown as "15:05".
             */
            private long record_time;     // 录制时长（秒）
            /**
             * List-screen state flags, saved to the JSON along with the rest.
             */
            private boolean checked;
            private boolean show;
            /**
             * send and upload are tracked apart, so upload true with send false means the file is
             * stored but the record is not yet submitted.
             */
            private boolean send;         // addVideo 已成功
            private boolean upload;       // 文件已上传
            /**
             * Address of the uploaded file, filled once the upload succeeds; null before.
             */
            private String uploadVideoUrl;

            public void setDate(String date) {
                this.date = date;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public String getVideoPath() {
                return videoPath;
            }

            public void setVideoPath(String videoPath) {
                this.videoPath = videoPath;
            }

            public String getCosPath() {
                return cosPath;
            }

            public void setCosPath(String cosPath) {
                this.cosPath = cosPath;
            }

            public String getSongName() {
                return songName;
            }

            public void setSongName(String songName) {
                this.songName = songName;
            }

            public void setSortName(String sortName) {
                this.sortName = sortName;
            }

            public int getSong_id() {
                return song_id;
            }

            public void setSong_id(int song_id) {
                this.song_id = song_id;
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

            public String getSubject_pic() {
                return subject_pic;
            }

            public void setSubject_pic(String subject_pic) {
                this.subject_pic = subject_pic;
            }

            public long getRecord_time() {
                return record_time;
            }

            public void setRecord_time(long record_time) {
                this.record_time = record_time;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public boolean isShow() {
                return show;
            }

            public void setShow(boolean show) {
                this.show = show;
            }

            public boolean isSend() {
                return send;
            }

            public void setSend(boolean send) {
                this.send = send;
            }

            public boolean isUpload() {
                return upload;
            }

            public void setUpload(boolean upload) {
                this.upload = upload;
            }

            public String getUploadVideoUrl() {
                return uploadVideoUrl;
            }

            public void setUploadVideoUrl(String uploadVideoUrl) {
                this.uploadVideoUrl = uploadVideoUrl;
            }
        }
    }
}
