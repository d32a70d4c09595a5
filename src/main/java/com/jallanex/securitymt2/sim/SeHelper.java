package com.jallanex.securitymt2.sim;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import com.jallanex.securitymt2.listener.CardHelper;
import com.jallanex.securitymt2.log.CardLog;
import com.jallanex.securitymt2.util.ApduUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * 通过系统的安全元件服务（android.se.omapi，API 28 起）的逻辑通道访问卡内应用，帧与 UiccHelper 相同。
 */
@TargetApi(value = 28)
public class SeHelper implements CardHelper {

  private Context context = null;

  private ChannelManager manager = null;

  private SEService service = null;

  private Session session = null;

  private Channel channel = null;

  private String response = null;

  private int slot = 0;

  public SeHelper(ChannelManager manager, Context context) {
    this.manager = manager;
    this.context = context;
  }

  @Override
  public void setSlot(int slot) {
    this.slot = slot;
  }

  @Override
  public void setExtended(boolean isExtended) {}

  @Override
  public boolean writeCommand(String cmd) {
    try {
      if ((channel == null || !channel.isOpen()) && !open()) {
        return false;
      }
      String frame = "FEFEF80101" + ApduUtil.toHexLength(cmd.length() / 2) + cmd;
      String written = SeServiceHelper.toHex(channel.transmit(
          SeServiceHelper.fromHex("00DC0104" + ApduUtil.toHexLength(frame.length() / 2) + frame)));
      if (!written.endsWith("9000")) {
        return false;
      }
      String read = SeServiceHelper.toHex(channel.transmit(SeServiceHelper.fromHex("00B20104FF")));
      if (!read.endsWith("9000")) {
        return false;
      }
      response = read;
      manager.setMode("SE");
      return true;
    } catch (Exception e) {
      CardLog.log(e);
      manager.log("writeCMDSmall " + e.getMessage());
      release();
      return false;
    }
  }

  private boolean open() throws Exception {
    if (service == null || !service.isConnected()) {
      final CountDownLatch connected = new CountDownLatch(1);
      Executor direct = new Executor() {
        @Override
        public void execute(Runnable command) {
          command.run();
        }
      };
      service = new SEService(context, direct, new SEService.OnConnectedListener() {
        @Override
        public void onConnected() {
          connected.countDown();
        }
      });
      connected.await(3, TimeUnit.SECONDS);
      if (!service.isConnected()) {
        return false;
      }
    }
    Reader[] readers = service.getReaders();
    if (slot >= readers.length || !readers[slot].isSecureElementPresent()) {
      return false;
    }
    session = readers[slot].openSession();
    channel = session.openLogicalChannel(SeServiceHelper.fromHex(SeServiceHelper.AID));
    return channel != null;
  }

  @Override
  public void release() {
    if (channel != null) {
      channel.close();
      channel = null;
    }
    if (session != null) {
      session.close();
      session = null;
    }
  }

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
    return slot;
  }

  @Override
  public boolean isSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        && context.getPackageManager().hasSystemFeature("android.hardware.se.omapi.uicc");
  }

  @Override
  public CardHelper initSimHelper() {
    try {
      if (!open()) {
        return null;
      }
    } catch (Exception e) {
      CardLog.log(e);
      release();
      return null;
    }
    manager.setMode("SE");
    return this;
  }
}
