/*
 * Forwards each colour the wheel reports, one per handled touch event, to the light screen's
 * applyColor without change.
 */
package com.zenvonia.ICRAIG_LED;

import com.zenvonia.p2pComm.tools.ColorPickView;

/**
 * Hands the colour picked on the light screen's wheel to the light.
 */
class ColorChangeListener implements ColorPickView.OnColorChangedListener {

    private final LightMainActivity owner;

    ColorChangeListener(LightMainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onColorChanged(int color) {
        owner.applyColor(color);
    }
}
