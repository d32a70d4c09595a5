/*
 * Holds the settings for one password keyboard: integer codes for the encryption scheme, keyboard
 * layout and popup mode, plus public mutable fields with default values.
 * PEEditTextFloat.initialise reads the name, length limits, accept pattern, encryption type,
 * shuffle flags and text colour from one instance. It copies them into its native library and
 * hands the whole object to its dialog helper. Fields changed after that call are not copied
 * again. The two static fields at the end belong to the class, so every keyboard in the process
 * shares them, and anti_shake_period starts at 0 until assigned.
 */
package com.melvitix.powerenter;

import android.view.View;

import androidx.annotation.ColorInt;

/**
 * 密码键盘属性类，键盘所有的设置都在这里。
 */
public class PEKeyboardAttribute {
    // 加密的类型
    // 标准加密
    public static final int ENCRYPT_STANDARD = 0;
    // YT2D+CGI加密
    public static final int ENCRYPT_TWICE_CRYPTO = 1;
    // KEYOU标准类型
    public static final int ENCRYPT_KEYOU = 2;
    // PKCS11标准类型
    public static final int ENCRYPT_PKCS11 = 3;
    //RASPKCS1
    public static final int ENCRYPT_KEYOU_PKCS1 = 4;
    // 登录密码的加密
    public static final int ENCRYPT_GDHX_LOGIN_ENCRYPT = 16;
    // 交易密码的加密
    public static final int ENCRYPT_GDHX_TRADE_ENCRYPT = 17;
    // RSA+base64
    public static final int ENCRYPT_STANDARD_PKCS1_WITH_BASE64 = 18;
    // 当前为交易密码的加密方式，SM2 2进制数据格式
    public static final int ENCRYPT_STANDARD_SM2_NO_PADDING_X98_PIN = 19;
    // 当前为交易卡号的加密方式，补FF,SM2 2进制数据格式
    public static final int ENCRYPT_STANDARD_PKCS1_NOLENGTH_X98 = 20;
    // 标准加密
    public static final int ENCRYPT_STANDARD_CCB = 21;
    // SM2+PKCS1的加密
    public static final int ENCRYPT_STANDARD_PKCS1_WITH_HEX_PADDING = 23;
    // SM2无填充加密
    public static final int ENCRYPT_GRCB_SM2_NO_PADDING = 22;
    // KEYOU标准类型
    public static final int ENCRYPT_KEYOU_PKCS1_SMALL_EXP = 14;
    // 多密钥类型标准类型
    public static final int ENCRYPT_KEYOU_ZERO_PADDING_SMALL_EXP = 13;
    // KEYOU标准类型
    public static final int ENCRYPT_KEYOU_OTHER_PKCS1 = 5;
    //  KEYOU标准类型
    public static final int ENCRYPT_SM2_KEOU_OTHER = 6;
    // RSA_PKCS1_PADDING标准类型
    public static final int ENCRYPT_STANDARD_PKCS1 = 7;
    // RSA_X98标准类型
    public static final int ENCRYPT_STANDARD_PKCS1_X98 = 8;
    // RSA_X98标准类型
    public static final int ENCRYPT_STANDARD_PKCS1_X98_ACCNO = 9;
    // SM2标准类型
    public static final int ENCRYPT_SM2_NO_PADDING = 10;
    //  KEYOU标准类型
    public static final int ENCRYPT_SM2_KEOU_PKCS1 = 11;
    // SM2类型,无填充
    public static final int ENCRYPT_SM2_NCBANK = 12;
    // SM2填充类型
    public static final int ENCRYPT_SM2_PIN_PADDING = 31;

    // SM2标准类型
    public static final int ENCRYPT_SM2_STANDARD = 32;

    // SM2标准填充类型(前后两次)
    public static final int ENCRYPT_SM2_STANDARD_TWICE_WITH_LENGTH = 33;
    // SM2登录类型
    public static final int ENCRYPT_SM2_CHAYANG_LOGIN = 34;
    // SM2交易类型
    public static final int ENCRYPT_SM2_CHAOYANG_TRADE = 35;
    //RAS进制数据32 ，SM2，补0
    public static final int ENCRYPT_STANDARD_SM2_NO_PADDING_X98_ACCNO_32 = 24;
    //多密钥标准加密类型-PKCS1
    public static final int ENCRYPT_STANDARD_PKCS1_WITH_PADDING = 15;
    //多密钥标准加密类型
    public static final int ENCRYPT_SM2_KEYOU_PIN_PADDING_16 =  27;
    /**
     * The encryption codes are declared out of numeric order, and together they use every value
     * from 0 through 35 exactly once, so a new scheme needs a value outside that range to stay
     * unique.
     */
    public static final int ENCRYPT_SM2_KEYOU_PIN_PADDING =  25;
    /**
     * This code is passed unchanged to the native setEncryptType call, like every other ENCRYPT_
     * value, when it is placed in encryptType.
     */
    public static final int ENCRYPT_SM2_STANDARD_KEYOU_PIN_PADDING_C1C3C2 = 26;
    public static final int ENCRYPT_SM2_STANDARD_NO_PADDING_C1C3C2 = 28; // 国密 SM2 标准加密
    //3DES加密后十六进制输出，SM2，C1'||C2'||C3'
    public static final int ENCRYPT_SM2_STANDARD_3DES_EX =  29;
    /**
     * Code 30 is the highest value paired with a plain text-style suffix, and it sits between the
     * 3DES variant and the SM2 padding codes that start at 31.
     */
    public static final int ENCRYPT_STANDARD_SM2_TEXT = 30;
    /**
     * This name is passed to the PEJniLib constructor during initialise and appears in the destroy
     * log, and every instance starts with this same default unless the caller changes it.
     */
    public String name = "CSII-password";

    // 密码键盘的键盘类型
    // 字母
    public static final int KEYBOARD_TYPE_LETTER = 0;
    // 纯数,0-9
    public static final int KEYBOARD_TYPE_PURE_NUMBER = 1;
    // 数字,0-9以及“.”
    public static final int KEYBOARD_TYPE_NUMBER = 2;
    // 符号
    public static final int KEYBOARD_TYPE_SYMBOL = 3;

    // 字体颜色
    public @ColorInt int textColor = 0xff000000;

    // Dialog弹窗时的内容View布局
    public View dialogContentView;

    // 输入框的掩码
    public char maskchar = '*';

    // 每个密码键盘对应的文本框的接受的密码形式
    public String accept = "[:print:]+";

    // 每个密码键盘对应的文本框的最大可输入的密码长度
    public int maxLength = 12;
    // 每个密码键盘对应的文本框的最小可输入的密码长度
    public int minLength = 6;
    // 每个密码框的加密方式
    public int encryptType = ENCRYPT_STANDARD;
    // 密码键盘的键盘值是否乱序, 默认是乱序的
    public boolean kbdRandom = true;
    // 密码键盘的键盘是否震动, 默认不震动
    public boolean kbdVibrator = false;
    // 当再次弹出时是否清空内容， 默认是清空的
    public boolean clearWhenOpenKbd = true;
    // 当输入的密码达到最大可输入密码长度时是否自动关闭密码键盘
    public boolean whenMaxCloseKbd = false;
    // 当软键盘弹出的时候是否不滚动输入框
    public boolean notScrollUp = false;
    // 当软键盘弹出的时候，是否允许录屏
    public boolean screenCapture = true;
    // 乱序类型
    public int kbdRandomType = 0;
    // 软键盘的键盘类型，默认是字母
    public int keyboardType = KEYBOARD_TYPE_LETTER;
    // 软键盘的弹窗模式
    public static final short SOFT_KBD_MODE_KDOWN_CHANGE = 0x0000;
    /**
     * The mode constants are shorts, but keyboardMode is an int, so they widen on assignment and
     * compare as ints.
     */
    public static final short SOFT_KBD_MODE_KDOWN_NOCHANGE = 0x0001;
    /**
     * Only these three modes are declared, and keyboardMode defaults to the first one, 0.
     */
    public static final short SOFT_KBD_MODE_KDOWN_CHANGE_ONLY_BUTTON = 0x0002;
    // 软键盘的弹窗模式
    public int keyboardMode = SOFT_KBD_MODE_KDOWN_CHANGE;

    /** 最小前端交互时间间隔 **/
    public static long anti_shake_period;

    /** 上次按键的时间 **/
    public static long timestamp = 0;
}
