/*
 * Extends CheckBox to call a listener after every setChecked; CheckBox also goes through
 * setChecked when a tap toggles it.
 */
package com.zenvonia.p2pComm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box that tells its listener each time its state is set, by a tap or by code.
 */
public class EsnCheckBox extends CheckBox {

    public EsnCheckBoxListener listener;

    public EsnCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The call comes after super, so the listener reads the new state; its boolean answer is
        // ignored.
        if (listener != null) listener.onEsnCheckChanged(this);
    }
}
