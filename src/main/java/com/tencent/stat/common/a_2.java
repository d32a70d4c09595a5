package com.tencent.stat.common;

/**
 * 用户信息：b() 设备 id（ui），c() MAC（mc），d() 用户类型（ut，0 新用户）。
 */
public class a_2 {
    private final String deviceId;
    private final String mac;
    private final int userType;

    public a_2(String deviceId, String mac, int userType) {
        this.deviceId = deviceId;
        this.mac = mac;
        this.userType = userType;
    }

    public String b() {
        return deviceId;
    }

    public String c() {
        return mac;
    }

    public int d() {
        return userType;
    }
}
