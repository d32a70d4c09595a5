/*
 * Startup settings built only through the nested Builder. Each Builder setter stores one value and
 * returns the builder for chaining, and build() copies all nine fields into a new
 * EnvironmentConfig. The config itself has only getters, so its values stay as they were at build
 * time. Builder defaults: logging, Cockroach and port service off; SYNC launch model; empty proxy
 * string; gray flag 0; no custom HTTP adapter; device-ID and process-info verification on.
 */
package tech.belnevex.core.utils;

import com.taobao.weex.adapter.IWXHttpAdapter;

public class EnvironmentConfig {
    private boolean isOpenLog;
    private boolean openCockroach;
    private boolean usePortService;
    private MADConfig.LaunchModel launchModel;
    private String httpProxy;
    private int grayFlag;
    private IWXHttpAdapter customHttpAdapter;
    private boolean isNeedDeviceID;
    private boolean isNeedVerifyProcessInfo;

    public IWXHttpAdapter getCustomHttpAdapter() {
        return customHttpAdapter;
    }

    public int getGrayFlag() {
        return grayFlag;
    }

    public String getHttpProxy() {
        return httpProxy;
    }

    public MADConfig.LaunchModel getLaunchModel() {
        return launchModel;
    }

    public boolean isNeedDeviceID() {
        return isNeedDeviceID;
    }

    public boolean isNeedVerifyProcessInfo() {
        return isNeedVerifyProcessInfo;
    }

    public boolean isOpenCockroach() {
        return openCockroach;
    }

    public boolean isOpenLog() {
        return isOpenLog;
    }

    public boolean isUsePortService() {
        return usePortService;
    }

    /**
     * Lists all nine fields; the adapter appears through its own toString and the proxy in single
     * quotes, so an empty proxy shows as ''.
     */
    @Override
    public String toString() {
        return "EnvironmentConfig{" +
                "isOpenLog=" + isOpenLog +
                ", openCockroach=" + openCockroach +
                ", usePortService=" + usePortService +
                ", launchModel=" + launchModel +
                ", httpProxy='" + httpProxy + '\'' +
                ", grayFlag=" + grayFlag +
                ", customHttpAdapter=" + customHttpAdapter +
                ", isNeedDeviceID=" + isNeedDeviceID +
                ", isNeedVerifyProcessInfo=" + isNeedVerifyProcessInfo +
                '}';
    }

    /**
     * Private, so Builder.build() is the only way to create a config; it copies the builder's
     * fields, so changing the builder afterwards does not affect configs already built.
     */
    private EnvironmentConfig(Builder builder) {
        isOpenLog = builder.isOpenLog;
        openCockroach = builder.openCockroach;
        usePortService = builder.usePortService;
        launchModel = builder.launchModel;
        httpProxy = builder.httpProxy;
        grayFlag = builder.grayFlag;
        customHttpAdapter = builder.customHttpAdapter;
        isNeedDeviceID = builder.isNeedDeviceID;
        isNeedVerifyProcessInfo = builder.isNeedVerifyProcessInfo;
    }

    public static class Builder {
        private boolean isOpenLog = false;
        private boolean openCockroach = false;
        private boolean usePortService = false;
        private MADConfig.LaunchModel launchModel = MADConfig.LaunchModel.SYNC;
        /**
         * Defaults to an empty string rather than null, so getHttpProxy returns non-null unless
         * setHttpProxy(null) is called.
         */
        private String httpProxy = "";
        private int grayFlag = 0;
        /**
         * Null means no custom adapter was supplied; getCustomHttpAdapter returns null in that
         * case.
         */
        private IWXHttpAdapter customHttpAdapter = null;
        private boolean isNeedDeviceID = true;
        private boolean isNeedVerifyProcessInfo = true;

        /**
         * May be called more than once; each call returns a separate config holding the builder's
         * current values.
         */
        public EnvironmentConfig build() {
            return new EnvironmentConfig(this);
        }

        public Builder setCustomHttpAdapter(IWXHttpAdapter customHttpAdapter) {
            this.customHttpAdapter = customHttpAdapter;
            return this;
        }

        public Builder setGrayFlag(int grayFlag) {
            this.grayFlag = grayFlag;
            return this;
        }

        public Builder setHttpProxy(String httpProxy) {
            this.httpProxy = httpProxy;
            return this;
        }

        public Builder setLaunchModel(MADConfig.LaunchModel launchModel) {
            this.launchModel = launchModel;
            return this;
        }

        public Builder setNeedDeviceID(boolean needDeviceID) {
            isNeedDeviceID = needDeviceID;
            return this;
        }

        public Builder setNeedVerifyProcessInfo(boolean needVerifyProcessInfo) {
            isNeedVerifyProcessInfo = needVerifyProcessInfo;
            return this;
        }

        public Builder setOpenCockroach(boolean openCockroach) {
            this.openCockroach = openCockroach;
            return this;
        }

        public Builder setOpenLog(boolean openLog) {
            isOpenLog = openLog;
            return this;
        }

        public Builder setUsePortService(boolean usePortService) {
            this.usePortService = usePortService;
            return this;
        }
    }
}
