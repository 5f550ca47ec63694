/*
 * Wires the views of MonitoringRecordActivity from its layout into the activity's fields, and
 * routes clicks on tv_confirm to onRecord. The constructor looks up every view first and only then
 * attaches the listener, because the listener is placed on a field it has just filled. unbind
 * reverses both steps: it nulls the fields and detaches the listener. After that, a second unbind
 * throws.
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
 * Holds the activity only until unbind, so a finished activity is not kept reachable through this
 * object.
 */
public class MonitoringRecordActivity_ViewBinding implements Unbinder {
  private MonitoringRecordActivity target;

  /**
   * Kept so that unbind can detach the same listener it attached, even after the activity's field
   * has been nulled.
   */
  private View viewSource;

  public MonitoringRecordActivity_ViewBinding(MonitoringRecordActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public MonitoringRecordActivity_ViewBinding(final MonitoringRecordActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name goes into that error message.
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareGLSurfaceView.class);
    target.tvCenterTip = Utils.findRequiredViewAsType(source, R.id.tv_center_tip, "field 'tvCenterTip'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.ivMenIcon = Utils.findRequiredViewAsType(source, R.id.iv_men_icon, "field 'ivMenIcon'", ImageView.class);
    target.ivHeadIcon = Utils.findRequiredViewAsType(source, R.id.iv_head_icon, "field 'ivHeadIcon'", ImageView.class);
    target.tvSongsTimer = Utils.findRequiredViewAsType(source, R.id.tv_songs_timer, "field 'tvSongsTimer'", TextView.class);
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tv_toast, "field 'tvToast'", TextView.class);
    target.tvComplete = Utils.findRequiredViewAsType(source, R.id.tv_complete, "field 'tvComplete'", TextView.class);
    target.tvLeftTip = Utils.findRequiredViewAsType(source, R.id.tv_left_tip, "field 'tvLeftTip'", TextView.class);
    target.clBottomControl = Utils.findRequiredViewAsType(source, R.id.cl_bottom_control, "field 'clBottomControl'", ConstraintLayout.class);
    target.tvContentInfo = Utils.findRequiredViewAsType(source, R.id.tv_content_info, "field 'tvContentInfo'", TextView.class);
    target.tvAutoTip = Utils.findRequiredViewAsType(source, R.id.tv_auto_tip, "field 'tvAutoTip'", TyperTextView.class);
    // The listener goes on tv_confirm, as @OnClick(R.id.tv_confirm) names it.
    viewSource = target.tvConfirm;
    // The debouncing listener drops a repeat click that arrives before the previous one has
    // settled, so a fast double tap reaches onRecord once.
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onRecord(view);
      }
    });
  }

  @Override
  public void unbind() {
    MonitoringRecordActivity target = this.target;
    // A null target means unbind has already run, so it fails fast instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.tvCenterTip = null;
    target.tvConfirm = null;
    target.ivMenIcon = null;
    target.ivHeadIcon = null;
    target.tvSongsTimer = null;
    target.tvToast = null;
    target.tvComplete = null;
    target.tvLeftTip = null;
    target.clBottomControl = null;
    target.tvContentInfo = null;
    target.tvAutoTip = null;

    // Detaching the listener stops the view from holding an anonymous class that still refers to
    // the activity.
    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
