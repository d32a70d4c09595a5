package com.melvitix.share.auth.qq.content;

import com.tencent.connect.share.QQShare;

/**
 * The QQ share types this library sends; code is the QQ SDK's req_type.
 */
public enum QQShareType {
    /**
     * 纯图片
     */
    IMAGE(QQShare.SHARE_TO_QQ_TYPE_IMAGE),
    /**
     * 图文链接
     */
    TEXT_PLUS_IMAGE(QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

    private final int code;

    QQShareType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
