/*
 * Maps each event kind to the et code in reports; NETWORK_DETECTOR's 1005 is also negated to -1005
 * to form its event index.
 */
package com.tencent.stat.event;

/**
 * 事件类型，getValue() 为上报的类型值（et）。
 */
public enum EventType {
    PAGE_VIEW(1),
    SESSION_ENV(2),
    ERROR(3),
    CUSTOM(1000),
    ADDITION(1001),
    MONITOR_STAT(1002),
    MTA_GAME_USER(1003),
    NETWORK_MONITOR(1004),
    NETWORK_DETECTOR(1005);

    private final int value;

    EventType(int type) {
        this.value = type;
    }

    public int getValue() {
        return value;
    }
}
