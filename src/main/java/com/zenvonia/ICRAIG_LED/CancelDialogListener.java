/*
 * A cancel of the dialog, by the back key or by cancel(), calls the owning editor's
 * dismissProgress; the listener holds the editor only to make that call.
 */
package com.zenvonia.ICRAIG_LED;

import android.content.DialogInterface;

/**
 * Cancelling the schedule editor's wait stops it: the polls that are still queued do nothing.
 */
class CancelDialogListener implements DialogInterface.OnCancelListener {

    private final DevSchItemActivity owner;

    CancelDialogListener(DevSchItemActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.dismissProgress();
    }
}
