/*
 * An immutable id and name, Serializable so screens can pass it as an Intent extra, while the live
 * state stays in P2PDevice keyed by the id.
 */
package com.zenvonia.p2pComm.bean;

import java.io.Serializable;

/**
 * One device as the screens hand it on (extra "cam"): its id on the P2P link and its name.
 */
public class BeanCam implements Serializable {

    private final int id;
    private final String name;

    public BeanCam(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}
