/*
 * Receives WiFi connected and disconnected notifications from ConnectivityReceiver.
 */
package com.evrovan.map.loc;

interface WifiConnectionCallback {

    void onWifiConnected();

    void onWifiDisconnected();

}
