/*
 * Callback of EsnCheckBox, given the box after each change; the box ignores the result.
 */
package com.zenvonia.p2pComm;

public interface EsnCheckBoxListener {
    boolean onEsnCheckChanged(EsnCheckBox esnCheckBox);
}
