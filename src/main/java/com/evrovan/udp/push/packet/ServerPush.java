/*
 * Holds one push server address, with host and port both kept as strings.
 */
package com.evrovan.udp.push.packet;

import android.text.TextUtils;

/**
 * 推送服务器地址
 */

public class ServerPush {
    private String host;
    private String port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Splits host:port text at the colon and returns null for null or empty input; e.g. a.b:80
     * gives host a.b and port 80. The text must contain a colon, or reading the second part
     * throws.
     */
    public static ServerPush parse(String serverAddr) {
        ServerPush push = null;
        if (!TextUtils.isEmpty(serverAddr)) {
            push = new ServerPush();
            String[] hosts = serverAddr.split(":");
            push.setHost(hosts[0]);
            push.setPort(hosts[1]);
        }
        return push;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
