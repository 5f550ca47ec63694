/*
 * Assigns the title text view of the upload confirmation screen from the given root, or from the
 * window's decor view when none is passed, and nulls it on unbind; a second unbind throws
 * IllegalStateException.
 */
package com.music.xxzy.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.xxzy.R;

public class SubmitSuccessActivity_ViewBinding implements Unbinder {
  private SubmitSuccessActivity target;

  public SubmitSuccessActivity_ViewBinding(SubmitSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SubmitSuccessActivity_ViewBinding(SubmitSuccessActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SubmitSuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
