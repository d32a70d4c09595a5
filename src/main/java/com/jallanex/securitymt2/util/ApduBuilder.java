package com.jallanex.securitymt2.util;

/**
 * 安全应用指令（十六进制）。数据不超过 255 字节，Lc 为一个字节。
 * 80 指令：40 验签、42 签名、44 公钥加密、46 私钥解密、48 生成密钥对、B0 读公钥、CA 设备序列号、50 摘要；
 * P1P2 为密钥号。
 */
public class ApduBuilder {

    private static String withData(String header, String data) {
        return header + ApduUtil.toHexLength(data.length() / 2) + data;
    }

    public static String selectFileApdu(String mf, String ddf) {
        return withData("00A40000", mf + ddf);
    }

    public static String verifyPinApdu(String pin) {
        return withData("00200000", pin);
    }

    /** Data: the public key's length (two bytes), the public key, then the signature over it. */
    public static String verifyApdu(String keyId, String pubKey, String signature) {
        String length = String.format("%04X", pubKey.length() / 2);
        return withData("8040" + keyId, length + pubKey + signature);
    }

    public static String signApdu(String keyId, String data) {
        return withData("8042" + keyId, data);
    }

    public static String encryptApdu(String keyId, String data) {
        return withData("8044" + keyId, data);
    }

    public static String decryptApdu(String keyId, String data) {
        return withData("8046" + keyId, data);
    }

    public static String deviceSnApdu(String type, String index) {
        return withData("80CA0000", type + index);
    }

    public static String readPubKeyApdu(String keyId) {
        return "80B0" + keyId + "00";
    }

    public static String genKeyPairApdu(String pubId, String priId, String p) {
        return withData("8048" + p + "00", pubId + priId);
    }

    /** inputType "01": content is text and is sent as its hex; else content is hex. outputType 01 SHA-1, else SHA-256. */
    public static String digestApdu(String content, String inputType, String outputType) {
        String data = "01".equals(inputType) ? ApduUtil.toHex(content) : content;
        return withData("8050" + inputType + outputType, data);
    }
}
