/*
 * Listens on UDP port 20003 on its own thread. Each received text goes with its sender IP to the
 * OnReceiveMsg callback, then again as an in-process LocalBroadcastManager broadcast carrying a
 * "message" extra. Binding happens in the constructor without address reuse, so a bind failure
 * escapes the constructor as an exception. Frame reassembly state is polled through IsNewResult,
 * GetResult, GetProgress and GetRatio. stopServer closes the socket, which ends the blocked
 * receive.
 */
package com.garterel.intrachat.UDPAction;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class UDPReceiver extends Thread {
    private DatagramSocket m_Socket;
    private int m_BufferSize;
    private Boolean m_End = false;
    private Context mContext;
    private OnReceiveMsg onReceiveMsg;


    private byte[] m_Result;
    private byte[] m_Buffer;
    private int m_TotalLength;
    private int m_Received;
    private Boolean m_IsNewResult = false;
    private int m_ImageCount = 0;
    private int m_FrameErrors = 0;
    private float m_Progress;


    public UDPReceiver(Context context, OnReceiveMsg onReceiveMsg) throws Exception {
        super("UDPReceiver");
        this.mContext = context;
        this.onReceiveMsg = onReceiveMsg;

        m_BufferSize = 1000000; // 1 Mo

        InetAddress mInnetAddress = InetAddress.getByName("0.0.0.0");

        m_Socket = new DatagramSocket(20003, mInnetAddress);
        m_Socket.setBroadcast(true);
    }

    public void run() {
        while (!m_End) {
            try {
                byte[] bytes = new byte[m_BufferSize];
                DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length);
                m_Socket.receive(datagramPacket);
                String data = new String(datagramPacket.getData()).trim();
                onReceiveMsg.onReceiveMsg(data, datagramPacket.getAddress().getHostAddress());

                OpenPacket(data);
            } catch (Exception e) {
                if (!m_Socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }


    }

    private void OpenPacket(String data) {
        try {
            Intent localIntent = new Intent("").putExtra("message", data);
            LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastIntent(String senderIP, String message) {
        Intent intent = new Intent("");
        intent.putExtra("sender", senderIP);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
    }


    // A 4-byte packet announces the total length of the next frame; other packets carry its data.
    private void ProcessData(DatagramPacket packet) {
        try {
            if (packet.getLength() == 4) {
                // ByteBuffer reads big-endian, so header bytes 00 00 10 00 give a total length of
                // 4096.
                ByteBuffer bb = ByteBuffer.wrap(packet.getData());
                m_TotalLength = bb.getInt();
                // A header that arrives while a frame is only partly filled counts one frame
                // error; after a complete frame m_Received is already 0, so no error is counted.
                if (m_Received != 0) m_FrameErrors++;
                m_Received = 0;

                m_Buffer = new byte[m_TotalLength];
            } else {

                // Data before the first header is dropped, as is data once the expected length has
                // been met, for example after a zero-length header.
                if (m_Buffer == null || m_Received == m_TotalLength) return;

                int length = packet.getLength();

                // A packet longer than the remaining space makes arraycopy throw before it copies
                // anything; the exception is printed and the packet is skipped.
                System.arraycopy(packet.getData(), 0, m_Buffer, m_Received, length);
                m_Received += length;
                // For example, 3000 of 4096 bytes received gives a progress of about 73.2.
                m_Progress = 100f * m_Received / m_TotalLength;



                if (m_Received == m_TotalLength) {

                    m_Result = new byte[m_TotalLength];
                    System.arraycopy(m_Buffer, 0, m_Result, 0, m_TotalLength);

                    m_IsNewResult = true;
                    m_ImageCount++;
                    m_Received = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean IsNewResult() {
        return m_IsNewResult;
    }

    /**
     * Reading the result clears the flag, so IsNewResult stays false until another frame
     * completes.
     */
    public byte[] GetResult() {
        m_IsNewResult = false;
        return m_Result;
    }

    public float GetProgress() {
        return m_Progress;
    }

    public float GetRatio() {
        // This is float division: 10 frames with 2 errors gives 500. With no errors the result is
        // Infinity, or NaN when no frame has completed either.
        return 100f * m_ImageCount / m_FrameErrors;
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


}
