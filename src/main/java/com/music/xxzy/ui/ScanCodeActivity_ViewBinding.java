/*
 * Binds ScanCodeActivity's ZXingView field from its layout and nulls it on unbind, throwing if
 * unbind runs a second time.
 */
package com.music.xxzy.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.music.xxzy.R;

public class ScanCodeActivity_ViewBinding implements Unbinder {
  private ScanCodeActivity target;

  public ScanCodeActivity_ViewBinding(ScanCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanCodeActivity_ViewBinding(ScanCodeActivity target, View source) {
    this.target = target;

    // Fails with the field name in the message if the id is absent or is not a ZXingView.
    target.zxingview = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'zxingview'", ZXingView.class);
  }

  @Override
  public void unbind() {
    ScanCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zxingview = null;
  }
}
