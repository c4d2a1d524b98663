/*
 * Callbacks that Connection fires on connect, on disconnect and for each complete packet it
 * receives.
 */
package com.evrovan.udp.push.connection;

public interface ConnectListener {
    public void onConnected();

    public void onDisconnected();

    public void onReceive(byte[] data);
}
