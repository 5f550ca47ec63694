/*
 * Binds five views of VideoListPagerActivity by id into its fields ivBack, tvTitle, recyclerView,
 * btSubmit and tvTip. Each lookup throws if the view is absent or of another type, and the
 * one-argument constructor searches the window's decor view. unbind nulls all five fields and the
 * stored target, so any later unbind fails with IllegalStateException.
 */
package com.music.xxzy.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.xxzy.R;

public class VideoListPagerActivity_ViewBinding implements Unbinder {
  private VideoListPagerActivity target;

  public VideoListPagerActivity_ViewBinding(VideoListPagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoListPagerActivity_ViewBinding(VideoListPagerActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.btSubmit = Utils.findRequiredViewAsType(source, R.id.bt_submit, "field 'btSubmit'", Button.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoListPagerActivity target = this.target;
    // Checking the stored target makes the release run at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.recyclerView = null;
    target.btSubmit = null;
    target.tvTip = null;
  }
}
