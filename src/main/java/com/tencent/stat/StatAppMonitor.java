/*
 * Immutable record of one interface call, set only through the constructor; MonitorStatEvent
 * writes each getter under its own JSON key.
 */
package com.tencent.stat;

/**
 * 接口监控数据：getInterfaceName() 接口名（na），getMillisecondsConsume() 耗时毫秒（tm），getReqSize() 请求包大小（rq），
 * getRespSize() 响应包大小（rp），getResultType() 结果类型（rt），getReturnCode() 返回码（rc），getSampling() 采样率（sp）。
 */
public class StatAppMonitor {
    private final String interfaceName;
    /**
     * The duration and both sizes are long, so large byte counts do not overflow an int.
     */
    private final long millisecondsConsume;
    private final long reqSize;
    private final long respSize;
    private final int resultType;
    private final int returnCode;
    private final int sampling;

    /**
     * Arguments are stored as given with no range checks, so negative sizes or durations reach the
     * report unchanged.
     */
    public StatAppMonitor(String interfaceName, long millisecondsConsume, long reqSize, long respSize,
                          int resultType, int returnCode, int sampling) {
        this.interfaceName = interfaceName;
        this.millisecondsConsume = millisecondsConsume;
        this.reqSize = reqSize;
        this.respSize = respSize;
        this.resultType = resultType;
        this.returnCode = returnCode;
        this.sampling = sampling;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public long getMillisecondsConsume() {
        return millisecondsConsume;
    }

    public long getReqSize() {
        return reqSize;
    }

    public long getRespSize() {
        return respSize;
    }

    public int getResultType() {
        return resultType;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getSampling() {
        return sampling;
    }
}
