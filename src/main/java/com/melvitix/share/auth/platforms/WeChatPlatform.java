package com.melvitix.share.auth.platforms;

import com.melvitix.share.auth.PlatformEnum;

/**
 * One WeChat scene (session, timeline or favorite), configured by PlatformConfiguration.setWeChat.
 */
public class WeChatPlatform extends KeyedPlatform {
    public WeChatPlatform(PlatformEnum name) {
        super(name);
    }
}
