// Stand-in for HTextView typer (com.hanks.htextview.typer.TyperTextView): types its text one character at a time.
package com.hanks.htextview.typer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class TyperTextView extends TextView {

    /**
     * The speed is fixed at one character every 50 ms. The library reads speed and step from the
     * typerSpeed and charIncrease XML attributes.
     */
    private static final long TYPER_SPEED = 50; // 每个字的间隔（毫秒）

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence mText = "";
    private int typed;

    private final Runnable typer = new Runnable() {
        @Override
        public void run() {
            if (typed < mText.length()) {
                typed++;
                setText(mText.subSequence(0, typed));
                handler.postDelayed(this, TYPER_SPEED);
            }
        }
    };

    public TyperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 从头开始逐字打出 text，正在打的旧文字停掉 */
    public void animateText(CharSequence text) {
        handler.removeCallbacks(typer);
        mText = text == null ? "" : text;
        typed = 0;
        setText("");
        handler.postDelayed(typer, TYPER_SPEED);
    }
}
