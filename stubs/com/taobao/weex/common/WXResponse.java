// Stand-in for the Weex SDK HTTP response reported by an IWXHttpAdapter.
package com.taobao.weex.common;

public class WXResponse {
    public String statusCode;
    public byte[] originalData;
    public String errorCode;
    public String errorMsg;
}
