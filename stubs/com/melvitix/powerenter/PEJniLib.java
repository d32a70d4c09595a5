// Stands in for the secure keyboard's native library (PEJniLib and its .so), doing the cipher work in Java with javax.crypto.
package com.melvitix.powerenter;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The typed text lives here, never in the field: each instance made with the same name shares one
 * state. Character keys have codes from 200 up; code minus 100 is the character's code in the
 * table below (101-194, the same numbering PEEncryptUtil.tempConvertPass writes).
 */
public class PEJniLib {

    private static final String CHARS_101 = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890`~!@#$%^&*()-_=+{}[]\\|:;'\"";
    private static final String CHARS_189 = ",.<>/?";

    private static final Map<String, State> STATES = new HashMap<>();

    private static class State {
        StringBuilder text = new StringBuilder();
        int maxLength = 12;
        int minLength = 6;
        String regex;
        int encryptType;
        boolean random;
        int randomType;
        String dictionary;
        String publicKey;
        boolean keyboardShowing;
    }

    private final String name;

    public PEJniLib(String name) {
        this.name = name;
        synchronized (STATES) {
            if (!STATES.containsKey(name)) {
                STATES.put(name, new State());
            }
        }
    }

    private State state() {
        synchronized (STATES) {
            State s = STATES.get(name);
            if (s == null) {
                s = new State();
                STATES.put(name, s);
            }
            return s;
        }
    }

    static char charOf(int code) {
        if (code >= 101 && code < 101 + CHARS_101.length()) {
            return CHARS_101.charAt(code - 101);
        }
        if (code >= 189 && code < 189 + CHARS_189.length()) {
            return CHARS_189.charAt(code - 189);
        }
        return 0;
    }

    public void setMaxLength(int maxLength) {
        state().maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        state().minLength = minLength;
    }

    public void setRegexCode(String regex) {
        state().regex = regex;
    }

    public void setEncryptType(int encryptType) {
        state().encryptType = encryptType;
    }

    public void setKeyboardSequence(boolean random, int randomType) {
        state().random = random;
        state().randomType = randomType;
    }

    /**
     * The order the character keys of a page take: shuffled when the sequence is random (type 0 all
     * character keys, any other type the digit keys only), else as given.
     */
    public int[] getKeyboardSequence(int[] codes) {
        int[] order = codes.clone();
        if (!state().random) {
            return order;
        }
        List<Integer> positions = new ArrayList<>();
        List<Integer> moved = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            char c = charOf(codes[i] - 100);
            if (c != 0 && (state().randomType == 0 || Character.isDigit(c))) {
                positions.add(i);
                moved.add(codes[i]);
            }
        }
        Collections.shuffle(moved);
        for (int i = 0; i < positions.size(); i++) {
            order[positions.get(i)] = moved.get(i);
        }
        return order;
    }

    public void setKeyboardState(boolean showing) {
        state().keyboardShowing = showing;
    }

    /** Adds the key's character: the new length, -1 when full, 0 for a key with no character. */
    public int keyboardInput(int keyCode) {
        State s = state();
        char c = charOf(keyCode - 100);
        if (c == 0) {
            return 0;
        }
        if (s.text.length() >= s.maxLength) {
            return -1;
        }
        s.text.append(c);
        return s.text.length();
    }

    /** Removes the last character: the remaining length, or -1 when there was nothing to remove. */
    public int keyboardDelete() {
        State s = state();
        if (s.text.length() == 0) {
            return -1;
        }
        s.text.deleteCharAt(s.text.length() - 1);
        return s.text.length();
    }

    public int clearText() {
        state().text.setLength(0);
        return 0;
    }

    public int getCipherLength() {
        return state().text.length();
    }

    public String getMd5() {
        return toHex(digest("MD5", state().text.toString().getBytes(StandardCharsets.UTF_8)));
    }

    public void setPublicKey(String publicKey) {
        state().publicKey = publicKey;
    }

    public void setDataDictionary(String dictionary) {
        state().dictionary = dictionary;
    }

    /** Bit flags of the kinds of characters typed: 1 digit, 2 lower case, 4 upper case, 8 symbol. */
    public int getContentType() {
        int type = 0;
        for (char c : state().text.toString().toCharArray()) {
            if (Character.isDigit(c)) {
                type |= 1;
            } else if (Character.isLowerCase(c)) {
                type |= 2;
            } else if (Character.isUpperCase(c)) {
                type |= 4;
            } else {
                type |= 8;
            }
        }
        return type;
    }

    /** Strength: "0" empty, "1" weak (shorter than the minimum or one kind), "2" two kinds, "3" more. */
    public String getContentDegree() {
        State s = state();
        if (s.text.length() == 0) {
            return "0";
        }
        int kinds = Integer.bitCount(getContentType());
        if (s.text.length() < s.minLength || kinds <= 1) {
            return "1";
        }
        return kinds == 2 ? "2" : "3";
    }

    /**
     * 0 when valid; -1 shorter than the minimum, -2 longer than the maximum, -3 not matching the
     * accepted form, -4 a word of the data dictionary (comma separated).
     */
    public int validityVerify() {
        State s = state();
        String text = s.text.toString();
        if (text.length() < s.minLength) {
            return -1;
        }
        if (text.length() > s.maxLength) {
            return -2;
        }
        if (s.regex != null && s.regex.length() > 0 && !Pattern.matches(javaRegex(s.regex), text)) {
            return -3;
        }
        if (s.dictionary != null && Arrays.asList(s.dictionary.split(",")).contains(text)) {
            return -4;
        }
        return 0;
    }

    /** POSIX classes such as [:print:] written as Java's \p{Print}. */
    private static String javaRegex(String regex) {
        String[][] classes = {{"print", "Print"}, {"alpha", "Alpha"}, {"digit", "Digit"}, {"alnum", "Alnum"},
                {"punct", "Punct"}, {"upper", "Upper"}, {"lower", "Lower"}, {"graph", "Graph"}, {"space", "Space"}};
        for (String[] c : classes) {
            regex = regex.replace("[[:" + c[0] + ":]]", "\\p{" + c[1] + "}").replace("[:" + c[0] + ":]", "\\p{" + c[1] + "}");
        }
        return regex;
    }

    /**
     * The typed text followed by random, encrypted with the public key set (RSA, PKCS#1); without
     * a public key the text is encrypted under random as in getNativeTextOfStandardEncrypt.
     */
    public String getValue(String random) {
        State s = state();
        String text = s.text.toString();
        if (s.publicKey == null || s.publicKey.length() == 0) {
            return standard(text, random);
        }
        return outer(text + (random == null ? "" : random), s.publicKey, s.encryptType);
    }

    /** 0, or -3 while the keyboard is showing; the named state is dropped. */
    public int onDestroy() {
        synchronized (STATES) {
            if (state().keyboardShowing) {
                return -3;
            }
            STATES.remove(name);
            return 0;
        }
    }

    /**
     * text holds the codes PEEncryptUtil.tempConvertPass writes (three digits per listed
     * character); it is decoded, then AES encrypted under the key code, as upper-case hex.
     */
    public static String getNativeTextOfStandardEncrypt(String text, String keyCode) {
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = 0;
            if (i + 3 <= text.length() && text.substring(i, i + 3).matches("\\d{3}")) {
                c = charOf(Integer.parseInt(text.substring(i, i + 3)));
            }
            if (c != 0) {
                plain.append(c);
                i += 2;
            } else {
                plain.append(text.charAt(i));
            }
        }
        return standard(plain.toString(), keyCode);
    }

    /**
     * Two layers: the plain text AES encrypted under serial (hex), then that encrypted with keyCode:
     * RSA when keyCode is a public key (X.509, Base64), else AES. keyType 18
     * (ENCRYPT_STANDARD_PKCS1_WITH_BASE64) gives Base64, any other hex.
     */
    public static String getNativeTextOfDoubleEncrypt(String plain, String serial, String keyCode, int keyType) {
        return outer(standard(plain, serial), keyCode, keyType);
    }

    private static String standard(String plain, String keyCode) {
        return toHex(aes(plain, keyCode));
    }

    private static byte[] aes(String plain, String keyCode) {
        try {
            byte[] key = Arrays.copyOf(digest("SHA-256", (keyCode == null ? "" : keyCode).getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String outer(String plain, String keyCode, int keyType) {
        byte[] out;
        PublicKey publicKey = publicKey(keyCode);
        try {
            if (publicKey != null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            } else {
                out = aes(plain, keyCode);
            }
        } catch (Exception e) {
            return "";
        }
        return keyType == 18 ? Base64.encodeToString(out, Base64.NO_WRAP) : toHex(out);
    }

    private static PublicKey publicKey(String keyCode) {
        try {
            byte[] der = Base64.decode(keyCode, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
