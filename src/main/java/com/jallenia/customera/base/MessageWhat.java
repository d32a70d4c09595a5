/*
 * Integer message codes running from 0x1001 (4097) to 4104, with one value per constant.
 */
package com.jallenia.customera.base;

public interface MessageWhat {

    public static final int MESSAGE_WHAT_4097 = 0x1001;
    public static final int MESSAGE_WHAT_4098 = 0x1002;
    public static final int MESSAGE_WHAT_4099 = 0x1003;
    public static final int MESSAGE_WHAT_4100 = 0x1004;
    /**
     * 4100+1 is 4101, which continues straight after 0x1004 (4100), so the run has no gap.
     */
    public static final int MESSAGE_WHAT_4101 = 4100+1;
    public static final int MESSAGE_WHAT_4102 = 4100+2;
    public static final int MESSAGE_WHAT_4103 = 4100+3;
    public static final int MESSAGE_WHAT_4104 = 4100+4;
}
