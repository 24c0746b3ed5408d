/*
 * Sends one text datagram to the Wi-Fi subnet's broadcast address on port 20003, about a second
 * after construction. The constructor opens a socket on any free local port and posts the send to
 * a Handler on the constructing thread's Looper, which must exist. stopServer cancels the send if
 * it is still pending and closes the socket.
 */
package com.garterel.intrachat.UDPAction;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPSender {

    private DatagramSocket mSocket;
    private Context mContext;
    private String messageStr;
    private int mInterval = 1000; // delay before the broadcast, in milliseconds
    private android.os.Handler mHandler;

    public UDPSender(Context context, String msg) {
        this.mContext = context;
        this.messageStr = msg;
        mHandler = new android.os.Handler();
        setUpSocket();
    }

    private void setUpSocket() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // Lifting all StrictMode checks on this thread lets the later send run here, because the
        // Handler runs the runnable on this same thread.
        StrictMode.setThreadPolicy(policy);
        try {
            mSocket = new DatagramSocket();
            mSocket.setBroadcast(true);
            // runnable is a field initializer, so it is already set when the constructor body
            // reaches this call.
            mHandler.postDelayed(runnable, mInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    Runnable runnable = new Runnable() {
        public void run() {
            try {
                sendBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void sendBroadcast() {
        try {

            byte[] sendData = messageStr.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, getBroadcastAddress(), 20003);
            mSocket.send(sendPacket);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* This will return the broadcast address of your local WiFi network to
     * which your phone is connected.
     */
    InetAddress getBroadcastAddress() throws Exception {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;

        Log.e("broadcast", ">> " + broadcast);

        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    public void stopServer() {
        try {
            mHandler.removeCallbacks(runnable);
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
