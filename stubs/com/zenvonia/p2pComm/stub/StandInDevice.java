package com.zenvonia.p2pComm.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * STAND-IN for the networked light or plug and the P2P link to it, which can't be had here. It
 * keeps each device's side by id (kind, power, colour, timer slot, schedule list with its
 * capacity, time settings, password) and answers as the device would. An id it doesn't hold is
 * offline.
 */
public class StandInDevice {

    public static final int KIND_RGB_LED = 1, KIND_RGB_LED_V0 = 2, KIND_WHITE_LED = 3, KIND_PLUG = 4;

    private static final HashMap<Integer, StandInDevice> devices = new HashMap<>();

    static {
        reset();
    }

    /**
     * The setting's devices as new: id 1 an RGB LED, 2 an RGB LED V0, 3 a white LED, 4 a plug.
     */
    public static synchronized void reset() {
        devices.clear();
        for (int kind = KIND_RGB_LED; kind <= KIND_PLUG; kind++) {
            devices.put(kind, new StandInDevice(kind));
        }
    }

    public static synchronized StandInDevice find(int id) {
        return devices.get(id);
    }

    public final int kind;
    public int power, color = 0xffffffff, schCapacity = 8, timeZone = 0;
    public String ntpServer = "pool.ntp.org";
    /**
     * Only a test's own call clears it: the device then stays online but confirms no schedule
     * write.
     */
    public boolean answering = true;
    private String password = "admin";
    private int[] timer;
    private long timerEnd;
    private final List<int[]> schItems = new ArrayList<>();

    private StandInDevice(int kind) {
        this.kind = kind;
    }

    /**
     * The pending timer item (type, oper, hours, minutes, ...), or null. A timer whose time has
     * passed switches the power to its oper and frees the slot.
     */
    public synchronized int[] readTimer() {
        if (timer != null && System.currentTimeMillis() >= timerEnd) {
            power = timer[1];
            timer = null;
        }
        return timer == null ? null : timer.clone();
    }

    public synchronized boolean writeTimer(int[] item) {
        if (!answering) return false;
        timer = item.clone();
        timerEnd = System.currentTimeMillis() + (item[2] * 60L + item[3]) * 60000L;
        return true;
    }

    public synchronized List<int[]> readSchItems() {
        List<int[]> copy = new ArrayList<>();
        for (int[] item : schItems) copy.add(item.clone());
        return copy;
    }

    /**
     * Takes the whole list; a list over the capacity is refused.
     */
    public synchronized boolean writeSchItems(List<int[]> items) {
        if (!answering || items.size() > schCapacity) return false;
        schItems.clear();
        for (int[] item : items) schItems.add(item.clone());
        return true;
    }

    public synchronized boolean setPassword(String oldPassword, String newPassword) {
        if (!password.equals(oldPassword)) return false;
        password = newPassword;
        return true;
    }
}
