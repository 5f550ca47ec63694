/*
 * Shows each book as a cover image loaded with Glide plus a title, and passes whole-row clicks to
 * an optional listener as the row's current adapter position.
 */
package com.music.xxzy.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.music.entity.TeachingMBean;
import com.music.xxzy.R;

import java.util.List;

/**
 * 教材列表：封面 + 书名，点击回调 ItemOnClickListener（位置即数据下标）。
 */
public class TeachingMAdapter extends BaseQuickAdapter<TeachingMBean.DataBean, BaseViewHolder> {

    /**
     * May stay null; clicks are then ignored.
     */
    private ItemOnClickListener itemOnClickListener;

    public TeachingMAdapter(int layoutResId, List<TeachingMBean.DataBean> data) {
        super(layoutResId, data);
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, TeachingMBean.DataBean item) {
        ImageView cover = helper.getView(R.id.iv_cover);
        Glide.with(cover.getContext()).load(item.getPic()).into(cover);
        helper.setText(R.id.tv_title, item.getTitle());
        helper.itemView.setOnClickListener(v -> {
            if (itemOnClickListener != null) {
                // The position is read at click time, not bind time, so it follows later inserts
                // or removals. It may be RecyclerView.NO_POSITION while the row is being removed.
                itemOnClickListener.itemOnClick(helper.getAdapterPosition());
            }
        });
    }

    public interface ItemOnClickListener {
        void itemOnClick(int position);
    }
}
