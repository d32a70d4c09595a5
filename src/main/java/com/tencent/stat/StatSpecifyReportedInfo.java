/*
 * Per-event overrides read by the Event constructor: each non-blank string replaces the configured
 * value, and important is copied as is, adding impt to the report when true.
 */
package com.tencent.stat;

/**
 * 指定上报信息：getAppKey() appkey，getInstallChannel() 渠道，getVersion() 版本，isImportant() 是否重要事件；未指定时事件取配置中的值。
 */
public class StatSpecifyReportedInfo {
    private String appKey = null;
    private String installChannel = null;
    private String version = null;
    private boolean important = false;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getInstallChannel() {
        return installChannel;
    }

    public String getVersion() {
        return version;
    }

    public boolean isImportant() {
        return important;
    }
}
