/*
 * Binds the views of an alternate record screen into its activity's fields and registers one
 * debounced click listener that calls onRecord. It has the same lookups as the binding above,
 * minus the second top control. The listener goes on the source root passed in, which for the
 * one-argument constructor is the window's decor view. The object holds the target and that root,
 * and unbind nulls every assigned field, removes the listener and marks itself cleared, so it can
 * run at most once per instance.
 */
package com.music.xxzy.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hanks.htextview.typer.TyperTextView;
import com.music.xxzy.R;
import com.music.xxzy.widget.SquareGLSurfaceView;

/**
 * All binding work happens in the constructor; the owner keeps this Unbinder and calls unbind once
 * to release it.
 */
public class VideoRecordActivity_bak_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind and then used as the already-cleared marker.
   */
  private VideoRecordActivity_bak target;

  /**
   * Holds the constructor's source root, because that is the view carrying the listener and unbind
   * must clear it.
   */
  private View viewSource;

  /**
   * The decor view only contains these ids after the activity's layout has been set, so the
   * lookups below fail if this runs sooner.
   */
  public VideoRecordActivity_bak_ViewBinding(VideoRecordActivity_bak target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws when its id is missing from source or the view is of another class, and the
   * quoted field text appears only in that message. A throw partway leaves earlier fields on
   * target assigned.
   */
  public VideoRecordActivity_bak_ViewBinding(final VideoRecordActivity_bak target, View source) {
    this.target = target;

    target.clTopControl = Utils.findRequiredViewAsType(source, R.id.cl_top_control, "field 'clTopControl'", ConstraintLayout.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareGLSurfaceView.class);
    target.tvCenterTip = Utils.findRequiredViewAsType(source, R.id.tv_center_tip, "field 'tvCenterTip'", TextView.class);
    target.tvChangePosition = Utils.findRequiredViewAsType(source, R.id.tv_change_position, "field 'tvChangePosition'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.tvComplete = Utils.findRequiredViewAsType(source, R.id.tv_complete, "field 'tvComplete'", TextView.class);
    target.ivPlayPic = Utils.findRequiredViewAsType(source, R.id.iv_play_pic, "field 'ivPlayPic'", ImageView.class);
    target.ivMenIcon = Utils.findRequiredViewAsType(source, R.id.iv_men_icon, "field 'ivMenIcon'", ImageView.class);
    target.ivHeadIcon = Utils.findRequiredViewAsType(source, R.id.iv_head_icon, "field 'ivHeadIcon'", ImageView.class);
    target.tvSongsTimer = Utils.findRequiredViewAsType(source, R.id.tv_songs_timer, "field 'tvSongsTimer'", TextView.class);
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tv_toast, "field 'tvToast'", TextView.class);
    target.tvExamContent1 = Utils.findRequiredViewAsType(source, R.id.tv_exam_content1, "field 'tvExamContent1'", TextView.class);
    // The ivCheck ids are cast to TextView, so their layout entries must be TextView or a
    // subclass.
    target.ivCheck1 = Utils.findRequiredViewAsType(source, R.id.iv_check1, "field 'ivCheck1'", TextView.class);
    target.clContentInfo1 = Utils.findRequiredViewAsType(source, R.id.cl_content_info1, "field 'clContentInfo1'", ConstraintLayout.class);
    target.tvExamContent2 = Utils.findRequiredViewAsType(source, R.id.tv_exam_content2, "field 'tvExamContent2'", TextView.class);
    target.ivCheck2 = Utils.findRequiredViewAsType(source, R.id.iv_check2, "field 'ivCheck2'", TextView.class);
    target.clContentInfo2 = Utils.findRequiredViewAsType(source, R.id.cl_content_info2, "field 'clContentInfo2'", ConstraintLayout.class);
    target.tvExamContent3 = Utils.findRequiredViewAsType(source, R.id.tv_exam_content3, "field 'tvExamContent3'", TextView.class);
    target.ivCheck3 = Utils.findRequiredViewAsType(source, R.id.iv_check3, "field 'ivCheck3'", TextView.class);
    target.clContentInfo3 = Utils.findRequiredViewAsType(source, R.id.cl_content_info3, "field 'clContentInfo3'", ConstraintLayout.class);
    target.tvExamContent4 = Utils.findRequiredViewAsType(source, R.id.tv_exam_content4, "field 'tvExamContent4'", TextView.class);
    target.ivCheck4 = Utils.findRequiredViewAsType(source, R.id.iv_check4, "field 'ivCheck4'", TextView.class);
    target.clContentInfo4 = Utils.findRequiredViewAsType(source, R.id.cl_content_info4, "field 'clContentInfo4'", ConstraintLayout.class);
    target.tvExamContent5 = Utils.findRequiredViewAsType(source, R.id.tv_exam_content5, "field 'tvExamContent5'", TextView.class);
    target.ivCheck5 = Utils.findRequiredViewAsType(source, R.id.iv_check5, "field 'ivCheck5'", TextView.class);
    target.clContentInfo5 = Utils.findRequiredViewAsType(source, R.id.cl_content_info5, "field 'clContentInfo5'", ConstraintLayout.class);
    target.tvExamContent6 = Utils.findRequiredViewAsType(source, R.id.tv_exam_content6, "field 'tvExamContent6'", TextView.class);
    target.ivCheck6 = Utils.findRequiredViewAsType(source, R.id.iv_check6, "field 'ivCheck6'", TextView.class);
    target.clContentInfo6 = Utils.findRequiredViewAsType(source, R.id.cl_content_info6, "field 'clContentInfo6'", ConstraintLayout.class);
    target.ivSightReading = Utils.findRequiredViewAsType(source, R.id.iv_sight_reading, "field 'ivSightReading'", ImageView.class);
    target.tvSpecialSongTimer = Utils.findRequiredViewAsType(source, R.id.tv_special_song_timer, "field 'tvSpecialSongTimer'", TextView.class);
    // The tv_auto_tip entry must be a TyperTextView for this cast check to pass.
    target.tvAutoTip = Utils.findRequiredViewAsType(source, R.id.tv_auto_tip, "field 'tvAutoTip'", TyperTextView.class);
    target.tv_change_music = Utils.findRequiredViewAsType(source, R.id.tv_change_music, "field 'tv_change_music'", TextView.class);
    target.tv_left_tip = Utils.findRequiredViewAsType(source, R.id.tv_left_tip, "field 'tv_left_tip'", TextView.class);
    target.tv_scan_list = Utils.findRequiredViewAsType(source, R.id.tv_scan_list, "field 'tv_scan_list'", TextView.class);
    // The listener is attached to the root itself, so the view passed to onRecord is source rather
    // than tvConfirm.
    viewSource = source;
    // Repeat clicks in quick succession are filtered before doClick, so onRecord sees one call for
    // them.
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onRecord(view);
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local so the field can be cleared before the fields on the activity are nulled.
    VideoRecordActivity_bak target = this.target;
    // A second unbind finds target already null and throws here, which keeps the listener removal
    // below from running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field stops the activity from holding the views after unbind, so later reads
    // of these fields return null.
    target.clTopControl = null;
    target.preview = null;
    target.tvCenterTip = null;
    target.tvChangePosition = null;
    target.tvConfirm = null;
    target.tvComplete = null;
    target.ivPlayPic = null;
    target.ivMenIcon = null;
    target.ivHeadIcon = null;
    target.tvSongsTimer = null;
    target.tvToast = null;
    target.tvExamContent1 = null;
    target.ivCheck1 = null;
    target.clContentInfo1 = null;
    target.tvExamContent2 = null;
    target.ivCheck2 = null;
    target.clContentInfo2 = null;
    target.tvExamContent3 = null;
    target.ivCheck3 = null;
    target.clContentInfo3 = null;
    target.tvExamContent4 = null;
    target.ivCheck4 = null;
    target.clContentInfo4 = null;
    target.tvExamContent5 = null;
    target.ivCheck5 = null;
    target.clContentInfo5 = null;
    target.tvExamContent6 = null;
    target.ivCheck6 = null;
    target.clContentInfo6 = null;
    target.ivSightReading = null;
    target.tvSpecialSongTimer = null;
    target.tvAutoTip = null;
    target.tv_change_music = null;
    target.tv_left_tip = null;
    target.tv_scan_list = null;

    // Removing the listener from the root breaks its link to the anonymous listener and through it
    // to the captured activity.
    viewSource.setOnClickListener(null);
    // Dropping the root reference lets this binding object release the view tree too.
    viewSource = null;
  }
}
