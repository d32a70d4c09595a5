/*
 * Implements the card helper on top of TelephonyManager logical channels. initSimHelper opens a
 * channel to SeServiceHelper.AID and remembers its number in ChannelStore. writeCommand wraps each
 * command, sends it and at once reads the reply into response, which getResponse hands back to
 * ChannelManager. setSlot, setExtended and release do nothing, and getChannel and getSlotIndex
 * report -1, so ChannelManager uses the plain ADN URI and never applies its slot-1 retry to this
 * helper. A successful open or exchange sets the manager's mode to "CS".
 */
package com.jallanex.securitymt2.sim;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.IccOpenLogicalChannelResponse;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import com.jallanex.securitymt2.listener.CardHelper;
import com.jallanex.securitymt2.log.CardLog;
import com.jallanex.securitymt2.util.ApduUtil;
import com.jallanex.securitymt2.util.ChannelStore;

@TargetApi(value = 21)
public class UiccHelper implements CardHelper {

  private Context context = null;

  private ChannelManager manager = null;

  private TelephonyManager telephonyManager = null;

  /** 当前使用的逻辑通道 */
  private int channel = -1;

  private String response = null;

  /** 是否是EMUI 9.1版本 */
  private static boolean isEmui91 = false;

  @Override
  public void setSlot(int slot) {}

  @Override
  public void setExtended(boolean isExtended) {}

  public UiccHelper(ChannelManager manager, Context context) {
    this.context = context;
    this.manager = manager;
  }

  @Override
  public boolean writeCommand(String cmd) {

    if (telephonyManager != null) {
      try {

        // Reopens only when channel is -1. The stored channel number, or 1 if none is stored, is
        // closed first so a channel left open earlier is freed before a new one is requested.
        if (channel == -1) {
          String ch = ChannelStore.get().trim();
          channel = TextUtils.isEmpty(ch) ? 1 : Integer.parseInt(ch);
          if (telephonyManager.iccCloseLogicalChannel(channel)) {
            CardLog.log("iccCloseLogicalChannel:" + channel);
          }
          // On EMUI 9.1 the open passes 4 as the P2 argument of iccOpenLogicalChannel.
          final IccOpenLogicalChannelResponse openLogicalChannelResponse;
          if (isEmui91) {
            CardLog.log("iccOpenLogicalChannel 发送 A0000001514353");
            openLogicalChannelResponse =
                telephonyManager.iccOpenLogicalChannel(SeServiceHelper.AID, 4);
          } else {
            CardLog.log("iccOpenLogicalChannel 发送 A0000001514353");
            openLogicalChannelResponse = telephonyManager.iccOpenLogicalChannel(SeServiceHelper.AID);
          }

          if (openLogicalChannelResponse == null) {
            CardLog.log("channel open error.");
            return false;
          }

          if (openLogicalChannelResponse.getStatus()
              != IccOpenLogicalChannelResponse.STATUS_NO_ERROR) {
            CardLog.log("channel statu != STATUS_NO_ERROR");
            return false;
          }
          // The granted channel number is saved so later opens start by closing it.
          channel = openLogicalChannelResponse.getChannel();
          ChannelStore.set(channel + "");
        }
        // Wraps the command as FEFEF80101, a byte-count field from ApduUtil.toHexLength, then the
        // command. For example, a 20-character hex command counts as 10 bytes. P3 below is the
        // byte count of the whole wrapped string.
        cmd = "FEFEF80101" + ApduUtil.toHexLength(cmd.length() / 2) + cmd;
        // Arguments are channel, class, instruction, P1, P2, P3 and data, as TelephonyManager
        // defines them. A null return counts as failure.
        final String expectSW = telephonyManager.iccTransmitApduLogicalChannel(channel, 0, 220, 1, 4, cmd.length() / 2, cmd);
        CardLog.log("发送指令返回值：" + expectSW + "\n" + "发送长度" + cmd.length() / 2 + "\n" + "发送数据" + cmd);
        if (expectSW == null) {
          return false;
        }

        // A second exchange with no data and P3 255 fetches the reply. On failure, response keeps
        // the reply from the previous successful call.
        String response =
            telephonyManager.iccTransmitApduLogicalChannel(channel, 0, 178, 1, 4, 255, null);
        if (response == null) {
          release();
          return false;
        }
        this.response = response.toUpperCase(Locale.US);
        CardLog.log("接收指令返回值：" + response);
        release();
        manager.setMode("CS");
        return true;
      } catch (Exception e) {
        CardLog.log(e);
        manager.log("writeCMDSmall " + e.getMessage());
      } finally {
        release();
      }
    } else {
      CardLog.log("mTelephonyManagerImp == null");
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
    // Support requires API level 21 and a TelephonyManager with iccCloseLogicalChannel, checked by
    // reflection through CardLog. No channel is opened here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      manager.log("UICC Build.VERSION.SDK_INT  < 21");
      return false;
    }

    Class<?> clazzTeleMan = CardLog.findClass("android.telephony.TelephonyManager");
    if (clazzTeleMan == null) {
      manager.log("UICC TelephonyManager not fount.");
      return false;
    }
    if (!CardLog.hasMethod(clazzTeleMan, "iccCloseLogicalChannel")) {
      manager.log("UICC iccCloseLogicalChannel not found.");
      return false;
    }

    return true;
  }

  @Override
  public CardHelper initSimHelper() {
    CardLog.log("cs initSIMHelper 开始");
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    CardLog.log(" 获取android.telephony.TelephonyManager");
    isEmui91 = false;
    try {

      // The EMUI version comes from the hidden SystemProperties.get. Any exception, from
      // reflection or from the channel calls, makes this method return null, so ChannelManager
      // leaves the helper out.
      String ch = ChannelStore.get().trim();
      channel = TextUtils.isEmpty(ch) ? 1 : Integer.parseInt(ch);
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      String emuiVersion =
          (String)
              systemProperties.getDeclaredMethod("get", String.class).invoke(systemProperties, "ro.build.version.emui");
      if (emuiVersion.contains("9.1")) {
        isEmui91 = true;
      } else {
        isEmui91 = false;
      }
      if (telephonyManager.iccCloseLogicalChannel(channel)) {
        CardLog.log("iccCloseLogicalChannel:" + channel);
      }
      IccOpenLogicalChannelResponse openLogicalChannelResponse;
      if (isEmui91) {
        CardLog.log("iccOpenLogicalChannel 发送 A0000001514353");
        openLogicalChannelResponse = telephonyManager.iccOpenLogicalChannel(SeServiceHelper.AID, 4);
      } else {
        CardLog.log("iccOpenLogicalChannel 发送 A0000001514353");
        openLogicalChannelResponse = telephonyManager.iccOpenLogicalChannel(SeServiceHelper.AID);
      }
      // A null response is retried once with the same arguments before giving up.
      if (openLogicalChannelResponse == null) {
        CardLog.log("iccOpenLogicalChannel 发送 失败 换个卡槽尝试");
        // 换个卡槽尝试
        if (isEmui91) {
          CardLog.log("iccOpenLogicalChannel 发送 A0000001514353");
          openLogicalChannelResponse = telephonyManager.iccOpenLogicalChannel(SeServiceHelper.AID, 4);
        } else {
          CardLog.log("iccOpenLogicalChannel 发送 A0000001514353");
          openLogicalChannelResponse = telephonyManager.iccOpenLogicalChannel(SeServiceHelper.AID);
        }
        if (openLogicalChannelResponse != null) {
          CardLog.log("iccOpenLogicalChannel 换卡槽后发送 成功");
        } else {
          CardLog.log("channel open error.");
          return null;
        }
      }

      CardLog.log("iccOpenLogicalChannel 发送成功");

      if (openLogicalChannelResponse.getStatus()
          != IccOpenLogicalChannelResponse.STATUS_NO_ERROR) {
        CardLog.log("channel statu != STATUS_NO_ERROR");
        return null;
      }

      channel = openLogicalChannelResponse.getChannel();
      ChannelStore.set(channel + "");
      release();
    } catch (Exception e) {
      CardLog.log(e);
      return null;
    }
    manager.setMode("CS");
    CardLog.log("CS 方式成功");
    return this;
  }
}
