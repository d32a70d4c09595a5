package com.jallanex.securitymt2.sim;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jallanex.securitymt2.listener.CardHelper;
import com.jallanex.securitymt2.log.CardLog;
import com.jallanex.securitymt2.util.ApduUtil;

/**
 * 通信录方式：命令以 SIM 通信录（content://icc/adn）记录写入，标签为命令的十六进制；
 * 卡内应用以命令为标签的记录作答，号码中是应答帧。
 */
public class IccHelper implements CardHelper {

  private Context context = null;

  private ChannelManager manager = null;

  private String response = null;

  private int slot = 0;

  public IccHelper(ChannelManager manager, Context context) {
    this.manager = manager;
    this.context = context;
  }

  private Uri adnUri() {
    return slot == 0 ? Uri.parse("content://icc/adn") : Uri.parse("content://icc/adn/subId/" + slot);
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
      ContentValues values = new ContentValues();
      values.put("tag", ApduUtil.toHex(cmd));
      values.put("number", "000101080101000200");
      if (context.getContentResolver().insert(adnUri(), values) == null) {
        return false;
      }
      Cursor cursor = context.getContentResolver().query(adnUri(), new String[]{"number"}, "tag=?",
          new String[]{cmd}, null);
      if (cursor == null) {
        return false;
      }
      try {
        response = cursor.moveToFirst() ? cursor.getString(0) : null;
      } finally {
        cursor.close();
      }
      if (response == null) {
        return false;
      }
      manager.setMode("通信录");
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
    return slot == 0 ? -1 : slot;
  }

  @Override
  public int getSlotIndex() {
    return slot;
  }

  @Override
  public boolean isSupported() {
    ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(adnUri());
    if (client == null) {
      return false;
    }
    client.close();
    return true;
  }

  @Override
  public CardHelper initSimHelper() {
    manager.setMode("通信录");
    return this;
  }
}
