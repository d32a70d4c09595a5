/*
 * Holds the string keys for QQ share data: image URL, local image path, image target URL and audio
 * URL.
 */
package com.melvitix.share.auth.qq;

/**
 * QQ 分享数据常量
 */

public class Constant {
    public static final String IMAGE_PATH_URL = "image_path_url";
    public static final String IMAGE_PATH_LOCAL = "image_path_local";
    public static final String IMAGE_TARGETURL = "image_target_url";
    public static final String AUDIO_URL = "audio_url";
}
