/*
 * Ties SelectMusicActivity's eight view fields to views in its layout and clears them again. The
 * one-argument constructor searches the activity window's decor view, and the two-argument one
 * searches any given root view. Utils.findRequiredViewAsType throws when a view is missing or has
 * another type. unbind nulls every field and the stored target, so calling it a second time throws
 * IllegalStateException.
 */
package com.music.xxzy.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.xxzy.R;

public class SelectMusicActivity_ViewBinding implements Unbinder {
  private SelectMusicActivity target;

  public SelectMusicActivity_ViewBinding(SelectMusicActivity target) {
    // Needs the content view to be set already, or the decor view holds none of these ids.
    this(target, target.getWindow().getDecorView());
  }

  public SelectMusicActivity_ViewBinding(SelectMusicActivity target, View source) {
    this.target = target;

    target.classifyMainlist = Utils.findRequiredViewAsType(source, R.id.classify_mainlist, "field 'classifyMainlist'", RecyclerView.class);
    target.classifyMorelist = Utils.findRequiredViewAsType(source, R.id.classify_morelist, "field 'classifyMorelist'", ListView.class);
    target.clMore = Utils.findRequiredViewAsType(source, R.id.cl_more, "field 'clMore'", ConstraintLayout.class);
    target.ll_tm = Utils.findRequiredViewAsType(source, R.id.ll_tm, "field 'll_tm'", LinearLayout.class);
    target.iv_tm = Utils.findRequiredViewAsType(source, R.id.iv_tm, "field 'iv_tm'", ImageView.class);
    target.item_text = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'item_text'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectMusicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent, so a repeat unbind fails on the check
    // above.
    this.target = null;

    target.classifyMainlist = null;
    target.classifyMorelist = null;
    target.clMore = null;
    target.ll_tm = null;
    target.iv_tm = null;
    target.item_text = null;
    target.tvTip = null;
    target.tvTitle = null;
  }
}
