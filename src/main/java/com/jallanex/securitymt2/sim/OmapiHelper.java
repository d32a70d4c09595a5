package com.jallanex.securitymt2.sim;

import android.content.Context;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

import java.io.IOException;

/**
 * Open Mobile API 的基本通道方式，用于不开放逻辑通道的设备；使用自己的 SEService 连接。
 */
public class OmapiHelper extends SeServiceHelper {

  public OmapiHelper(ChannelManager manager, Context context) {
    super(manager, context);
  }

  @Override
  protected void connected(SEService seService) {}

  @Override
  protected Channel openChannel(Session session, byte[] aid) throws IOException {
    return session.openBasicChannel(aid);
  }

  @Override
  protected String modeName() {
    return "OMAPI";
  }
}
