/*
 * Routes the editor's messages by their what value to pollOperation or onSuccess; other codes are
 * ignored.
 */
package com.zenvonia.ICRAIG_LED;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The schedule editor's messages: 1 polls the pending write, 2 is the device's confirmation.
 */
class SchItemHandler extends Handler {

    private final DevSchItemActivity owner;

    SchItemHandler(DevSchItemActivity owner) {
        // The handler uses the main looper, so both callbacks run on the thread where the editor
        // may touch its views.
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            owner.pollOperation();
        } else if (msg.what == 2) {
            owner.onSuccess();
        }
    }
}
