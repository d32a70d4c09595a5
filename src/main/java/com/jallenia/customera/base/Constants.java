/*
 * Shared keys and status values held as interface constants. DEFAULT_STATE, SUCCESS and FAILED are
 * the distinct integers 0, 1 and 2. The rest are fixed strings, so any sender and receiver that
 * both use these constants name the same key.
 */
package com.jallenia.customera.base;

/**
 * @describe   常量类
 */
public interface Constants {

    public static final String BUNDLE = "bundle";
    public static final String BUNDLE_TYPE ="bundleType";
    public static final String BUNDLE_CLICK_TYPE = "bundleClickType";
    public static final String DATA = "data";
    public static final int DEFAULT_STATE = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final String CODE = "code";
    public static final String MESSAGE_KEY = "msg";

    public static final String IS_FINGER_CHANGE = "is_finger_change";
    public static final String IS_VERTICAL = "ISVERTICAL";
    public static final String CARD_SIDE = "CARDSIDE";
    public static final String ID_CARD = "idcard";

}
