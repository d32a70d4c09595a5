package com.jallanex.securitymt2.listener;

/**
 * 一种访问卡内安全应用的方式（UICC 逻辑通道、RIL、通信录、SE 服务、OMAPI）。
 */
public interface CardHelper {

    void setSlot(int slot);

    void setExtended(boolean isExtended);

    /** Sends cmd to the card and keeps its answer for getResponse; false when it could not be sent. */
    boolean writeCommand(String cmd);

    void release();

    String getResponse();

    int getChannel();

    int getSlotIndex();

    boolean isSupported();

    /** this when the way can be used, else null. */
    CardHelper initSimHelper();
}
