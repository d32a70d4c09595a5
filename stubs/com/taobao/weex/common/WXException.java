// Stand-in for the Weex SDK checked exception thrown by registrations.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
