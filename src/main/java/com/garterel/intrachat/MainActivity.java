package com.garterel.intrachat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garterel.intrachat.Model.UDPResultsVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.TCPAction.TCPClientAsync;
import com.garterel.intrachat.TCPAction.TCPServerConnection;
import com.garterel.intrachat.UDPAction.OnReceiveMsg;
import com.garterel.intrachat.UDPAction.UDPConnection;
import com.garterel.intrachat.UDPAction.UDPSender;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The launcher screen: the people list and the group list, and the one place that owns the network
 * parts. The other screens talk to it through "BROADCAST_MAIN_SCREEN" with a "TYPE" extra; other
 * phones through JSON {"Code": n, "Detail": {...}} on UDP 20003 and TCP 20005.
 */
public class MainActivity extends AppCompatActivity {

    private UDPConnection udpConnection;
    private TCPServerConnection tcpServerConnection;
    private UDPSender udpSender;
    private ArrayList<UserListVO> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.txtSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_MAIN_SCREEN"));
        try {
            udpConnection = new UDPConnection(this, new OnReceiveMsg() {
                @Override
                public void onReceiveMsg(String message, String senderIp) {
                    // This phone's own broadcast comes back to it
                    if (!senderIp.equals(Constants.getDeviceIpAddress())) {
                        onWireMessage(message, senderIp);
                    }
                }
            });
            udpConnection.start();
            tcpServerConnection = new TCPServerConnection(this, new OnReceiveMsg() {
                @Override
                public void onReceiveMsg(String message, String senderIp) {
                    onWireMessage(message, senderIp);
                }
            });
            tcpServerConnection.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sayHere();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        udpConnection.stopServer();
        tcpServerConnection.stopServer();
        udpSender.stopServer();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CustomDialog starts the camera, gallery and crop on this activity
        getSupportFragmentManager().findFragmentById(R.id.fragment_grup_chats).onActivityResult(requestCode, resultCode, data);
    }

    // ===========================================================
    // Requests from the other screens
    // ===========================================================
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int type = intent.getIntExtra("TYPE", 0);
                if (type == 1000) {
                    sendUserList();
                } else if (type == 1001) {
                    sayHere();
                    sendUserList();
                } else if (type == 1009) {
                    JSONObject detail = new JSONObject().put("UserName", intent.getStringExtra("userName"))
                            .put("Message", intent.getStringExtra("message"));
                    sendTCP(intent.getStringExtra("IPAddress"), wire(103, detail));
                } else if (type == 1011) {
                    UDPResultsVO members = (UDPResultsVO) intent.getSerializableExtra("BUNDLE_USER_LIST");
                    for (UserListVO member : members.getUserList()) {
                        if (!member.getIpAdd().trim().equals(Constants.getDeviceIpAddress())) {
                            udpConnection.sendUDPPacket(wire(101, myDetail()), InetAddress.getByName(member.getIpAdd().trim()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // ===========================================================
    // Messages from other phones, on the network threads
    // ===========================================================
    private void onWireMessage(final String message, final String senderIp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(message);
                    JSONObject detail = json.getJSONObject("Detail");
                    int code = json.getInt("Code");
                    if (code == 101) {
                        keepUser(detail.getString("UserName"), senderIp);
                        udpConnection.sendUDPPacket(wire(102, myDetail()), InetAddress.getByName(senderIp));
                        sendUserList();
                    } else if (code == 102) {
                        UserListVO user = keepUser(detail.getString("UserName"), senderIp);
                        sendUserList();
                        if (GroupDetailActivity.isDetailOpen) {
                            Intent intent = new Intent("BROADCAST_GROUP_MEMBER");
                            intent.putExtra("BUNDLE_USER_LIST", user);
                            sendBroadcast(intent);
                        }
                    } else if (code == 103) {
                        if (ChatScreenActivity.isChatOpen && !ChatScreenActivity.isForGroupChat
                                && ChatScreenActivity.currentIP.trim().equals(senderIp)) {
                            showMessage(detail.getString("Message"), senderIp, detail.getString("UserName"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private UserListVO keepUser(String userName, String ipAddress) {
        for (UserListVO user : userList) {
            if (user.getIpAdd().equals(ipAddress)) {
                user.setUserName(userName);
                return user;
            }
        }
        UserListVO user = new UserListVO();
        user.setUserName(userName);
        user.setIpAdd(ipAddress);
        userList.add(user);
        return user;
    }

    private void sayHere() {
        try {
            if (udpSender != null) udpSender.stopServer();
            udpSender = new UDPSender(this, wire(101, myDetail()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUserList() {
        UDPResultsVO udpResultsVO = new UDPResultsVO();
        udpResultsVO.setUserList(new ArrayList<>(userList));
        Intent intent = new Intent("BROADCAST_USER_LIST");
        intent.putExtra("TYPE", 1000);
        intent.putExtra("BUNDLE_USER_LIST", udpResultsVO);
        sendBroadcast(intent);
    }

    private void showMessage(String message, String ipAddress, String userName) {
        Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
        intent.putExtra("Message", message);
        intent.putExtra("IpAddress", ipAddress);
        intent.putExtra("Name", userName);
        sendBroadcast(intent);
    }

    private void sendTCP(String ipAddress, String message) {
        new TCPClientAsync(this, ipAddress.trim(), message).execute();
    }

    private JSONObject myDetail() throws JSONException {
        return new JSONObject().put("UserName", SessionManager.getUserName(this));
    }

    private String wire(int code, JSONObject detail) throws JSONException {
        return new JSONObject().put("Code", code).put("Detail", detail).toString();
    }
}
