/*
 * Listens on TCP port 20005 on all local addresses and hands each incoming connection to its own
 * reader thread. The constructor binds immediately and rethrows if the port cannot be bound. After
 * start(), run() accepts connections until stopServer sets m_End and closes the listening socket.
 * Each ReadClientMessaageNew buffers lines until one ends with "####", strips the marker, and
 * passes the text and sender IP to OnReceiveMsg on that reader's thread. It then answers with a
 * "Welcome to Server" line.
 */
package com.garterel.intrachat.TCPAction;

import android.content.Context;
import android.util.Log;

import com.garterel.intrachat.UDPAction.OnReceiveMsg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPServerConnection extends Thread {

    private Context mContext;
    private volatile Boolean m_End = false;
    private ServerSocket serverSocket;
    private OnReceiveMsg onReceiveMsg;
    /**
     * Holds only the reader most recently started by run; each accepted connection overwrites it.
     */
    private ReadClientMessaageNew readClientMessaageNew;
    private ReadClientMessaage readClientMessaage;

    public TCPServerConnection(Context mContext, OnReceiveMsg onReceiveMsg) throws Exception {
        super("TCPServerConnection");
        this.mContext = mContext;
        this.onReceiveMsg = onReceiveMsg;
        initSocket();
    }

    private void initSocket() throws Exception {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            // A timeout of 0 makes accept wait indefinitely.
            serverSocket.setSoTimeout(0);
            // The same port that TCPClientAsync and TCPClientConnection connect to.
            serverSocket.bind(new InetSocketAddress(20005));
            Log.e("TCP Server Connection", "Server Created ...");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void run() {
        try {
            while (!m_End) {
                try {
                    // accept blocks until a client connects. When stopServer closes serverSocket,
                    // accept throws, the exception is caught, and the loop then sees m_End and
                    // exits.
                    Socket socket = serverSocket.accept();
                    Log.e("TCP Connected", " Connected to : " + socket.getInetAddress() + " : " + socket.getPort());
                    // This auto-flushing writer is given to the reader and used for its reply
                    // lines.
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    readClientMessaageNew = new ReadClientMessaageNew(socket, out);
                    readClientMessaageNew.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopServer() {
        try {
            m_End = true;
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Treats each line read as a whole message, with no "####" framing, and replies after every
     * line read, including blank ones.
     */
    private class ReadClientMessaage extends Thread {
        private Socket hostThreadSocket;
        private PrintWriter outT;
        private boolean isOpen;

        ReadClientMessaage(Socket socket, PrintWriter out) {
            hostThreadSocket = socket;
            outT = out;
            isOpen = true;
        }

        @Override
        public void run() {
            try {
                while (isOpen) {
                    try {
                        InputStream is = hostThreadSocket.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String result = br.readLine();
                        if(result == null) {
                            try {
                                isOpen = false;
                                readClientMessaage.interrupt();
                                readClientMessaage.join();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.e("Received Message From", ">> " + hostThreadSocket.getInetAddress().getHostAddress());
                        Log.e("Received Message", ">> " + result);
                        // Blank lines and the literal text null are not passed to onReceiveMsg.
                        if (result != null && !result.trim().equals("null") && !result.trim().equals("")) {
                            onReceiveMsg.onReceiveMsg(result, hostThreadSocket.getInetAddress().getHostAddress());
                        }
                        if (outT != null && !outT.checkError()) {
                            outT.println("Welcome to Server");
                            outT.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads one connection, joining lines into messages that end at a line ending in "####".
     */
    private class ReadClientMessaageNew extends Thread {
        private Socket socket;
        private PrintWriter outT;

        ReadClientMessaageNew(Socket socketMain, PrintWriter out) {
            socket = socketMain;
            outT = out;
        }

        @Override
        public void run() {
            try {
                if(socket.isClosed()){
                    try {
                        readClientMessaageNew.interrupt();
                        readClientMessaageNew.join();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }
                InputStream is = socket.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder sb = new StringBuilder();
                boolean isEnd = false;
                // A message ends with a line ending in "####"
                while ((line = br.readLine()) != null) {
                    if(socket.isClosed()) {
                        try {
                            readClientMessaageNew.interrupt();
                            readClientMessaageNew.join();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return;
                    }
                    if(line.endsWith("####")){
                        isEnd = true;
                    }
                    // Each line gets a "\n" appended, so multi-line messages keep their breaks.
                    // For example, the lines "{" and "a}####" build "{\na}####\n", which becomes
                    // "{\na}" after the replace and trim below.
                    sb.append(line+"\n");
                    if(isEnd){
                        isEnd = false;
                        String result = sb.toString();
                        sb = new StringBuilder();
                        Log.e("Received Message From", ">> " + socket.getInetAddress().getHostAddress());
                        Log.e("Received Message", ">> " + result);
                        // replace removes every "####" in the text, not only the end marker, and
                        // trim drops the trailing newline.
                        result = result.replace("####", "").trim();
                        // A message that is empty after removing the marker, or that is the
                        // literal text null, is not delivered to onReceiveMsg.
                        if(result == null || result.trim().equals("null") || result.trim().equals("")){
                            try {
                                readClientMessaageNew.interrupt();
                                readClientMessaageNew.join();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return;
                        }
                        // The callback runs on this reader thread, not on the main thread.
                        onReceiveMsg.onReceiveMsg(result, socket.getInetAddress().getHostAddress());
                        // Exactly one reply line is sent for each delivered message.
                        if (outT != null && !outT.checkError()) {
                            outT.println("Welcome to Server");
                            outT.flush();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
