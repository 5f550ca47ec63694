/*
 * One row of a sectioned list: the first constructor makes a header row showing a song title, the
 * second an item row holding one recording.
 */
package com.music.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * 视频列表的一行：标题行（曲目名）或一条录像（t）
 */
public class ExamCourseSection extends SectionEntity<VideoSongsBean.SongListBean.SongVideoBean> {

    public ExamCourseSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public ExamCourseSection(VideoSongsBean.SongListBean.SongVideoBean t) {
        super(t);
    }
}
