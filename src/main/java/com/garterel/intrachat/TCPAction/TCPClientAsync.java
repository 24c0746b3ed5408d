/*
 * Sends one message to a peer and then closes the connection. doInBackground opens a TCP socket to
 * userIPAdd on port 20005 and writes the trimmed message followed by the "####" end marker that
 * TCPServerConnection looks for, then returns null. onPostExecute closes the socket and writer 500
 * ms later. When the connect throws, onErrorFound may report the peer through OnNotReachable.
 */
package com.garterel.intrachat.TCPAction;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

public class TCPClientAsync extends AsyncTask<String, String, String> {

    private Context mContext;
    private Socket socketMain;
    private PrintWriter out;
    private String userIPAdd, message;
    private OnNotReachable onNotReachable;

    public TCPClientAsync(Context mContext, String userIPAdd, String message) {
        this.mContext = mContext;
        this.userIPAdd = userIPAdd;
        this.message = message;
        // With this constructor the listener is null, so an unreachable peer is only logged.
        onNotReachable = null;
    }

    public TCPClientAsync(Context mContext, String userIPAdd, String message, OnNotReachable onNotReachable) {
        this.mContext = mContext;
        this.userIPAdd = userIPAdd;
        this.message = message;
        this.onNotReachable = onNotReachable;
    }

    /**
     * Reports only when the exception text contains EHOSTUNREACH and message is JSON whose integer
     * "Code" is 108, with a Detail object holding GroupName. A null error text, non-JSON message
     * or missing key throws and is caught, so nothing is reported.
     */
    private void onErrorFound(String error) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            int CODE = jsonObject.getInt("Code");
            if (error.contains("EHOSTUNREACH") && CODE == 108) { //User Not Reachable
                if(onNotReachable!=null) {
                    String groupName = jsonObject.getJSONObject("Detail").getString("GroupName");
                    onNotReachable.onError(groupName, userIPAdd);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            socketMain = new Socket();
            socketMain.setReuseAddress(true);
            socketMain.connect(new InetSocketAddress(userIPAdd, 20005));
            Log.e("TCP Client Connection", "Client Created ...");
        } catch (Exception e) {
            String error = e.getMessage();
            onErrorFound(error);
            e.printStackTrace();
        }
        try {
            // If connect failed, getOutputStream on the unconnected socket throws here and is
            // caught, so nothing is written and out stays null.
            out = new PrintWriter(socketMain.getOutputStream(), true);
            if (out != null && !out.checkError()) {
                // For the message " {"Code":1} " this writes {"Code":1}####, then two blank lines,
                // then println's line separator. The server ends the message at the first line
                // ending in "####".
                out.println(message.trim()+"####" +"\n\n");
                out.flush();
                Log.e("Message Sent", "MSG : " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // The socket is closed half a second later, without holding up the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both null checks matter, because a failed connect leaves out unassigned.
                    if(socketMain!=null)
                        socketMain.close();
                    if(out != null)
                    out.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 500);
        super.onPostExecute(s);
    }
}
