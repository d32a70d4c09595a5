package com.jallanex.securitymt2.util;

/**
 * 最近一次打开的逻辑通道号（进程内保存），"" 表示没有。
 */
public class ChannelStore {

    private static String channel = "";

    public static synchronized String get() {
        return channel;
    }

    public static synchronized void set(String value) {
        channel = value == null ? "" : value;
    }
}
