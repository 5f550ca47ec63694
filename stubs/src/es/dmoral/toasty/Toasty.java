// Stand-in for Toasty (es.dmoral.toasty): warning/info toasts as plain android Toasts.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static Toast warning(Context context, @StringRes int message) {
        return warning(context, context.getString(message), LENGTH_SHORT, true);
    }

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, LENGTH_SHORT, true);
    }

    /** withIcon 在替身里不画图标，只显示文字 */
    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * Like warning, this shows a plain system toast, without Toasty's colored background or icon.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
