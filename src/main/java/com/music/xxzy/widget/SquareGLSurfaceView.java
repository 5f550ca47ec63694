/*
 * Plain GLSurfaceView subclass with only the XML constructor, so it measures itself like any
 * GLSurfaceView.
 */
package com.music.xxzy.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * 录像预览用的 GLSurfaceView。
 * 预览是全屏 16:9（RATIO_16_9），所以不改成正方形，按普通方式测量。
 */
public class SquareGLSurfaceView extends GLSurfaceView {

    public SquareGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
