/*
 * Binds PlayViewActivity's single VideoView field from its layout and clears it on unbind, failing
 * if unbind is called twice.
 */
package com.music.xxzy.ui;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.xxzy.R;

public class PlayViewActivity_ViewBinding implements Unbinder {
  private PlayViewActivity target;

  public PlayViewActivity_ViewBinding(PlayViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayViewActivity_ViewBinding(PlayViewActivity target, View source) {
    this.target = target;

    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", VideoView.class);
  }

  @Override
  public void unbind() {
    PlayViewActivity target = this.target;
    // A null target means the binding was already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
  }
}
