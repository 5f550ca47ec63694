/*
 * Binds the four views of MusicListeningActivity's layout into its fields, and nulls them in
 * unbind. This activity does not bind clicks here, so unbind only clears fields. A second unbind
 * throws.
 */
package com.music.xxzy.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.xxzy.R;

public class MusicListeningActivity_ViewBinding implements Unbinder {
  private MusicListeningActivity target;

  public MusicListeningActivity_ViewBinding(MusicListeningActivity target) {
    // Searches the whole window through the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MusicListeningActivity_ViewBinding(MusicListeningActivity target, View source) {
    this.target = target;

    // Throws if any id is missing or has a different view type, naming the field in the message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.clTopControl = Utils.findRequiredViewAsType(source, R.id.cl_top_control, "field 'clTopControl'", ConstraintLayout.class);
    target.tvListeningTip = Utils.findRequiredViewAsType(source, R.id.tv_listening_tip, "field 'tvListeningTip'", TextView.class);
    target.clBottomControl = Utils.findRequiredViewAsType(source, R.id.cl_bottom_control, "field 'clBottomControl'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MusicListeningActivity target = this.target;
    // A cleared target means unbind already ran, so it throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.clTopControl = null;
    target.tvListeningTip = null;
    target.clBottomControl = null;
  }
}
