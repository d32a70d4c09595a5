// Stand-in for the BindingX Weex plugin entry point (expression-driven animations of Weex pages).
package com.alibaba.android.bindingx.plugin.weex;

import com.taobao.weex.common.WXException;

public class BindingX {
    /**
     * The plugin would register its "binding" module with the Weex SDK. The stand-in SDK runs no
     * page script and has no animation engine, so there is nothing to register.
     */
    public static void register() throws WXException {
    }
}
