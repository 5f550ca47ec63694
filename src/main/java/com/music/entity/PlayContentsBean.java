/*
 * Holds the list of exam subjects; data is null when the reply omits it.
 */
package com.music.entity;

import java.util.List;

/**
 * 考试科目列表 GET /v1/musical/getExamItems：{data:[PlayItemsBean...]}
 */
public class PlayContentsBean {
    private List<PlayItemsBean> data;

    public List<PlayItemsBean> getData() {
        return data;
    }
}
