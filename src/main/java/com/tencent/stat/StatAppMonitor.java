package com.tencent.stat;

/**
 * 接口监控数据：b() 接口名（na），c() 耗时毫秒（tm），d() 请求包大小（rq），e() 响应包大小（rp），
 * f() 结果类型（rt），g() 返回码（rc），h() 采样率（sp）。
 */
public class StatAppMonitor {
    private final String interfaceName;
    private final long millisecondsConsume;
    private final long reqSize;
    private final long respSize;
    private final int resultType;
    private final int returnCode;
    private final int sampling;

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

    public String b() {
        return interfaceName;
    }

    public long c() {
        return millisecondsConsume;
    }

    public long d() {
        return reqSize;
    }

    public long e() {
        return respSize;
    }

    public int f() {
        return resultType;
    }

    public int g() {
        return returnCode;
    }

    public int h() {
        return sampling;
    }
}
