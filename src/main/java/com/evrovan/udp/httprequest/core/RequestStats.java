/*
 * Carries the timing, host, ip, protocol, cost and error details of one request in plain fields.
 * PassportHttpRequest creates one per request, passes it to HttpRequest through setStats and sets
 * two of its fields in handleResponse.
 */
package com.evrovan.udp.httprequest.core;

/**
 * 请求的基本信息
 */
public class RequestStats {

    private long startTime;
    private long endTime;
    private String host;
    private String ip;
    private String protocol;
    /**
     * Set on its own through setCostTime; nothing in this class derives it from startTime and
     * endTime.
     */
    private long costTime;
    private String errorMessage;

    public long getStartTime() {
        return startTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
