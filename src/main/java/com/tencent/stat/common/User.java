/*
 * Immutable device id, MAC and user type built by UserManager; Event.encode writes them as ui, mc
 * and ut, adding ia for type 0 on an app that was never updated.
 */
package com.tencent.stat.common;

/**
 * 用户信息：getDeviceId() 设备 id（ui），getMac() MAC（mc），getUserType() 用户类型（ut，0 新用户）。
 */
public class User {
    private final String deviceId;
    private final String mac;
    private final int userType;

    public User(String deviceId, String mac, int userType) {
        this.deviceId = deviceId;
        this.mac = mac;
        this.userType = userType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public int getUserType() {
        return userType;
    }
}
