/*
 * Holds the questions of one book, grouped under data. Each question lists the songs that can be
 * chosen for it, each with its own picture, and a list of picture addresses. The outer list stays
 * in song-slot order, so a slot's position indexes the question entry it uses.
 */
package com.music.entity;

import java.util.List;

/**
 * 一本教材的题目：{data:[{question:[{question_id, question_title, musics:[{music_id, music_name, question_pic}], pics:[String]}]}]}
 */
public class QuestionsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private List<QuestionBean> question; // 按曲目位置排列

        public List<QuestionBean> getQuestion() {
            return question;
        }

        public static class QuestionBean {
            private int question_id;
            private String question_title;
            /**
             * Resolves to the nested QuestionsBean...MusicsBean, not the entity MusicsBean; the
             * two types share a simple name but differ in fields.
             */
            private List<MusicsBean> musics;
            private List<String> pics;

            public int getQuestion_id() {
                return question_id;
            }

            public String getQuestion_title() {
                return question_title;
            }

            public List<MusicsBean> getMusics() {
                return musics;
            }

            public List<String> getPics() {
                return pics;
            }

            /**
             * Song choice for a question: music_id and music_name identify the song, question_pic
             * is the picture shown with it.
             */
            public static class MusicsBean {
                private int music_id;
                private String music_name;
                private String question_pic;

                public int getMusic_id() {
                    return music_id;
                }

                public String getMusic_name() {
                    return music_name;
                }

                public String getQuestion_pic() {
                    return question_pic;
                }
            }
        }
    }
}
