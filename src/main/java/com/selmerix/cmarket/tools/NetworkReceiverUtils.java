/*
 * Keeps the connected, Wi-Fi and mobile flags in one lazily created instance returned by
 * newInstance, so every caller shares the same flags; each setter overwrites one flag.
 */
package com.selmerix.cmarket.tools;

/**
 * 网络状态，由NetWorkReceiver更新
 */
public class NetworkReceiverUtils {

    private static NetworkReceiverUtils instance;

    private boolean connected;
    private boolean wifi;
    private boolean moblie;

    public static NetworkReceiverUtils newInstance() {
        if (instance == null) {
            instance = new NetworkReceiverUtils();
        }
        return instance;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public void setMoblie(boolean moblie) {
        this.moblie = moblie;
    }
}
