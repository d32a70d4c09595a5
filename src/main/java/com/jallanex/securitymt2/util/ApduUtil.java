package com.jallanex.securitymt2.util;

import java.nio.charset.StandardCharsets;

/**
 * 十六进制转换。
 */
public class ApduUtil {

    /** The value of hex, or defaultValue when hex is not a hex number. */
    public static int hexToInt(String hex, int defaultValue) {
        try {
            return Integer.parseInt(hex, 16);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** A byte count as one hex byte, e.g. 2 gives "02". */
    public static String toHexLength(int bytes) {
        return String.format("%02X", bytes);
    }

    /** The text's UTF-8 bytes in hex, e.g. "1002" gives "31303032". */
    public static String toHex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
