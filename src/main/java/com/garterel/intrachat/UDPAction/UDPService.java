/*
 * A started, unbound service that listens for text on UDP port 20003. Each start command runs a
 * CheckForMessage task that binds the port on all interfaces and loops on receive. It forwards
 * every trimmed text within the app as a LocalBroadcastManager broadcast with a "message" extra.
 * The socket is kept in a service field, so onDestroy can close it and make the blocked receive
 * throw, which ends the task.
 */
package com.garterel.intrachat.UDPAction;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPService extends Service {


    private String TAG = "UDP LOG";
    /**
     * This is set only when a bind succeeds, so a later task that fails to bind leaves the first
     * task's socket here.
     */
    private DatagramSocket socket;


    @Override
    public void onStart(Intent intent, int startid) {


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Each start command launches another task; a second one fails to bind the
            // already-held port and ends. The pool keeps the endless loop off the serial executor
            // that the app's other tasks share.
            new CheckForMessage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which starts a
        // fresh listener.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        if (socket != null) socket.close();
        super.onDestroy();
    }

    class CheckForMessage extends AsyncTask<String, String, String> {


        private int PORT;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // onPreExecute runs on the thread calling executeOnExecutor, before doInBackground
                // reads the port.
                PORT = 20003;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                InetAddress mInnetAddress = InetAddress.getByName("0.0.0.0");

                Log.e(TAG, "getCanonicalHostName > " + mInnetAddress.getCanonicalHostName());
                Log.e(TAG, "getHostName" + mInnetAddress.getHostName());
                Log.e(TAG, "getAddress > " + mInnetAddress.getAddress());
                Log.e(TAG, "getHostAddress > " + mInnetAddress.getHostAddress());


                socket = new DatagramSocket(PORT, mInnetAddress);
                socket.setBroadcast(true);
                // Runs until receive throws, as when onDestroy closes the socket.
                while (true) {
                    Log.e(TAG, "Ready to receive broadcast packets!");

                    // Each packet gets a fresh buffer; the whole array is decoded and trim strips
                    // its trailing zero bytes.
                    byte[] recvBuf = new byte[1000000];
                    DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                    socket.receive(packet);

                    Log.e(TAG,"Packet received from: " + packet.getAddress().getHostAddress());
                    String data = new String(packet.getData()).trim();
                    Log.e(TAG, "Packet received; data: " + data);

                    Log.e(TAG,
                            "Packet received from: " + packet.getAddress().getHostAddress()
                                    + "\nPacket received: Data: " + data);

                    Intent localIntent = new Intent("").putExtra("message", data);
                    LocalBroadcastManager.getInstance(UDPService.this).sendBroadcast(localIntent);

                }

            } catch (Exception ex) {
                // This is reached when binding fails or when onDestroy closes the socket; either
                // way the task ends.
                Log.e(TAG, "Oops >> " + ex);
                ex.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

}
