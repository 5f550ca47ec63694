// Stand-in for NiceSpinner (org.angmarch.views.NiceSpinner): shows the selected item; a click lists the items in an AlertDialog.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {

    private List<?> items = new ArrayList<>();
    private int selectedIndex;
    private OnSpinnerItemSelectedListener onSpinnerItemSelectedListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** 换数据后选中第 0 项 */
    public <T> void attachDataSource(List<T> list) {
        items = list;
        selectedIndex = 0;
        setText(items.isEmpty() ? "" : String.valueOf(items.get(0)));
    }

    /** 只改显示，不通知监听 */
    public void setSelectedIndex(int position) {
        if (position >= 0 && position < items.size()) {
            selectedIndex = position;
            setText(String.valueOf(items.get(position)));
        }
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        onSpinnerItemSelectedListener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        showDropDown();
        return true;
    }

    private void showDropDown() {
        // Every item is listed, the selected one too, which NiceSpinner's own dropdown leaves out.
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelectedIndex(which);
                        if (onSpinnerItemSelectedListener != null) {
                            onSpinnerItemSelectedListener.onItemSelected(NiceSpinner.this, NiceSpinner.this, which, which);
                        }
                    }
                })
                .show();
    }
}
