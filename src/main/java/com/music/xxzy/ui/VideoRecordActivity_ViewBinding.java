/*
 * Looks up each view the record screen needs inside a root view and assigns it straight into the
 * activity's fields, then attaches a click listener to the confirm text view that calls onRecord.
 * The one-argument constructor uses the activity window's decor view as that root, so the layout
 * holding these ids must already be set as content. The two-argument form accepts any root. This
 * object holds only the target activity and the one view carrying the listener, and unbind
 * reverses construction by clearing every assigned field and removing the listener.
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
 * Binds views from the layout into VideoRecordActivity's fields and routes clicks on tv_confirm
 * to onRecord. unbind undoes both. Each instance can be unbound once; a second call throws.
 */
public class VideoRecordActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets it to null, and that null is the flag telling
   * a later call that bindings are gone.
   */
  private VideoRecordActivity target;

  /**
   * The one view that received a listener, kept so unbind can clear it without a second lookup; it
   * is the same object as target.tvConfirm, which unbind nulls on the activity before it removes
   * the listener from this copy.
   */
  private View viewSource;

  /**
   * getWindow().getDecorView() only holds these ids once the activity's layout has been set, so
   * calling this earlier makes the first lookup fail.
   */
  public VideoRecordActivity_ViewBinding(VideoRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if its id is absent from source or the view found is not the requested
   * class; the quoted field string only feeds that error message. Lookups run in order, so a
   * failure partway leaves the earlier fields already assigned on target.
   */
  public VideoRecordActivity_ViewBinding(final VideoRecordActivity target, View source) {
    this.target = target;

    target.clTopControl = Utils.findRequiredViewAsType(source, R.id.cl_top_control, "field 'clTopControl'", ConstraintLayout.class);
    target.clTopControl2 = Utils.findRequiredViewAsType(source, R.id.cl_top_control2, "field 'clTopControl2'", ConstraintLayout.class);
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
    // Every ivCheck view is requested as TextView, so the layout must declare TextView or a
    // subclass for these ids or the cast check throws.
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
    // Requested as TyperTextView, so the layout entry for tv_auto_tip must be that class and not a
    // plain TextView.
    target.tvAutoTip = Utils.findRequiredViewAsType(source, R.id.tv_auto_tip, "field 'tvAutoTip'", TyperTextView.class);
    target.tv_change_music = Utils.findRequiredViewAsType(source, R.id.tv_change_music, "field 'tv_change_music'", TextView.class);
    target.tv_left_tip = Utils.findRequiredViewAsType(source, R.id.tv_left_tip, "field 'tv_left_tip'", TextView.class);
    target.tv_scan_list = Utils.findRequiredViewAsType(source, R.id.tv_scan_list, "field 'tv_scan_list'", TextView.class);
    // The listener goes on tv_confirm, as @OnClick(R.id.tv_confirm) names it.
    viewSource = target.tvConfirm;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding to doClick, so quick
    // double taps do not reach onRecord twice.
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // The listener captures target, so tv_confirm keeps the activity reachable until unbind
        // removes it.
        target.onRecord(view);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be nulled right away while the rest of the method still
    // reaches the activity.
    VideoRecordActivity target = this.target;
    // The first call nulls target, so a second call on the same instance sees null here and throws
    // instead of touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the view tree; activity code that
    // reads these fields after unbind gets null.
    target.clTopControl = null;
    target.clTopControl2 = null;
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

    // Removing the listener drops tv_confirm's reference to the captured activity.
    viewSource.setOnClickListener(null);
    // Dropping the held view lets this binding object stop referencing the view tree as well.
    viewSource = null;
  }
}
