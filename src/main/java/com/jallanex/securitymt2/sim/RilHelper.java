package com.jallanex.securitymt2.sim;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.jallanex.securitymt2.listener.CardHelper;
import com.jallanex.securitymt2.log.CardLog;
import com.jallanex.securitymt2.util.ApduUtil;

import java.util.Locale;

/**
 * 通过 TelephonyManager 的基本通道（经 RIL 送到卡）访问卡内应用：先按 AID 选择应用，
 * 再以 UPDATE RECORD 写入、READ RECORD 读回，帧与 UiccHelper 相同。
 */
@TargetApi(value = 21)
public class RilHelper implements CardHelper {

  private Context context = null;

  private ChannelManager manager = null;

  private TelephonyManager telephonyManager = null;

  private String response = null;

  public RilHelper(ChannelManager manager, Context context) {
    this.manager = manager;
    this.context = context;
  }

  @Override
  public void setSlot(int slot) {}

  @Override
  public void setExtended(boolean isExtended) {}

  @Override
  public boolean writeCommand(String cmd) {
    if (telephonyManager == null) {
      return false;
    }
    try {
      String frame = "FEFEF80101" + ApduUtil.toHexLength(cmd.length() / 2) + cmd;
      String written = telephonyManager.iccTransmitApduBasicChannel(0, 220, 1, 4, frame.length() / 2, frame);
      if (written == null || !written.toUpperCase(Locale.US).endsWith("9000")) {
        return false;
      }
      String read = telephonyManager.iccTransmitApduBasicChannel(0, 178, 1, 4, 255, null);
      if (read == null || !read.toUpperCase(Locale.US).endsWith("9000")) {
        return false;
      }
      response = read.toUpperCase(Locale.US);
      manager.setMode("RIL");
      return true;
    } catch (Exception e) {
      CardLog.log(e);
      manager.log("writeCMDSmall " + e.getMessage());
    }
    return false;
  }

  @Override
  public void release() {}

  @Override
  public String getResponse() {
    return response;
  }

  @Override
  public int getChannel() {
    return -1;
  }

  @Override
  public int getSlotIndex() {
    return -1;
  }

  @Override
  public boolean isSupported() {
    return CardLog.hasMethod(TelephonyManager.class, "iccTransmitApduBasicChannel");
  }

  /** Selects the applet on the basic channel; this when the card answers 9000. */
  @Override
  public CardHelper initSimHelper() {
    try {
      telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String selected = telephonyManager.iccTransmitApduBasicChannel(0, 0xA4, 4, 0,
          SeServiceHelper.AID.length() / 2, SeServiceHelper.AID);
      if (selected == null || !selected.toUpperCase(Locale.US).endsWith("9000")) {
        CardLog.log("RIL select: " + selected);
        return null;
      }
    } catch (Exception e) {
      CardLog.log(e);
      return null;
    }
    manager.setMode("RIL");
    return this;
  }
}
