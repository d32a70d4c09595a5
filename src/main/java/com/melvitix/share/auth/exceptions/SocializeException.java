package com.melvitix.share.auth.exceptions;

/**
 * 分享模块自定义异常类
 */

public class SocializeException extends RuntimeException {

    /**
     * 异常信息
     */
    private String errMsg;
    /**
     * 错误码
     */
    public int errorCode = 5000;

    /**
     * @param errorCode 错误码
     * @param errMsg    异常信息
     */
    public SocializeException(int errorCode, String errMsg) {
        super(errMsg);
        this.errorCode = errorCode;
        this.errMsg = errMsg;
    }

    /**
     * @param errMsg 异常信息
     */
    public SocializeException(String errMsg) {
        // Constructors that take no code keep the default errorCode of 5000.
        super(errMsg);
        this.errMsg = errMsg;
    }

    /**
     * @param errMsg 异常信息
     * @param inner  异常对象
     */
    public SocializeException(String errMsg, Throwable inner) {
        super(errMsg, inner);
        this.errMsg = errMsg;
    }

    /**
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return 异常信息
     */
    @Override
    public String getMessage() {
        // Returns errMsg. Every constructor passes the same string to super, so this matches the
        // Throwable message.
        return this.errMsg;
    }
}
