/*
 * Final fields pairing the books of one subject and level with their questions keyed by book id,
 * as BookManager assembles and caches them.
 */
package com.music.xxzy.db.books;

import com.music.entity.QuestionsBean;
import com.music.entity.TeachingMBean;

import java.util.Map;

/**
 * 某科目某级别的全部教材，以及每本教材的题目（按教材 id）
 */
public class BookAllDataBean {
    private final TeachingMBean teachingMBean;
    /**
     * The map is shared with BookManager's cache, so changes to it show up in later cached
     * results.
     */
    private final Map<Integer, QuestionsBean> questionsBean;

    public BookAllDataBean(TeachingMBean teachingMBean, Map<Integer, QuestionsBean> questionsBean) {
        this.teachingMBean = teachingMBean;
        this.questionsBean = questionsBean;
    }

    public TeachingMBean getTeachingMBean() {
        return teachingMBean;
    }

    /** 教材 id -> 该教材的题目 */
    public Map<Integer, QuestionsBean> getQuestionsBean() {
        return questionsBean;
    }
}
