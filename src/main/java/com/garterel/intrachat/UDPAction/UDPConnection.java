/*
 * Receives and sends text datagrams on UDP port 20003 through one socket. The constructor binds
 * that socket on all interfaces with address reuse and broadcast enabled. Once the thread is
 * started, run blocks on receive and hands each message and sender IP to the OnReceiveMsg
 * callback. sendUDPPacket sends through the same socket on an AsyncTask, so outgoing packets leave
 * from port 20003. stopServer sets the end flag and closes the socket, which makes the pending
 * receive throw so the loop can exit.
 */
package com.garterel.intrachat.UDPAction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class UDPConnection extends Thread {
    private DatagramSocket m_Socket;
    private int m_BufferSize;
    /**
     * stopServer writes this on another thread and the loop reads it on each pass; volatile makes
     * that write visible to the receiving thread.
     */
    private volatile Boolean m_End = false;
    private Context mContext;
    private OnReceiveMsg onReceiveMsg;

    public UDPConnection(Context context, OnReceiveMsg onReceiveMsg) throws Exception {
        super("UDPConnection");
        this.mContext = context;
        this.onReceiveMsg = onReceiveMsg;
        initSocket();
    }

    private void initSocket() {
        try {
            // Each receive gets a fresh 1,000,000-byte array, larger than any UDP payload, so no
            // datagram is cut off.
            m_BufferSize = 1000000; // 1 Mo

            InetAddress mInnetAddress = InetAddress.getByName("0.0.0.0");
            // The socket is created unbound so reuse and broadcast can be set before bind, because
            // address reuse set after binding is not reliably applied. A failure here is only
            // printed, leaving the socket null or unbound.
            m_Socket = new DatagramSocket(null);
            SocketAddress socketAddr = new InetSocketAddress(mInnetAddress, 20003);
            m_Socket.setReuseAddress(true);
            m_Socket.setBroadcast(true);
            m_Socket.bind(socketAddr);
            Log.e("UDP Connection", "Server Created ...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        try {
            while (!m_End) {
                try {
                    //region Receive
                    byte[] bytes = new byte[m_BufferSize];
                    DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length);
                    // Afterwards the whole array is decoded, not just getLength bytes; trim drops
                    // the unused trailing zero bytes, along with any surrounding whitespace in the
                    // message itself.
                    m_Socket.receive(datagramPacket);
                    //endregion

                    String data = new String(datagramPacket.getData()).trim();
                    Log.e("Receive UDP From", ">> " + datagramPacket.getAddress().getHostAddress());
                    Log.e("Receive UDP Data", ">> " + data);
                    onReceiveMsg.onReceiveMsg(data, datagramPacket.getAddress().getHostAddress());

                } catch (Exception e) {
                    // Once stopServer has closed the socket, the resulting exception is expected
                    // and not printed; any other error is printed and the loop keeps receiving.
                    if (!m_Socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void sendUDPPacket(String messageStr, InetAddress inetAddress) {
        try {

            new ServerAsyncTask(messageStr, inetAddress, m_Socket).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopServer() {
        try {
            m_End = true;
            if (m_Socket != null) {
                m_Socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class ServerAsyncTask extends AsyncTask<Socket, Void, String> {

        String messageStr;
        InetAddress inetAddress;
        DatagramSocket socket;

        public ServerAsyncTask(String messageStr, InetAddress inetAddress, DatagramSocket socket) {
            this.messageStr = messageStr;
            this.inetAddress = inetAddress;
            this.socket = socket;
        }

        @Override
        protected String doInBackground(Socket... params) {

            try {
                byte[] sendData = messageStr.getBytes();
                Log.e("sendUDPPacket", "Length : " + sendData.length);

                // The destination port is always 20003, whatever address is passed in.
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, inetAddress, 20003);

                // Send the broadcast packet
                socket.send(sendPacket);

                Log.e("sendUDPPacket", "Sent Data : Broadcast packet sent to: " + inetAddress.getHostAddress() + " >>> MSG : " + messageStr);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }


}
