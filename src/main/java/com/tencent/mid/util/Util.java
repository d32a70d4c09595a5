package com.tencent.mid.util;

/**
 * MID 工具。
 */
public class Util {

    /** A mid is valid when it is not empty and not "0". */
    public static boolean isMidValid(String mid) {
        return mid != null && mid.trim().length() != 0 && !"0".equals(mid.trim());
    }
}
