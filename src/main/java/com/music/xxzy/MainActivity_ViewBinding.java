/*
 * Looks up the web view, frame layout and text view by resource id inside a source view and stores
 * them in fields of a MainActivity, then nulls those fields on unbind. The lookup fails when a
 * view is missing or has another type.
 */
package com.music.xxzy;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no source given, the window's decor view is searched, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.fl_sp = Utils.findRequiredViewAsType(source, R.id.fl_sp, "field 'fl_sp'", FrameLayout.class);
    target.tv_v = Utils.findRequiredViewAsType(source, R.id.tv_v, "field 'tv_v'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.fl_sp = null;
    target.tv_v = null;
  }
}
