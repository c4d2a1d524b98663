/*
 * Pairs a domain with an array of ServerPush host and port entries.
 */
package com.evrovan.udp.push.packet;

/**
 * 服务端下发的实体
 */

public class HostEntity {

    private String domain;
    private ServerPush[] pushes;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public ServerPush[] getPushes() {
        return pushes;
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it show through here.
     */
    public void setPushes(ServerPush[] pushes) {
        this.pushes = pushes;
    }
}
