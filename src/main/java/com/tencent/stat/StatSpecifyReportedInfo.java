package com.tencent.stat;

/**
 * 指定上报信息：a() appkey，b() 渠道，c() 版本，d() 是否重要事件；未指定时事件取配置中的值。
 */
public class StatSpecifyReportedInfo {
    private String appKey = null;
    private String installChannel = null;
    private String version = null;
    private boolean important = false;

    public void a(String appKey) {
        this.appKey = appKey;
    }

    public String a() {
        return appKey;
    }

    public String b() {
        return installChannel;
    }

    public String c() {
        return version;
    }

    public boolean d() {
        return important;
    }
}
