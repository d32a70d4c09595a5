/*
 * Sends hex APDU strings over a ChannelManager and unwraps the framed replies. The constructor
 * binds the driver to slot 0 and tries to connect. openDevice may reconnect, then probes the link
 * with "1002" and sets opened only if the reply starts with "1002". transmitApdu works only after
 * that: it writes the command, strips the frame in readResponse, and follows a 61xx status with
 * one more read whose data it splices in. closeDevice clears opened and closes the driver.
 */
package com.jallanex.securitymt2.reader;

import android.content.Context;

import com.jallanex.securitymt2.listener.CardHelper;
import com.jallanex.securitymt2.log.CardLog;
import com.jallanex.securitymt2.sim.ChannelManager;
import com.jallanex.securitymt2.util.ApduUtil;

public class UCardReader {
    /**
     * Gates both transmitApdu and closeDevice; only openDevice sets it true and only closeDevice
     * sets it false.
     */
    private boolean opened = false;
    private boolean autoConnect = true;

    private ChannelManager driver;

    private int slot = -1;

    /**
     * Any exception during setup is swallowed, so construction always completes.
     */
    public UCardReader(Context context) {
        this.slot = 0;
        try {
            this.context = context;
            this.driver = new ChannelManager(context);
            this.driver.setSlot(slot);
            if (this.autoConnect) {
                driver.connect();
            }
        } catch (Exception e) {

        }

    }

   /**
    * When the current mode matches the check, clears the driver's helper before reconnecting.
    */
   private void resetChannel(){
        String lastChannelType = driver.getMode();
        if (lastChannelType=="" || lastChannelType=="" || lastChannelType==""){
            driver.setHelper((CardHelper) null);
            driver.connect();
        }
    }

    Context context = null;

    /**
     * Returns false if the write fails or the read throws; otherwise the reply must echo the
     * "1002" probe.
     */
    private boolean isChannelReady() {
        String response = null;
        boolean send = this.driver.writeCommand("1002");
        if(!send) {
            return false;
        } else {
            try {
                response = this.readResponse();
            } catch (Exception ex) {
                return false;
            }
            return response.startsWith("1002");
        }
    }

    /**
     * Lowercases the reply and requires the marker "fefef8". It skips 10 hex characters from the
     * marker (6 of marker plus 4 more), then reads a one-byte length. For example, a remainder of
     * "03aabbcc00" has length 3, and the first branch keeps substring(2, 8) = "aabbcc". The other
     * branches drop only the length byte. A length of 0 leaves the length byte in place.
     */
    private String readResponse() throws Exception {
        String result = this.driver.readCommand();
        if(result == null) {
            throw new Exception("");
        } else {
            result = result.toLowerCase();
            if(!result.contains("fefef8")) {
                throw new Exception("micronet card channel error." + result);
            } else {
                if(result.indexOf("fefef8") >= 0) {
                    result = result.substring(result.indexOf("fefef8") + 10);
                    int length = ApduUtil.hexToInt(result.substring(0, 2),0);
                    if(length != 0) {
                        CardLog.debug("ChannelType =" + driver.getMode());
                        String channelType = driver.getMode();
                        if("".equalsIgnoreCase(channelType)||"".equalsIgnoreCase(channelType)||result.endsWith("ffffff")||result.endsWith("")||result.endsWith("")){
                            result = result.substring(2, length * 2 + 2);
                        }else if ("".equalsIgnoreCase(channelType)||"".equalsIgnoreCase(channelType)){
                            result = result.substring(2);
                        }
                        else if ("".equalsIgnoreCase(channelType)){
                            result = result.substring(2);
                        }
                        else {result = result.substring(2);}

                    }
                }

                CardLog.debug("" + result);
                return result;
            }
        }
    }
    public String getChannelType(){
        return this.driver.getMode();
    }
    /**
     * Returns null when not opened, when a write fails or when any exception is thrown. A reply
     * not ending in 9000 comes back as its four-character status word only.
     */
    public String transmitApdu(String apdu) {
        CardLog.debug("" + apdu);
        if (!this.opened) {
            return null;
        }
        boolean send = this.driver.writeCommand(apdu);
        if(!send) {
            return null;
        } else {
            try {
                String  response = readResponse();
                CardLog.debug(response);
                // 61xx：卡内还有剩余数据，再取一次并拼接
                if ("61".equals( response.substring(response.length() - 4,response.length() - 2)) ){
                    String leng = response.substring(response.length() - 2,response.length());
                    CardLog.debug(""+leng);
                    leng = "" + leng.toUpperCase();
                    CardLog.debug(""+leng);
                    boolean sendR = this.driver.writeCommand(leng);
                    if(!sendR) {
                        return null;
                    }else {
                        String datas= readResponse();
                        CardLog.debug("data2====  "+datas);
                        String data="";
                        data = response.substring(0,response.length()-4) + datas.substring(4);
                        CardLog.debug("data====  " + data);
                        return data;
                    }
                }else {

                    if(response.endsWith("9000")) {
                        return response;
                    } else {
                        String sw = response.substring(response.length() - 4, response.length());
                        return sw;
                    }
                }


            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Does nothing if never opened. Close errors are logged, not thrown.
     */
    public void closeDevice() {
        CardLog.info("uCardCloseDev  ");
        try {
            if (!this.opened) {
                CardLog.info("not need uCardCloseDev , so return !");
                return;
            }
            this.opened = false;
            if (this.driver != null) {
                this.driver.close();
            }
        } catch (Exception ex) {
            CardLog.info("close dev error : " + ex);
        }
    }

    /**
     * The connecting flag is set for the whole attempt and cleared on both outcomes. A failed
     * probe leaves opened unchanged.
     */
    public boolean openDevice() {
        this.driver.setConnecting(true);
        CardLog.debug("====UCard_OpenDev begin== ");
        resetChannel();

        CardLog.debug("====connect() begin== slot："+String.valueOf(this.slot));
        if (!isChannelReady()) {
            CardLog.debug("====connect() 失败== slot："+String.valueOf(this.slot));
            this.driver.setConnecting(false);
            return false;
        }
        else {CardLog.debug("====connect() 成功== slot："+String.valueOf(this.slot));}
        this.opened = true;
        this.driver.setConnecting(false);
        return true;
    }

}
