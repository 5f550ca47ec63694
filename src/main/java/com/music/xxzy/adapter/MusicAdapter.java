/*
 * Feeds a ListView whose row 0 is the question title and whose other rows are the music names, so
 * every list index is shifted by one. A single selected row, stored as a raw list position, is
 * highlighted in getView.
 */
package com.music.xxzy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.music.entity.QuestionsBean;
import com.music.xxzy.R;

import java.util.List;

/**
 * 曲目列表：第 0 行是题目标题，第 n 行是 lists.get(n - 1)。
 */
public class MusicAdapter extends BaseAdapter {

    private final Context context;
    private final List<QuestionsBean.DataBean.QuestionBean.MusicsBean> lists;
    private final String questionName;
    // 选中的行（含标题行的行号），-1 为未选
    private int selectItem = -1;

    public MusicAdapter(Context context, List<QuestionsBean.DataBean.QuestionBean.MusicsBean> lists, String questionName) {
        this.context = context;
        this.lists = lists;
        this.questionName = questionName;
    }

    public String getQuestionName() {
        return questionName;
    }

    public List<QuestionsBean.DataBean.QuestionBean.MusicsBean> getLists() {
        return lists;
    }

    /**
     * Passing selected as false clears the selection whatever row is given. The new state only
     * shows once the list binds its rows again.
     */
    public void setSelectItem(int row, boolean selected) {
        selectItem = selected ? row : -1;
    }

    @Override
    public int getCount() {
        // One extra row is added for the title: three songs give a count of 4, and position 2 maps
        // to lists.get(1).
        return lists.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? questionName : lists.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music_layout, parent, false);
        }
        TextView name = convertView.findViewById(R.id.tv_music_name);
        // Both branches set the typeface because a recycled view may still be bold from the title
        // row.
        if (position == 0) {
            name.setText(questionName);
            name.setTypeface(null, Typeface.BOLD);
        } else {
            name.setText(lists.get(position - 1).getMusic_name());
            name.setTypeface(null, Typeface.NORMAL);
        }
        // The selected position counts the title row, so selecting position 0 highlights the
        // title.
        convertView.setBackgroundColor(position == selectItem ? Color.parseColor("#FFD6E9FF") : Color.TRANSPARENT);
        return convertView;
    }
}
