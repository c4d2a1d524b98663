/*
 * A thread that opens one TCP link to the first reachable push server and splits the incoming
 * stream into framed packets for a ConnectListener. run connects, then loops: it reads a 4-byte
 * header and the body that header announces, and hands each whole frame to onReceive. Read or
 * framing failures end the loop with onDisconnected. sendPacket2 writes frames with the same
 * header layout through the shared output stream. Call setListener before start, or the connect
 * callback is missed.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.udp.push.packet.Packet;
import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.util.Base64;
import com.evrovan.udp.push.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class Connection extends Thread {

    private static final String TAG = Connection.class.getSimpleName();
    private Socket socket;
    private ServerPush[] servers;
    private ConnectListener listener;
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    private Context mContext;

    public Connection(ServerPush[] servers, Context mContext) {
        this.servers = servers;
        this.mContext = mContext;
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {

            // Servers are tried in array order with a 120 s connect timeout each, and the first
            // that connects ends the search. An empty array, or failures on every server, leaves
            // the socket null or unconnected; the check below turns that into an IOException and a
            // disconnect callback.
            if (null == socket) {
                for (int i = 0; i < servers.length; i++) {
                    try {
                        socket = new Socket();
                        socket.connect(new InetSocketAddress(servers[i].getHost(), Integer
                                .parseInt(servers[i].getPort())), 120000);
                        if (socket.isConnected()) {
                            break;
                        }
                    } catch (Exception e) {
                        // try the next server
                    }
                }

                if (null == socket || !socket.isConnected()) {
                    throw new IOException("SG_socket_connect_fail");

                } else {
                    // Each read now blocks at most 450000 ms (7.5 minutes). A silent server
                    // therefore makes readBytes time out, report a disconnect and end the loop.
                    socket.setSoTimeout(450000);
                    outputStream = new DataOutputStream(socket.getOutputStream());
                    inputStream = new DataInputStream(socket.getInputStream());
                    notifyListener(1, null);
                }

            }

            while (isConnected()) {
                byte[] rbuf = readBytes(inputStream, 4);
                if (rbuf == null) {
                    Log.v("TAG", "header==null");
                    return;
                }

                // Bytes 0-1 hold a big-endian length that counts the version byte, the type byte
                // and the body. For example, header 00 05 01 07 gives lenh 5, type 7 and a 3-byte
                // body. Values below 2 cannot cover version and type.
                int lenh = (rbuf[0] & 0xff) * 256 + (rbuf[1] & 0xff);
                if (lenh < 2) {
                    throw new IOException("SG_packet_length_invalid");
                }
                int type = rbuf[3];
                operatePacket2(type, lenh, rbuf);
            }
        } catch (Exception e) {
            LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG + ".run().exception." + LogUtil.formatException(e)));
            LogUtil.appendUploadLog(mContext, LogUtil.prefixWithLevel(0, TAG + ".run().exception." + LogUtil.formatException(e)));
            e.printStackTrace();
            notifyListener(2, null);
        }
    }

    /**
     * Does nothing for a null packet or an unconnected socket. Otherwise it frames the packet,
     * records the bytes as upload traffic, then writes and flushes them. Write errors are logged
     * but not reported to the listener.
     */
    public void sendPacket2(Packet packet) {
        if (null != packet && isConnected()) {
            // Sending goes ahead only when isTcpOverLimit returns true; otherwise the packet is
            // logged and dropped.
            if (!NetFlowManager.getInstance(mContext).isTcpOverLimit()) {
                LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG + "sendPacket().netFlowDisable"));
                return;
            }

            try {
                LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(2, TAG + "sendPacket()." + packet.getType() + "_" + packet.getBody()));

                byte[] upPacket = strToByte2(packet.getBody(), packet.getType());
                NetFlowManager.getInstance(mContext).recordTcpUpload(upPacket);

                outputStream.write(upPacket);
                outputStream.flush();
            } catch (Exception e) {
                LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG + ".sendPacket().exception." + LogUtil.formatException(e)));
                e.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds the whole frame into msg, which is lenh + 2 bytes long: the 4 header bytes followed
     * by lenh - 2 body bytes, so lenh 5 gives a 7-byte msg. If the body read fails, readBytes has
     * already reported the disconnect.
     */
    private void operatePacket2(int type, int lenh, byte[] rbuf) {
        if (rbuf != null) {
            try {
                byte[] msg = new byte[lenh + 2];
                byte[] msgBuf = readBytes(inputStream, lenh - 2);
                if (msgBuf == null) {
                    return;
                }
                System.arraycopy(rbuf, 0, msg, 0, 4);
                System.arraycopy(msgBuf, 0, msg, 4, lenh - 2);

                notifyListener(3, msg);
            } catch (Exception e) {
                LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG + ".operatePacket().Exception." + LogUtil.formatException(e)));
                LogUtil.appendUploadLog(mContext, LogUtil.prefixWithLevel(0, TAG + ".operatePacket().Exception." + LogUtil.formatException(e)));
                notifyListener(2, null);
            }
        }
    }

    public void disconnect() {
        try {
            // The listener is cleared first, so read failures caused by this close trigger no more
            // callbacks. An exception stops the remaining closes and is only logged.
            listener = null;

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG + ".disConnectToServer().exception." + LogUtil.formatException(e)));
            e.printStackTrace();
        }
    }

    /**
     * Blocks until exactly mCount bytes arrive, reading one byte per call. End of stream, a
     * timeout or any other error is logged, reported as a disconnect and returned as null.
     */
    private byte[] readBytes(InputStream input, int mCount) {
        byte[] buffer = null;
        try {
            buffer = new byte[mCount];
            for (int i = 0; i < mCount; i++) {
                int temp = input.read();
                if (temp == -1) {
                    throw new IOException("SG_readByte_-1");
                } else {
                    buffer[i] = (byte) temp;
                }
            }

        } catch (Exception e) {
            LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG + ".readByte().Exception." + LogUtil.formatException(e)));
            LogUtil.appendUploadLog(mContext, LogUtil.prefixWithLevel(0, TAG + ".readByte().Exception." + LogUtil.formatException(e)));
            e.printStackTrace();
            notifyListener(2, null);
            buffer = null;
        }

        return buffer;
    }

    private boolean isConnected() {
        if (socket != null && socket.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    // status: 1 = connected, 2 = disconnected, 3 = data received
    private void notifyListener(int status, Object o) {
        if (null != listener) {
            switch (status) {
                case 1:
                    listener.onConnected();
                    break;
                case 2:
                    listener.onDisconnected();
                    break;
                case 3:
                    listener.onReceive((byte[]) o);
                    break;
                default:
                    break;
            }
        }
    }

    // header: 2-byte length (body + 2), a version byte, then the packet type
    private byte[] strToByte2(String sTemp, int iType) {
        byte[] downBefore = null;
        byte[] downRegist = null;
        try {
            if (TextUtils.isEmpty(sTemp)) {
                return new byte[]{0x00, 0x02, 0x01, (byte) (iType % 256)};
            }

            // Type 21 bodies are JSON turned into a binary payload; every other type is sent as
            // UTF-8 text.
            if (iType == 21) {
                downBefore = jsonToBytes(sTemp);
            } else {
                downBefore = sTemp.getBytes("UTF-8");
            }
            downRegist = new byte[downBefore.length + 4];
            System.arraycopy(downBefore, 0, downRegist, 4, downBefore.length);
            // Example: body "abc" with type 7 gives 3 payload bytes, lenh 5 and the frame 00 05 01
            // 07 61 62 63. Only lenh values up to 65535 fit in the two length bytes.
            int lenh = downBefore.length + 2;
            downRegist[0] = (byte) (lenh / 256);
            downRegist[1] = (byte) (lenh % 256);
            downRegist[2] = 0x01;
            downRegist[3] = (byte) (iType % 256);
        } catch (Exception e) {
            downRegist = downBefore;
            LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG + ".strToByte().Exception." + LogUtil.formatException(e)));
            LogUtil.appendUploadLog(mContext, LogUtil.prefixWithLevel(0, TAG + ".strToByte().Exception." + LogUtil.formatException(e)));
            e.printStackTrace();
            notifyListener(2, null);
        }

        return downRegist;
    }

    /**
     * Payload layout: one version byte from "mapProVer" (default 1), then "appid" (default 0) as 4
     * little-endian bytes, then the Base64-decoded "data" string. Errors are swallowed, and
     * whatever bytes were appended so far are returned.
     */
    private byte[] jsonToBytes(String sTemp) {
        ByteArrayBuffer bab = new ByteArrayBuffer(5000);
        try {
            JSONObject json = new JSONObject(sTemp);
            String ver = (json.has("mapProVer")) ? json.getString("mapProVer") : "1";
            byte[] version = new byte[1];
            // The version must parse as a signed byte (-128 to 127); otherwise this throws and the
            // payload stays empty.
            version[0] = new Byte(ver);
            bab.append(version, 0, version.length);

            int appId = (json.has("appid")) ? new Integer(json.getString("appid")) : 0;
            byte[] appByte = new byte[4];
            // Little-endian order: appid 258 becomes 02 01 00 00.
            appByte[0] = (byte) (appId & 0xff);
            appByte[1] = (byte) ((appId >> 8) & 0xff);
            appByte[2] = (byte) ((appId >> 16) & 0xff);
            appByte[3] = (byte) ((appId >> 24) & 0xff);
            bab.append(appByte, 0, appByte.length);

            // A missing "data" key throws here, which leaves only the 5 version and appid bytes.
            byte[] dataByte = Base64.decode(json.getString("data"));
            bab.append(dataByte, 0, dataByte.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bab.toByteArray();
    }

}
