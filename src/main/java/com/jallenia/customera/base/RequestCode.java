/*
 * Request codes held as interface constants, each equal to the number in its name except
 * REQUEST_CODE_CAMERA.
 */
package com.jallenia.customera.base;

/**
 * @describe 请求码
 */
public interface RequestCode {

    public static final int REQUEST_CODE_10040 = 10040;
    public static final int REQUEST_CODE_10041 = 10041;
    public static final int REQUEST_CODE_20001 = 20001;
    public static final int REQUEST_CODE_20002 = 20002;
    /**
     * REQUEST_CODE_CAMERA is 20003, which fills the slot between 20002 and 20004, so every code
     * stays distinct.
     */
    public static final int REQUEST_CODE_CAMERA = 20003; //拍照
    public static final int REQUEST_CODE_20004 = 20004;
    public static final int REQUEST_CODE_20005 = 20005;
    public static final int REQUEST_CODE_20006 = 20006;
    public static final int REQUEST_CODE_20007 = 20007;
    public static final int REQUEST_CODE_20008 = 20008;
    public static final int REQUEST_CODE_20009 = 20009;


}
