package com.melvitix.share.auth.platforms;

import com.melvitix.share.auth.PlatformEnum;

/**
 * QQ or QQ zone (one object each), configured by PlatformConfiguration.setQQ.
 */
public class QQPlatform extends KeyedPlatform {
    public QQPlatform(PlatformEnum name) {
        super(name);
    }
}
