/*
 * Wraps one device id and mirrors its state in public fields. Every operation looks the link up
 * afresh, so a call on a device that has gone offline does nothing and returns false where it can.
 * refreshDevStatus copies the device's status, timer, schedule and time settings into the fields
 * the screens read. The send methods push the local lists back, and a confirmed schedule write is
 * passed on to the open editor through signalFinish.
 */
package com.zenvonia.p2pComm;

import com.zenvonia.ICRAIG_LED.DevSchItemActivity;
import com.zenvonia.p2pComm.stub.StandInDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * One light or plug on the P2P link, reached by its id. It keeps what the device last reported.
 */
public class P2PDevice {

    public static class DevStatus {
        public int IRLED_Opened;
        /**
         * Set only from the device in refreshDevStatus; it is 0 before any refresh.
         */
        int kind;

        public boolean isPwmLedHCWhite() {
            return kind == StandInDevice.KIND_WHITE_LED;
        }

        public boolean isPwmLedHCRGBV0() {
            return kind == StandInDevice.KIND_RGB_LED_V0;
        }
    }

    public final DevStatus devStatus = new DevStatus();
    public final List<P2PDataSchItem> schItems = new ArrayList<>();
    /**
     * The pending timer item, which the device keeps apart from schItems; null when none.
     */
    public P2PDataSchItem timerItem;
    public String ntpServer = "";
    public int timeZone;
    /**
     * This is 0 before the first refresh, so isSchItemsFull reports full until then.
     */
    private int schCapacity;
    private final int id;

    P2PDevice(int id) {
        this.id = id;
    }

    private StandInDevice link() {
        return StandInDevice.find(id);
    }

    public boolean isOnline() {
        return link() != null;
    }

    public String getStatusString() {
        return isOnline() ? "Device online" : "Device offline";
    }

    /**
     * Reads status, timer, schedule list and time settings from the device. Offline, the last
     * ones stay.
     */
    public void refreshDevStatus() {
        StandInDevice d = link();
        if (d != null) {
            int[] timer = d.readTimer();
            // An absent timer clears timerItem, dropping any stale one.
            timerItem = timer == null ? null : new P2PDataSchItem(timer);
            devStatus.kind = d.kind;
            devStatus.IRLED_Opened = d.power;
            schCapacity = d.schCapacity;
            ntpServer = d.ntpServer;
            timeZone = d.timeZone;
            // The list is cleared and rebuilt, so local edits not yet sent are replaced by the
            // device's list.
            schItems.clear();
            for (int[] item : d.readSchItems()) schItems.add(new P2PDataSchItem(item));
        }
    }

    /**
     * ch is the LED channel; these devices have one, channel 1.
     */
    public void setLedColor(int ch, int color) {
        StandInDevice d = link();
        if (d != null) d.color = color;
    }

    /**
     * devStatus takes the power state that the device reports back.
     */
    public void setIRLedOpened(int opened) {
        StandInDevice d = link();
        if (d != null) {
            d.power = opened;
            devStatus.IRLED_Opened = d.power;
        }
    }

    public boolean isRGBLed() {
        // The white LED kind counts as not RGB.
        return devStatus.kind == StandInDevice.KIND_RGB_LED || devStatus.kind == StandInDevice.KIND_RGB_LED_V0;
    }

    public boolean isTimerSchFull() {
        StandInDevice d = link();
        // This asks the device itself rather than timerItem, so a timer written since the last
        // refresh counts.
        return d != null && d.readTimer() != null;
    }

    public boolean isSchItemsFull() {
        // Uses the local list and the capacity from the last refresh.
        return schItems.size() >= schCapacity;
    }

    /**
     * Returns true once sent. The device's confirmation reaches the open editor through
     * signalFinish.
     */
    public boolean sendTimerSchItem(P2PDataSchItem item) {
        StandInDevice d = link();
        if (d == null) return false;
        // The answer comes back within the call; without confirmation, nothing reaches the editor.
        onSchWriteAnswer(d.writeTimer(item.toData()));
        return true;
    }

    public boolean sendSchItems() {
        StandInDevice d = link();
        if (d == null) return false;
        List<int[]> data = new ArrayList<>();
        // The whole local list goes out each time, each item in toData order.
        for (P2PDataSchItem item : schItems) data.add(item.toData());
        onSchWriteAnswer(d.writeSchItems(data));
        return true;
    }

    private void onSchWriteAnswer(boolean confirmed) {
        DevSchItemActivity editor = DevSchItemActivity.getInstance();
        // When getInstance gives null or the write is unconfirmed, the answer is dropped.
        if (confirmed && editor != null) editor.signalFinish();
    }

    /**
     * The editor gave up waiting. The link keeps no pending write, and schItems keeps the editor's
     * items, so its next OK sends them again.
     */
    public void onSchOperTimeout() {
    }

    public boolean setTimeCfg(String server, int zone) {
        StandInDevice d = link();
        if (d == null) return false;
        // The chained assignments update the device and this mirror together, so no refresh is
        // needed to see the new values.
        d.ntpServer = ntpServer = server;
        d.timeZone = timeZone = zone;
        return true;
    }

    /**
     * The device checks the old password; false when it refuses or is offline.
     */
    public boolean setAccPwd(String oldPassword, String newPassword) {
        StandInDevice d = link();
        // d != null short-circuits, so an offline device never reaches setPassword.
        return d != null && d.setPassword(oldPassword, newPassword);
    }
}
