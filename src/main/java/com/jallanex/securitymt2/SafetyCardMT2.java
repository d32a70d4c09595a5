/*
 * Wraps a card reader that exchanges hex-string APDUs with a security card and turns the card's
 * replies into results. openChannel opens the device through UCardReader, sets state to
 * STATE_OPEN, reports the outcome through the callback, and then sends two file selects and a PIN
 * verify. Each card operation builds an APDU with ApduBuilder and sends it through transmit, which
 * refuses to send unless isReady holds. The reply then goes through extractData, which yields a
 * string, or through parseStatus or parseVerifyResponse, which yield a code and data pair. Every
 * method except getChannelId, getVersion and setDebug locks on the class object, so all instances
 * share one monitor.
 */
package com.jallanex.securitymt2;

import android.content.Context;
import android.text.TextUtils;

import com.jallanex.securitymt2.reader.UCardReader;
import com.jallanex.securitymt2.util.ApduBuilder;
import com.jallanex.securitymt2.util.Logger;

public class SafetyCardMT2 {

    /**
     * Holds -1 after openChannel starts or after closeChannel, and STATE_OPEN once the device
     * opens; before any openChannel it is 0. isReady accepts only STATE_OPEN.
     */
    private volatile int state;

    private volatile UCardReader reader = null;

    /**
     * Set on every openChannel call and told the open result at most once per call.
     */
    private SupportCallBack callback;

    /**
     * Bit-style state values: PENDING 1, OPEN 2, AUTHED 3 (1 + 2) and ERROR 4; of these, only
     * STATE_OPEN is ever stored in state here.
     */
    public final static int STATE_PENDING = 0x01;
    public final static int STATE_OPEN = STATE_PENDING << 1;
    public final static int STATE_AUTHED = STATE_PENDING + 2;
    public final static int STATE_ERROR = STATE_PENDING << 2;

    public final static int FLAG_FALSE = 0;
    public final static int FLAG_TRUE = FLAG_FALSE + 1;

    public final static int PIN_NOT_VERIFIED = FLAG_FALSE;
    public final static int PIN_VERIFIED = FLAG_TRUE;

    public final static byte MODE_OFF = 0;
    public final static byte MODE_ON = MODE_OFF + 1;

    /**
     * Result codes are decimal strings ("0", "-1", "-3" …), placed in element 0 of a result array
     * or, for CODE_NOT_OPENED, returned directly by transmit.
     */
    public final static String CODE_SUCCESS = "" + 0;

    public final static String CODE_ERROR = "" + -1;


    public final static String CODE_INVALID_PARAM = "" + -3;


    public final static String CODE_NOT_READY = "" + -10;


    public final static String CODE_UNSUPPORTED = "" + -12;


    public final static String CODE_CHANNEL_CLOSED = "" + -15;


    public final static String CODE_AUTH_FAILED = "" + -18;


    public final static String CODE_LENGTH_ERROR = "" + -21;


    public final static String CODE_CHANNEL_ERROR = "" + -31;


    public final static String CODE_NOT_OPENED = "" + -32;


    public final static String CODE_BUSY = "" + -33;

    public static boolean IS_DEBUG;

    /**
     * Runs under the class lock because it also resets the static flags below, which every
     * instance shares.
     */
    public SafetyCardMT2(Context context) {

        synchronized (SafetyCardMT2.class) {
            reader = new UCardReader(context);
            flagPubKeyValid = true;
            flagPriKeyValid = true;
            flagPinValid = true;
            flagDigestValid = true;
            flagSignValid = true;
            flagEncryptValid = true;
        }
    }

    /**
     * Returns {code, data}. An empty reply gives INVALID_PARAM with null data. A reply ending in
     * 9000 gives CODE_SUCCESS, and the data is the text between a four-character prefix and the
     * status word. For example, "ABCD11229000" yields substring(4, 8) = "1122", so a success reply
     * needs at least eight characters.
     */
    private String[] parseStatus(String response) {
        String[] results = new String[2];
        if (TextUtils.isEmpty(response)) {
            results[0] = CODE_INVALID_PARAM;
            return results;
        }
        if (!response.endsWith("9000")) {
            // The status word is the last four hex characters of the reply.
            String sw = response.substring(response.length() - 4, response.length());
            String code = "";
            if (sw != null) {
                // Status words 6983, 6986, 6985 and 6982 leave code at its initial empty value, so
                // the caller sees neither success nor INVALID_PARAM. 6700 becomes "-5", and any
                // other word becomes INVALID_PARAM.
                if (sw.equals("9000")) {

                } else if (sw.equals("6983")) {

                } else if (sw.equals("")) {

                } else if (sw.equals("6986") || sw.equals("")) {

                } else if (sw != null && sw.equals("")) {

                } else if (sw != null && sw.equals("6985")) {

                } else if (sw.equals("6982")) {

                } else if (sw.equals("6700")) {
                    code = "-5";
                } else {
                    code = CODE_INVALID_PARAM;
                }
            }
            results[0] = code;
        } else {
            results[0] = CODE_SUCCESS;
            results[1] = response.substring(4, response.length() - 4);
        }
        return results;
    }

    /**
     * Only sends when the channel is open; otherwise returns {CODE_NOT_OPENED, null} without
     * touching the reader.
     */
    private String[] selectFile(String mfName, String ddfName) {

        synchronized (SafetyCardMT2.class) {
            Logger.log("selectFile : " + state);
            String apdu = ApduBuilder.selectFileApdu(mfName, ddfName);
            if (isReady()) {
                String response = transmit(apdu);
                return parseStatus(response);
            } else {
                return errorResult();
            }
        }
    }


    /**
     * Like parseStatus, but any reply that is not matched above and does not end in 9000 collapses
     * to INVALID_PARAM instead of being mapped by status word.
     */
    private String[] parseVerifyResponse(String response) {
        String[] results = new String[2];
        if (TextUtils.isEmpty(response)) {
            results[0] = CODE_INVALID_PARAM;
            return results;
        } else if (response.substring(response.length() - 4, response.length() - 1).equalsIgnoreCase("")) {
            // In this branch the raw four-character status word, not a numeric code, is passed
            // back in element 0.
            results[0] = response.substring(response.length() - 4, response.length());
        } else if (response.endsWith("9000")) {
            results[0] = CODE_SUCCESS;
            results[1] = response.substring(4, response.length() - 4);
        } else {
            results[0] = CODE_INVALID_PARAM;
        }
        return results;
    }

    private String[] verifyPin(String pin) {

        synchronized (SafetyCardMT2.class) {
            Logger.log("verifyPIN : " + state);
            String apdu = ApduBuilder.verifyPinApdu(pin);
            if (isReady()) {
                String response = transmit(apdu);
                return parseVerifyResponse(response);

            } else {
                return errorResult();
            }
        }
    }

    /**
     * Both checks are needed: state alone is not enough, because openChannel and closeChannel
     * reuse the same reader but change state.
     */
    private boolean isReady() {
        return STATE_OPEN == state && reader != null;
    }

    /**
     * Returns null for an empty reply or one not ending in 9000. A reply starting with "8040"
     * gives CODE_SUCCESS ("0"). Otherwise it strips the four-character prefix and the status word,
     * so "12AB34569000" gives "3456". Callers that return boolean count any non-empty result as
     * success, including "0".
     */
    private String extractData(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        } else if (!response.endsWith("9000")) {
            return null;
        } else if ("".equalsIgnoreCase(response.substring(0, 4))) {
            // Takes exactly 128 hex characters (64 bytes) starting at offset 8, so this branch
            // needs a reply of at least 136 characters.
            return response.substring(8, 136);
        } else if ("".equalsIgnoreCase(response) || "8040".equalsIgnoreCase(response.substring(0, 4))) {
            return CODE_SUCCESS;
        } else {
            return response.substring(4, response.length() - 4);
        }
    }

    /**
     * The nested lock is reentrant, so callers that already hold the class monitor can call this.
     * When not open, it returns CODE_NOT_OPENED ("-32"), which extractData turns into null because
     * it lacks a 9000 ending.
     */
    private String transmit(String data) {
        synchronized (SafetyCardMT2.class) {
            Logger.log("" + data);
            if (isReady()) {
                return reader.transmitApdu(data.toUpperCase());
            } else {
                return CODE_NOT_OPENED;
            }
        }
    }

    private String[] errorResult() {
        String[] result = new String[2];
        result[0] = CODE_NOT_OPENED;
        return result;
    }

    /**
     * Key id "0203" is also the id read by getAuthPubKey. The result is true only when extractData
     * gives a non-empty string, which needs a reply ending in 9000.
     */
    public boolean verifyAuthPubKey(String signature, String pubKey) {
        synchronized (SafetyCardMT2.class) {
            Logger.log("authPubKeyVerify:");
            String apdu = ApduBuilder.verifyApdu("0203", pubKey, signature);
            String response = transmit(apdu);
            return !TextUtils.isEmpty(extractData(response));
        }
    }

    /**
     * Uses key id "0201", the same id used by encryptWithSelfPubKey, getSelfPubKey2 and as the
     * first id in genSelfKeyPair.
     */
    public boolean verifySelfPubKey(String signature, String pubKey) {
        synchronized (SafetyCardMT2.class) {
            Logger.log("selfPubKeyVerify:");
            String apdu = ApduBuilder.verifyApdu("0201", pubKey, signature);
            String response = transmit(apdu);
            return !TextUtils.isEmpty(extractData(response));
        }
    }

    /**
     * Success needs both a successful openDevice and a non-null callback. With a null callback the
     * device is closed again and nothing is reported. The callback runs while the class lock is
     * held, so a call from another thread blocks until openChannel returns.
     */
    public void openChannel(SupportCallBack callback) {
        synchronized (SafetyCardMT2.class) {
            this.callback = callback;
            // Clears readiness first, so nothing is sent while the device is being opened.
            state = -1;
            Logger.log("********openChannel********");
            if (reader != null) {
                Logger.log("openChannel MT2Card : open dev");
                if (reader.openDevice() && this.callback != null) {
                    // Must be set before the select and verify calls below, because they go
                    // through isReady; their results are discarded.
                    state = STATE_OPEN;
                    this.callback.onOpenResult(true);
                    selectFile("00", "");
                    selectFile("00", "");
                    verifyPin("");
                    return;
                }
                // On failure the device is closed; closeDevice returns at once if it never opened.
                reader.closeDevice();
            }
            if (this.callback != null) {
                this.callback.onOpenResult(false);
            }
        }
    }

    /**
     * Key id "0204"; returns the signed data or null if the reply did not end in 9000.
     */
    public String authPriKeySign(String challenge) {
        synchronized (SafetyCardMT2.class) {
            Logger.log("authPriKeySign:");
            String apdu = ApduBuilder.signApdu("0204", challenge);
            String response = transmit(apdu);
            return extractData(response);
        }
    }

    public String encryptWithSelfPubKey(String data) {
        synchronized (SafetyCardMT2.class) {
            Logger.log("selfPubKeyEncrypt():");
            String apdu = ApduBuilder.encryptApdu("0201", data);
            String response = transmit(apdu);
            return extractData(response);
        }
    }

    /**
     * Decrypt and sign both use key id "0202", the second id passed to genSelfKeyPair.
     */
    public String decryptWithSelfPriKey(String data) {
        synchronized (SafetyCardMT2.class) {
            Logger.log("selfPriKeyDecrypt():");
            String apdu = ApduBuilder.decryptApdu("0202", data);
            String response = transmit(apdu);
            return extractData(response);
        }
    }

    public String signWithSelfPriKey(String data) {
        synchronized (SafetyCardMT2.class) {
            Logger.log("selfPriKeySign():");
            String apdu = ApduBuilder.signApdu("0202", data);
            String response = transmit(apdu);
            return extractData(response);
        }
    }

    /**
     * Not synchronized. Reports "0000" whenever the channel is not open, otherwise the driver's
     * current mode.
     */
    public String getChannelId() {
        String channel = "0000";
        if (isReady()) {
            channel = reader.getChannelType();
        }
        return channel;
    }

    /**
     * state drops to -1 even when there is no reader, so every later operation returns
     * CODE_NOT_OPENED until the next openChannel.
     */
    public void closeChannel() {
        synchronized (SafetyCardMT2.class) {
            if (reader != null) {
                reader.closeDevice();
            }
            state = -1;
        }
    }

    public String getDeviceSN() {
        synchronized (SafetyCardMT2.class) {
            Logger.log("getDeviceSN:");
            String apdu = ApduBuilder.deviceSnApdu("", "");
            String response = transmit(apdu);
            return extractData(response);
        }
    }

    public String getAuthPubKey() {
        synchronized (SafetyCardMT2.class) {
            Logger.log("getAuthPubKey:");
            String apdu = ApduBuilder.readPubKeyApdu("0203");
            String response = transmit(apdu);
            return extractData(response);
        }
    }

    public boolean genSelfKeyPair() {
        synchronized (SafetyCardMT2.class) {
            Logger.log("genSelfKeyPair:");
            // Generates into key ids "0201" and "0202", the pair used by the self encrypt,
            // decrypt, sign and verify methods.
            String apdu = ApduBuilder.genKeyPairApdu("0201", "0202", "00");
            String response = transmit(apdu);
            return !TextUtils.isEmpty(extractData(response));
        }
    }

    public String getSelfPubKey2() {
        synchronized (SafetyCardMT2.class) {
            Logger.log("getSelfPubKey():");
            String apdu = ApduBuilder.readPubKeyApdu("0201");
            String response = transmit(apdu);
            return extractData(response);
        }
    }

    /**
     * Returns the parseStatus pair. The APDU is built before the readiness check, but it is only
     * sent when the channel is open.
     */
    public String[] calculateDigest(String content, String inputType, String outputType) {

        synchronized (SafetyCardMT2.class) {
            Logger.log("digestCal : " + state);
            String apdu = ApduBuilder.digestApdu(content, inputType, outputType);
            if (isReady()) {
                String response = transmit(apdu);
                return parseStatus(response);

            } else {
                return errorResult();
            }
        }
    }

    public String getVersion() {
        return "";
    }

    /**
     * Sets the static Logger.debug, so it affects logging for every instance; IS_DEBUG is left
     * untouched.
     */
    public void setDebug(boolean isDebug) {
        Logger.debug = isDebug;
    }

    /**
     * 该类实现的操作完成后的回调结果
     */
    public interface SupportCallBack {

        /**
         * @param isSuccess 通道是否打开成功
         */
        void onOpenResult(boolean isSuccess);

    }

    /**
     * Static, so each new SafetyCardMT2 resets them to true for all instances.
     */
    public static boolean flagPubKeyValid = true;
    public static boolean flagPriKeyValid = true;
    public static boolean flagPinValid = true;
    public static boolean flagDigestValid = true;
    public static boolean flagSignValid = true;
    public static boolean flagEncryptValid = true;
}
