/*
 * Binds a sectioned list where header entries show a title and the other entries each show one
 * recorded video. BaseSectionQuickAdapter sends header items to convertHead and the rest to
 * convert, so each row type sets only its own views. Clicks on four child views of every video row
 * are registered here and handled outside the adapter.
 */
package com.music.xxzy.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.music.entity.ExamCourseSection;
import com.music.entity.VideoSongsBean;
import com.music.xxzy.R;

import java.util.List;

/**
 * 视频列表：每个曲目一个标题行（heard_layout），下面是它的录像行（video_item_layout）。
 * 录像行的 播放(Button)/删除(ImageButton)/选中(ImageView)/上传(TextView) 由 Activity 按类型分派点击。
 */
public class ExamCourseAdapter extends BaseSectionQuickAdapter<ExamCourseSection, BaseViewHolder> {

    public ExamCourseAdapter(int layoutResId, int sectionHeadResId, List<ExamCourseSection> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ExamCourseSection item) {
        helper.setText(R.id.tv_header, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExamCourseSection item) {
        // For non-header entries the video is carried in t.
        VideoSongsBean.SongListBean.SongVideoBean video = item.t;
        helper.setText(R.id.tv_song_name, video.getSongName());
        helper.setText(R.id.tv_upload, video.isSend() ? "已上传" : "上传");
        ImageView check = helper.getView(R.id.iv_check);
        check.setImageResource(video.isChecked()
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        // Child clicks are reported with the view id, so the handler tells play, delete, check and
        // upload apart by id.
        helper.addOnClickListener(R.id.bt_play, R.id.ib_delete, R.id.iv_check, R.id.tv_upload);
    }
}
