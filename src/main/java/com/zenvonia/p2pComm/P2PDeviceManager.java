/*
 * Creates a P2PDevice the first time an id is asked for and returns that same object ever after;
 * entries are never removed.
 */
package com.zenvonia.p2pComm;

import java.util.HashMap;

/**
 * Keeps one P2PDevice per device id, so every screen works on the same device state.
 */
public class P2PDeviceManager {

    private static final P2PDeviceManager instance = new P2PDeviceManager();
    private final HashMap<Integer, P2PDevice> devices = new HashMap<>();

    public static P2PDeviceManager getInstance() {
        return instance;
    }

    /**
     * The method is synchronized, so two threads asking for a new id at once get one object.
     */
    public synchronized P2PDevice getDevice(int id) {
        P2PDevice device = devices.get(id);
        if (device == null) {
            device = new P2PDevice(id);
            devices.put(id, device);
        }
        return device;
    }
}
