/*
 * Routes hex command strings to a SIM card through one of several access helpers and reads the
 * card's replies. When a helper fails or times out, it falls back to the next one. connect asks
 * every helper whether it is supported, initialises each supported one into a candidate list, then
 * makes the first candidate active. writeCommand and readCommand each run the active helper's call
 * on a single-thread executor with a timeout. On failure they call switchHelper, which advances
 * through the candidates in order until the last one has been tried. The active helper, the last
 * successful command and the mode string are shared between these calls, so a read relies on a
 * preceding write.
 */
package com.jallanex.securitymt2.sim;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.simalliance.openmobileapi.SEService;

import com.jallanex.securitymt2.listener.CardHelper;
import com.jallanex.securitymt2.log.CardLog;
import com.jallanex.securitymt2.util.ApduUtil;

public class ChannelManager {

  private Context context = null;

  /** 所有可用的方式 */
  private ArrayList<CardHelper> helpers = null;

  /** 当前使用的方式 */
  private CardHelper activeHelper = null;

  /** 当前使用的方式名称 */
  private String activeName = null;

  /** 当前通道发出的命令 */
  private String lastCommand = null;

  /**
   * Held as Object and cast to SEService in close; it is only set from outside through
   * setSeService.
   */
  private Object seService = null;

  /** 当前通道发出的命令头 */
  private String responseHeader;

  /**
   * Collects every message passed to log for the object's lifetime; created on the first call.
   */
  private StringBuffer log = null;

  /**
   * A helper that initialises successfully sets this to "CS", and setHelper clears it. The value
   * "通信录" enables the slot-1 retry in writeCommand and readCommand.
   */
  private String mode = "";

  private ExecutorService executor = null;

  // 写入超时
  private long writeTimeout = 30;
  /** 读取超时 */
  private long readTimeout = 10;

  public boolean enabled = false;

  /**
   * Holds the helpers that reported support and whose initSimHelper returned non-null, in the
   * order of helpers. Each detectHelpers call rebuilds it, and switchHelper walks it.
   */
  private ArrayList<CardHelper> candidates = null;

  /** 卡槽 */
  private int slot = 0;

  /** 正在打开设备 */
  private boolean connecting = false;

  public ChannelManager(Context context) {
    this.context = context;
    // One thread, so tasks run in submit order. A timed-out task is interrupted and its worker
    // replaced, so the next submission does not wait behind it.
    executor = Executors.newFixedThreadPool(1);
    // The order of this list decides which helper connect tries first and the order switchHelper
    // falls back through.
    helpers = new ArrayList<CardHelper>();
    helpers.add(new UiccHelper(this, this.context));
    helpers.add(new RilHelper(this, this.context));
    helpers.add(new IccHelper(this, this.context));
    helpers.add(new SeHelper(this, this.context));
    helpers.add(new SeServiceHelper(this, this.context));
    helpers.add(new OmapiHelper(this, this.context));
  }

  /**
   * 删除测试记录
   */
  private void deleteRecords() {
      CardLog.log("寻卡失败，删除记录");
      Uri adnUri = null;

      if (activeHelper.getChannel() != -1) {
        adnUri = Uri.parse("content://icc/adn/subId/" + activeHelper.getChannel());
        if (adnUri != null) {
          CardLog.log(adnUri.toString());
        }
      }

      if (adnUri == null) {
        adnUri = Uri.parse("content://icc/adn");
        CardLog.log("//icc/adn");
      }

      if (adnUri == null) {
        adnUri = Uri.parse("content://icc0/adn");
        CardLog.log("//icc0/adn");
      }

      if (adnUri == null) {
        adnUri = Uri.parse("content://icc1/adn");
        CardLog.log("//icc1/adn");
      }

      try {
        // Two deletes remove the entries matching each tag and number pair. A count of zero or
        // less is only logged, and any exception, including a missing permission, is printed and
        // swallowed.
        String firstWhere =
            "tag='"
                + CardLog.quote(ApduUtil.toHex("1002"))
                + "'"
                + " AND number='000101080101000200'";
        int result = context.getContentResolver().delete(adnUri, firstWhere, null);

        if (result <= 0) {
          CardLog.log("1删除失败，未找到记录");
        }

        String secondWhere = "tag='1002'" + " AND number='000101080101000401'";
        result = context.getContentResolver().delete(adnUri, secondWhere, null);
        if (result <= 0) {
          CardLog.log("2删除失败，未找到记录");
        }
      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  public void close() {

    // The SE service is shut down only while a helper is active and the service reports connected.
    // The active helper is then released but stays set as active.
    if (activeHelper != null) {
      if (seService != null && ((SEService) seService).isConnected()) {
        ((SEService) seService).shutdown();
      }
      activeHelper.release();
    }
  }

  public void setHelper(CardHelper helper) {
    activeHelper = helper;
    // With mode cleared, the slot-1 retry stays off until a helper or caller sets the mode again.
    activeName = helper == null ? null : activeHelper.getClass().getName();
    mode = "";
  }

  public void setSeService(Object seService) {
    this.seService = seService;
  }

  public void log(String msg) {
    if (log == null) {
      log = new StringBuffer();
    }
    log.append(msg + "\n");
    CardLog.log(msg);
  }

  public void setVerbose(boolean verbose) {}

  /**
   * Exceptions from isSupported or initSimHelper are swallowed, so a failing helper is simply left
   * out. initSimHelper is only called when slot is 0; for any other slot, helper stays null,
   * nothing is added and the method returns false. Resetting activeName makes the next
   * switchHelper start from the first candidate.
   */
  public boolean detectHelpers(int slot) {
    Iterator<CardHelper> it = helpers.iterator();
    CardHelper helper = null;
    candidates = new ArrayList<>();
    activeName = null;
    while (it.hasNext()) {
      CardHelper candidate = it.next();
      try {
        if (candidate.isSupported()) {
          if (slot == 0) {
            helper = candidate.initSimHelper();
          }
          if (helper != null) {
            candidates.add(helper);
          }
        }
      } catch (Exception e) {
      }
    }
    if (candidates.size() == 0) {
      return false;
    }
    return true;
  }

  public void setSlot(int slot) {
    this.slot = slot;
  }

  /** Finds the usable helpers for the slot and makes the first one active. */
  public boolean connect() {
    return detectHelpers(slot) && switchHelper();
  }

  public void setConnecting(boolean connecting) {
    this.connecting = connecting;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  /**
   * Moves to the candidate after the one named by activeName. Example with candidates A, B, C:
   * with no active name, A is chosen. With A active, the loop releases A if it is a Ril or Uicc
   * helper, clears the name and breaks at B. With C active, the last-candidate check returns
   * false, which ends the retry loops in writeCommand and readCommand. A name not found among the
   * candidates leaves the last candidate chosen.
   */
  public boolean switchHelper() {
    String previousName = activeName;

    if (candidates.size() == 0) {
      return false;
    }

	if ((activeName != null)
            && (candidates.get(candidates.size() - 1).getClass().getName().equals(activeName))) {
		return false;
	}

    CardHelper helper = null;

    if (activeName != null) {
      log("exit " + activeName);
      CardLog.log("exit " + activeName);
    }

    Iterator<CardHelper> it = candidates.iterator();

    while (it.hasNext()) {

      helper = it.next();

      if ((activeName == null) || (helper.getClass().getName().equals(activeName))) {
        if (helper.getClass().getName().equals(activeName)) {
          if (helper instanceof RilHelper || helper instanceof UiccHelper) {
            helper.release();
          }
          activeName = null;
        } else {
          break;
        }
      }
    }

    // candidates is non-empty here, so helper is set. When the loop never breaks, it holds the
    // last candidate.
    if (helper == null) {
      helper = candidates.get(candidates.size() - 1);
    }

    activeHelper = helper;

    activeName = activeHelper.getClass().getName();
    log("use " + activeName);
    CardLog.log("use " + activeName);
    return previousName != activeName;
  }

  public String getMode() {
    return mode;
  }

  /**
   * Returns true once some helper accepts the command within writeTimeout seconds. A false result,
   * timeout or exception logs, switches to the next candidate and resubmits the same callable,
   * which reads activeHelper afresh. The command is therefore retried on each remaining helper
   * until switchHelper returns false.
   */
  public boolean writeCommand(final String command) {

    if (activeHelper == null) {
      return false;
    }

    // Only the exact command "1002", in any case, turns the extended flag on. It is set on the
    // helper active now; a helper reached after a switch is not touched here.
    if (command.equalsIgnoreCase("1002")) {
      activeHelper.setExtended(true);
    } else {
      activeHelper.setExtended(false);
    }
    CardLog.log("writeCMDSmall == " + command);

    final Callable<Boolean> callable =
        new Callable<Boolean>() {
          @Override
          public Boolean call() {
            try {
              CardLog.log("OpenCV writeCMD Callable begin");
              if (activeHelper.writeCommand(command)) {
                // responseHeader and lastCommand are updated only after a successful write of at
                // least four characters. lastCommand is what readCommand and the slot-1 retry
                // resend.
                if (command.length() >= 4) {
                  responseHeader = command.substring(0, 4).toUpperCase(Locale.US);
                  lastCommand = command;
                }
                CardLog.log("OpenCV writeCMD Callable end");
                return true;
              } else {
                // In mode 通信录 with the helper on slot 0, the helper is moved to slot 1. It then
                // resends lastCommand, the last command that succeeded before this call.
                if (getMode().equalsIgnoreCase("通信录") && activeHelper.getSlotIndex() == 0) {
                  activeHelper.setSlot(1);
                  if (activeHelper.writeCommand(lastCommand)) {
                    return true;
                  }
                }
              }
            } catch (Exception e) {

              log(activeName + ":" + CardLog.stackTrace(e));
            }
            return false;
          }
        };

    log("writeCMDSmall :" + command);

    while (true) {
      try {
        CardLog.log("OpenCV writeCMD future begin");
        Future<Boolean> future = executor.submit(callable);
        boolean result = future.get(writeTimeout, TimeUnit.SECONDS);
        if (result) {
          CardLog.log("OpenCV writeCMD future end");
          return result;
        }
      } catch (TimeoutException e) {
        log(activeName + ":timeout.");
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(1);
      } catch (Exception e) {
        log(activeName + ":" + CardLog.stackTrace(e));
      }
      // Reached after a false result as well as after a timeout or exception.
      log(activeName + ":write fatal.");
      if (!switchHelper()) {
        return false;
      }
    }
  }

  public Object getSeService() {
    return seService;
  }

  /**
   * Returns the upper-cased response of the active helper, or null once no further helper can be
   * switched to. Each attempt after the first resends lastCommand through writeCommand, which may
   * itself switch helpers, before reading again.
   */
  public String readCommand() {

    if (activeHelper == null) {
      return null;
    }

    final Callable<String> callable =
        new Callable<String>() {

          @Override
          public String call() {

            return readResponse();
          }

          public String readResponse() {

            String response = null;
            try {
              CardLog.log("OpenCV readCMD Callable begin");
              response = activeHelper.getResponse();
              CardLog.log("OpenCV readCMD Callable end");
            } catch (Exception e) {
              log(activeName + ":" + CardLog.stackTrace(e));
              return null;
            }

            if (response != null) {
              response = response.toUpperCase(Locale.US);
            }

            // A null or empty reply triggers the slot-1 retry in mode 通信录 on slot 0. If that also
            // yields nothing, the test records are deleted from the ADN store and null is
            // returned.
            if (response == null || "".equals(response)) {
              if (getMode().equalsIgnoreCase("通信录") && activeHelper.getSlotIndex() == 0) {
                activeHelper.setSlot(1);
                if (activeHelper.writeCommand(lastCommand)) {
                  response = activeHelper.getResponse();
                }

                if (response == null || "".equals(response)) {
                  log(activeName + ":readCMD fatal.");
                  deleteRecords();
                  return null;
                }
                response = response.toUpperCase(Locale.US);
              } else {
                log(activeName + ":readCMD fatal.");
                return null;
              }
            }

            // A reply is accepted only if at least 16 characters follow from the first FEFEF8,
            // counting the marker itself. For example, with the marker at index 4, the reply needs
            // 20 or more characters.
            if (!response.contains("FEFEF8")) {
              log(activeName + ":readCMD cache all.");
              return null;
            }

            int start = response.indexOf("FEFEF8");
            int end = start + 16;
            if (end > response.length()) {
              log(activeName + ":readCMD cache all.");
              return null;
            }
            response.substring(start, end);
            return response;
          }
        };

    // A null result, timeout or exception moves to the next helper; the loop ends when
    // switchHelper returns false.
    for (int i = 0; ; i++) {
      try {
        // 切换方式后重新发送上一条命令
        if (i != 0 && lastCommand != null) {
          writeCommand(lastCommand);
        }
        CardLog.log("OpenCV readCMD future begin");
        Future<String> future = executor.submit(callable);
        String result = future.get(readTimeout, TimeUnit.SECONDS);
        if (result != null) {
          CardLog.log("OpenCV readCMD future end");
          return result;
        }
      } catch (TimeoutException e) {
        log(activeName + ":timeout.");
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(1);
      } catch (Exception e) {
        log(activeName + ":" + CardLog.stackTrace(e));
      }

      if (!switchHelper()) {
        return null;
      }
    }
  }
}
