/*
 * Keeps one TCP connection to a peer on port 20005 for sending lines and reading replies. The
 * constructor connects at once and rethrows any failure, so creating the object blocks the caller
 * until the connection succeeds or fails. After start(), run() creates the writer and logs each
 * line the peer sends, until m_End is set or the stream ends. sendTextMessage needs that writer,
 * so start() has to come first; stopServer ends both the loop and the connection.
 */
package com.garterel.intrachat.TCPAction;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPClientConnection extends Thread {

    private Context mContext;
    /**
     * Volatile, so the value set by stopServer on another thread is seen by the read loop.
     */
    private volatile Boolean m_End = false;
    private Socket socketMain;
    private PrintWriter out;
    private String userIPAdd;
    private OnTCPSent onTCPSent;

    public TCPClientConnection(Context mContext, String userIPAdd, OnTCPSent onTCPSent) throws Exception {
        super("TCPClientConnection");
        this.mContext = mContext;
        this.userIPAdd = userIPAdd;
        this.onTCPSent = onTCPSent;
        initSocket();
    }

    private void initSocket() throws Exception {
        try {
            socketMain = new Socket();
            socketMain.setReuseAddress(true);
            socketMain.connect(new InetSocketAddress(userIPAdd, 20005));
            Log.e("TCP Client Connection", "Client Created ...");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void run() {
        try {
            // out is assigned on this thread. A sendTextMessage call before this line finds it
            // null, writes nothing and calls no callback.
            out = new PrintWriter(socketMain.getOutputStream(), true);
            InputStream is = socketMain.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while (!m_End) {
                try {
                    String serverMessage = br.readLine();
                    // A null line means the peer closed its side. A read that throws is caught and
                    // the loop checks m_End again.
                    if (serverMessage == null) break;
                    Log.e("Message From Server", ">> " + serverMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void sendTextMessage(String TXT) {
        try {
            if (out != null && !out.checkError()) {
                out.println(TXT.trim());
                out.flush();
                Log.e("Message Sent", "MSG : " + TXT);
                // checkError flushes and reports whether any write error has happened so far, so
                // the callback gets true only if no error occurred.
                onTCPSent.onSentMessage(!out.checkError());
            }
        } catch (Exception e) {
            onTCPSent.onSentMessage(false);
            e.printStackTrace();
        }
    }

    public void stopServer() {
        try {
            m_End = true;
            if (socketMain != null) {
                // Closing the socket makes a blocked readLine in run throw, after which the loop
                // sees m_End and stops.
                socketMain.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
