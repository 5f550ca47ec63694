/*
 * Finds the three views the subject screen needs and assigns them to its fields, then clears them
 * on unbind. The one-argument constructor uses the window's decor view as the search root, and
 * each lookup throws if a view is missing or has another type. Calling unbind twice throws, since
 * the first call nulls the target.
 */
package com.music.xxzy.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.xxzy.R;

import org.angmarch.views.NiceSpinner;

public class SelectSubjectActivity_ViewBinding implements Unbinder {
  private SelectSubjectActivity target;

  public SelectSubjectActivity_ViewBinding(SelectSubjectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectSubjectActivity_ViewBinding(SelectSubjectActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.subjectsSpinner = Utils.findRequiredViewAsType(source, R.id.subjects_spinner, "field 'subjectsSpinner'", NiceSpinner.class);
    target.subjectsLevelSpinner = Utils.findRequiredViewAsType(source, R.id.subjects_level_spinner, "field 'subjectsLevelSpinner'", NiceSpinner.class);
  }

  @Override
  public void unbind() {
    SelectSubjectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.subjectsSpinner = null;
    target.subjectsLevelSpinner = null;
  }
}
