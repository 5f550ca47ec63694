/*
 * Holds the list of books for one subject and level, each with an id, cover picture and title.
 */
package com.music.entity;

import java.util.List;

/**
 * 某科目某级别的教材（收藏夹）列表：{data:[{id, pic, title}]}
 */
public class TeachingMBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Book id, used to request that book's questions.
         */
        private int id;
        private String pic;
        private String title;

        public int getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }
    }
}
