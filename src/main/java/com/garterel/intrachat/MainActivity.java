/*
 * Keeps this phone's view of the local network and relays between the app's screens and other
 * phones. It tracks the people who have answered its announcements and the groups it belongs to.
 * Requests from screens arrive on mMessageReceiver, and messages from phones arrive on
 * onWireMessage from the UDP and TCP listeners. Both run on the main thread, so userList and
 * groupList are touched only there. Outgoing messages are built by wire from a code and a detail
 * object, and list changes end with a local broadcast so the fragments and open screens redraw.
 * Groups are looked up by name and admin IP together.
 */
package com.garterel.intrachat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garterel.intrachat.Model.GroupListVO;
import com.garterel.intrachat.Model.TCPResultVO;
import com.garterel.intrachat.Model.UDPResultsVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.TCPAction.OnNotReachable;
import com.garterel.intrachat.TCPAction.TCPClientAsync;
import com.garterel.intrachat.TCPAction.TCPServerConnection;
import com.garterel.intrachat.UDPAction.OnReceiveMsg;
import com.garterel.intrachat.UDPAction.UDPConnection;
import com.garterel.intrachat.UDPAction.UDPSender;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.SessionManager;

import org.json.JSONArray;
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
    /**
     * People keyed by IP, with one entry per IP kept by keepUser; nothing here ever removes an
     * entry.
     */
    private ArrayList<UserListVO> userList = new ArrayList<>();
    // Every group this phone is in, known by name and admin IP together
    private ArrayList<GroupListVO> groupList = new ArrayList<>();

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
        // Registered in onCreate and unregistered in onDestroy, so screens can reach this activity
        // for as long as it exists, even while it is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_MAIN_SCREEN"));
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
            // TCP messages are not filtered by sender. A 1010 group message whose admin is this
            // phone is sent to its own IP and comes back here as 108.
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
        // Announces this phone once the listeners have been started, so replies (102) can be
        // received.
        sayHere();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        udpConnection.stopServer();
        if (tcpServerConnection != null) tcpServerConnection.stopServer();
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
                // TYPE values: 1000 resends the list; 1001 reannounces, then resends; 1002 creates
                // a group as admin; 1003 to 1005 resend groups under that TYPE; 1006 deletes an
                // own group; 1007 edits one; 1008 leaves another's group; 1009 is a private
                // message; 1010 is a group message; 1011 greets the given members.
                if (type == 1000) {
                    sendUserList();
                } else if (type == 1001) {
                    sayHere();
                    sendUserList();
                } else if (type == 1002) {
                    GroupListVO group = (GroupListVO) intent.getSerializableExtra("BUNDLE_GROUP_LIST");
                    // The creator becomes the admin. Storing this phone's IP lets findGroup(name,
                    // own IP) find the group later in 1006 and 1007 and for members' 106 and 108.
                    group.setAdminIPAddress(Constants.getDeviceIpAddress());
                    groupList.add(group);
                    // Members learn of the new group through 104, the same message used for edits.
                    // The empty skipIp means only this phone is skipped.
                    sendToMembers(group.getMemberList(), wire(104, groupDetail(group)), "");
                    sendGroupList(1003);
                } else if (type == 1003 || type == 1004 || type == 1005) {
                    sendGroupList(type);
                } else if (type == 1006) {
                    // Only groups this phone administers are found here, because the lookup uses
                    // the own IP. A name that matches none gives null; the lines after it then
                    // throw into the catch, and groupList is left unchanged.
                    GroupListVO group = findGroup(intent.getStringExtra("GROUPNAME"), Constants.getDeviceIpAddress());
                    groupList.remove(group);
                    sendToMembers(group.getMemberList(), wire(105, new JSONObject().put("GroupName", group.getGroupName())), "");
                    sendGroupList(1003);
                } else if (type == 1007) {
                    editGroup(intent.getStringExtra("OLD_GROUPNAME"), (GroupListVO) intent.getSerializableExtra("BUNDLE_GROUP_LIST"));
                } else if (type == 1008) {
                    String groupName = intent.getStringExtra("GROUPNAME");
                    // Here IPAddress is the group's admin. The group is dropped locally first,
                    // then the admin gets 106 so it removes this phone from the members.
                    groupList.remove(findGroup(groupName, intent.getStringExtra("IPAddress")));
                    sendTCP(intent.getStringExtra("IPAddress"), wire(106, new JSONObject().put("GroupName", groupName)));
                    sendGroupList(1003);
                } else if (type == 1009) {
                    JSONObject detail = new JSONObject().put("UserName", intent.getStringExtra("userName"))
                            .put("Message", intent.getStringExtra("message"));
                    sendTCP(intent.getStringExtra("IPAddress"), wire(103, detail));
                } else if (type == 1010) {
                    JSONObject detail = new JSONObject().put("GroupName", intent.getStringExtra("GROUPNAME"))
                            .put("UserName", intent.getStringExtra("userName"))
                            .put("Message", intent.getStringExtra("message"));
                    // Group messages go only to the admin as 108, and the admin passes them on as
                    // 109. If the callback reports the admin unreachable, the group is dropped
                    // here and an open chat of it gets TYPE 1012.
                    new TCPClientAsync(MainActivity.this, intent.getStringExtra("IPAddress"), wire(108, detail), new OnNotReachable() {
                        @Override
                        public void onError(final String groupName, final String ipAddress) {
                            // onError is called from the sending task, so the list change is moved
                            // onto the main thread like the other list changes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    groupList.remove(findGroup(groupName, ipAddress));
                                    sendGroupList(1003);
                                    if (isChatOf(groupName, ipAddress)) {
                                        sendToScreen("BROADCAST_CHAT_MESSAGE", 1012, null);
                                    }
                                }
                            });
                        }
                    }).execute();
                } else if (type == 1011) {
                    UDPResultsVO members = (UDPResultsVO) intent.getSerializableExtra("BUNDLE_USER_LIST");
                    for (UserListVO member : members.getUserList()) {
                        // The own address is skipped so this phone does not greet itself. The IP
                        // is trimmed in the same way findMember compares stored IPs.
                        if (!member.getIpAdd().trim().equals(Constants.getDeviceIpAddress())) {
                            // Each member gets a unicast 101, the same greeting the broadcast
                            // carries, so it answers with 102.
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
        // The listeners call in on their own threads, and posting to the main thread keeps the
        // lists and broadcasts on one thread. A message that is not JSON, or that lacks Code or
        // Detail, throws into the catch and is dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(message);
                    JSONObject detail = json.getJSONObject("Detail");
                    int code = json.getInt("Code");
                    // 101 is an announcement. The sender is remembered and answered directly with
                    // 102 so it learns about this phone too.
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
                            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                        }
                    } else if (code == 103) {
                        // A private message is shown only when the open chat is the private one
                        // with this sender; otherwise nothing here keeps it.
                        if (ChatScreenActivity.isChatOpen && !ChatScreenActivity.isForGroupChat
                                && ChatScreenActivity.currentIP.trim().equals(senderIp)) {
                            showMessage(detail.getString("Message"), senderIp, detail.getString("UserName"));
                        }
                    } else if (code == 104) {
                        onGroupDetail(detail);
                    } else if (code == 105) {
                        // 105 comes from the admin, so the sender's IP is the admin half of the
                        // group's key.
                        String groupName = detail.getString("GroupName");
                        groupList.remove(findGroup(groupName, senderIp));
                        sendGroupList(1003);
                        if (isChatOf(groupName, senderIp)) {
                            sendToScreen("BROADCAST_CHAT_MESSAGE", 1006, null);
                        }
                        if (isDetailOf(groupName, senderIp)) {
                            sendToScreen("BROADCAST_GROUP_MEMBER", 1006, null);
                        }
                    } else if (code == 106) {
                        // 106 means a member is leaving a group this phone administers. The sender
                        // is removed and the new member list goes to the rest.
                        GroupListVO group = findGroup(detail.getString("GroupName"), Constants.getDeviceIpAddress());
                        if (group != null) {
                            // If the sender is not a member, remove(null) changes nothing, but 104
                            // still goes out.
                            group.getMemberList().remove(findMember(group.getMemberList(), senderIp));
                            sendToMembers(group.getMemberList(), wire(104, groupDetail(group)), "");
                            sendGroupList(1003);
                        }
                    } else if (code == 108) {
                        // 108 is a group message reaching the admin. It is passed on as 109 with
                        // the writer's IP added, skipping the writer. It is shown here only when
                        // someone else wrote it and the admin has that chat open.
                        GroupListVO group = findGroup(detail.getString("GroupName"), Constants.getDeviceIpAddress());
                        if (group != null) {
                            // put changes detail itself, so the IpAddress key is also present in
                            // the object read below.
                            sendToMembers(group.getMemberList(), wire(109, detail.put("IpAddress", senderIp)), senderIp);
                            if (!senderIp.equals(Constants.getDeviceIpAddress()) && isChatOf(group.getGroupName(), Constants.getDeviceIpAddress())) {
                                showMessage(detail.getString("Message"), senderIp, detail.getString("UserName"));
                            }
                        }
                    } else if (code == 109) {
                        // 109 comes from the admin, so the admin's IP picks the chat, while the
                        // IpAddress field names the writer to show.
                        if (isChatOf(detail.getString("GroupName"), senderIp)) {
                            showMessage(detail.getString("Message"), detail.getString("IpAddress"), detail.getString("UserName"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A group from its admin (104): added, or put in place of the one of that admin under its old
     * name or its name; an open chat or detail screen of it follows.
     */
    private void onGroupDetail(JSONObject detail) throws JSONException {
        GroupListVO group = new GroupListVO();
        group.setGroupName(detail.getString("GroupName"));
        group.setAdminIPAddress(detail.getString("AdminIPAddress"));
        ArrayList<UserListVO> members = new ArrayList<>();
        JSONArray array = detail.getJSONArray("members");
        for (int i = 0; i < array.length(); i++) {
            UserListVO member = new UserListVO();
            member.setUserName(array.getJSONObject(i).getString("UserName"));
            member.setIpAdd(array.getJSONObject(i).getString("IpAdd"));
            members.add(member);
        }
        group.setMemberList(members);

        // Renames carry OldGroupName. Without it the key falls back to the current name, so a
        // plain update replaces its entry in place and an unknown group is added. Example: the
        // admin renames A to B; the lookup of (A, admin) finds the old entry, and B takes its
        // slot.
        String oldGroupName = detail.optString("OldGroupName", group.getGroupName());
        GroupListVO old = findGroup(oldGroupName, group.getAdminIPAddress());
        // The second lookup catches a repeated 104 that arrives after the rename has already been
        // applied here, so the group is not added twice.
        if (old == null) old = findGroup(group.getGroupName(), group.getAdminIPAddress());
        if (old == null) {
            groupList.add(group);
        } else {
            groupList.set(groupList.indexOf(old), group);
        }
        sendGroupList(1003);
        // Screens still showing the group under the old name are sent the new group with TYPE
        // 1007.
        if (ChatScreenActivity.isForGroupChat && ChatScreenActivity.currentGroupName.equals(oldGroupName)
                && ChatScreenActivity.currentIP.equals(group.getAdminIPAddress())) {
            sendToScreen("BROADCAST_EDIT_GROUP", 1007, group);
        }
        if (isDetailOf(oldGroupName, group.getAdminIPAddress())) {
            sendToScreen("BROADCAST_GROUP_MEMBER", 1007, group);
        }
    }

    /**
     * Edit by the admin (1007): new name and members go to every member (104), and members taken
     * out lose the group (105).
     */
    private void editGroup(String oldGroupName, GroupListVO edited) throws JSONException {
        // Runs only on the admin, because the group is found under its old name and this phone's
        // IP. Removed members are found by IP before the member list is replaced. Example: old X,
        // Y, Z and edited X, Z give takenOut Y. Y gets 105 with the old name, while X and Z get
        // 104 with OldGroupName.
        GroupListVO group = findGroup(oldGroupName, Constants.getDeviceIpAddress());
        ArrayList<UserListVO> takenOut = new ArrayList<>();
        for (UserListVO member : group.getMemberList()) {
            if (findMember(edited.getMemberList(), member.getIpAdd()) == null) takenOut.add(member);
        }
        // The stored object is changed in place, so it keeps its position in groupList.
        group.setGroupName(edited.getGroupName());
        group.setMemberList(edited.getMemberList());
        sendToMembers(group.getMemberList(), wire(104, groupDetail(group).put("OldGroupName", oldGroupName)), "");
        sendToMembers(takenOut, wire(105, new JSONObject().put("GroupName", oldGroupName)), "");
        sendGroupList(1003);
    }

    /**
     * Both sides are trimmed, so stray spaces from the wire or from intents don't split one group
     * into two. Returns the first match, or null.
     */
    private GroupListVO findGroup(String groupName, String adminIp) {
        for (GroupListVO group : groupList) {
            if (group.getGroupName().trim().equals(groupName.trim()) && group.getAdminIPAddress().trim().equals(adminIp.trim())) {
                return group;
            }
        }
        return null;
    }

    /**
     * Matches on the trimmed IP alone; names play no part.
     */
    private UserListVO findMember(ArrayList<UserListVO> members, String ipAddress) {
        for (UserListVO member : members) {
            if (member.getIpAdd().trim().equals(ipAddress.trim())) return member;
        }
        return null;
    }

    /**
     * Only the argument's name is trimmed; the screen's name and both IPs are compared as they
     * are.
     */
    private boolean isChatOf(String groupName, String adminIp) {
        return ChatScreenActivity.isChatOpen && ChatScreenActivity.isForGroupChat
                && ChatScreenActivity.currentGroupName.equals(groupName.trim()) && ChatScreenActivity.currentIP.equals(adminIp);
    }

    private boolean isDetailOf(String groupName, String adminIp) {
        return GroupDetailActivity.isDetailOpen && GroupDetailActivity.currentGroupName.equals(groupName.trim())
                && GroupDetailActivity.currentIP.equals(adminIp);
    }

    /**
     * Builds the 104 detail. onGroupDetail reads these same keys back, so the key names on both
     * sides must match.
     */
    private JSONObject groupDetail(GroupListVO group) throws JSONException {
        JSONArray members = new JSONArray();
        for (UserListVO member : group.getMemberList()) {
            members.put(new JSONObject().put("UserName", member.getUserName()).put("IpAdd", member.getIpAdd()));
        }
        return new JSONObject().put("GroupName", group.getGroupName())
                .put("AdminIPAddress", group.getAdminIPAddress()).put("members", members);
    }

    /**
     * Sends the message by TCP to every member but this phone and the one given.
     */
    private void sendToMembers(ArrayList<UserListVO> members, String message, String skipIp) {
        for (UserListVO member : members) {
            String ipAddress = member.getIpAdd().trim();
            // Compares the trimmed IP, so a member entry for this phone gets no TCP message from
            // here.
            if (!ipAddress.equals(Constants.getDeviceIpAddress()) && !ipAddress.equals(skipIp)) {
                sendTCP(ipAddress, message);
            }
        }
    }

    /**
     * The group list, to GrupChatsFragment and CustomDialog; TYPE is never 1000, which they take
     * for a people list.
     */
    private void sendGroupList(int type) {
        TCPResultVO tcpResultVO = new TCPResultVO();
        // A new list, so later adds and removes on groupList do not reach a receiver. The group
        // objects inside are the same ones.
        tcpResultVO.setGroupList(new ArrayList<>(groupList));
        Intent intent = new Intent("BROADCAST_USER_LIST");
        intent.putExtra("TYPE", type);
        intent.putExtra("BUNDLE_GROUP_LIST", tcpResultVO);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendToScreen(String action, int type, GroupListVO group) {
        Intent intent = new Intent(action);
        intent.putExtra("TYPE", type);
        intent.putExtra("BUNDLE_GROUP_LIST", group);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Inserts or updates by IP: a known IP keeps its entry and takes the newest name, so a renamed
     * user does not appear twice.
     */
    private UserListVO keepUser(String userName, String ipAddress) {
        UserListVO user = findMember(userList, ipAddress);
        if (user == null) {
            user = new UserListVO();
            user.setIpAdd(ipAddress);
            userList.add(user);
        }
        user.setUserName(userName);
        return user;
    }

    private void sayHere() {
        try {
            // The old sender is stopped before a new one is made with the current name, so only
            // one is kept.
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
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showMessage(String message, String ipAddress, String userName) {
        Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
        intent.putExtra("Message", message);
        intent.putExtra("IpAddress", ipAddress);
        intent.putExtra("Name", userName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendTCP(String ipAddress, String message) {
        // Each send runs as its own task, with the IP trimmed.
        new TCPClientAsync(this, ipAddress.trim(), message).execute();
    }

    private JSONObject myDetail() throws JSONException {
        return new JSONObject().put("UserName", SessionManager.getUserName(this));
    }

    /**
     * Every message on the wire has this shape. For example, wire(105, {GroupName: A}) gives a
     * JSON object with Code 105 and Detail {GroupName: A}.
     */
    private String wire(int code, JSONObject detail) throws JSONException {
        return new JSONObject().put("Code", code).put("Detail", detail).toString();
    }
}
