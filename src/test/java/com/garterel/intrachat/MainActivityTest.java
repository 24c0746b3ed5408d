package com.garterel.intrachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garterel.intrachat.Fragments.SingleChatsFragment;
import com.garterel.intrachat.Model.GroupListVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.TCPAction.TCPClientAsync;
import com.garterel.intrachat.TCPAction.TCPServerConnection;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends NetworkTest {

    private static UserListVO user(String name, String ipAddress) {
        UserListVO user = new UserListVO();
        user.setUserName(name);
        user.setIpAdd(ipAddress);
        return user;
    }

    @Test
    public void startsShowsBothListsAndFindsPeople() throws Exception {
        MainActivity activity = startMainScreen();
        assertNotNull(activity.findViewById(R.id.rc_grup_chat));
        // One person is listed: this phone heard back from 127.0.0.1.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rc_single_chat)).getAdapter().getItemCount());

        activity.findViewById(R.id.txtSetting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshAnnouncesAgain() throws Exception {
        MainActivity activity = startMainScreen();
        // The new name goes out only because onRefresh announces again; row 0 then shows Ravi.
        SessionManager.saveUserName(activity, "Ravi");
        ((SingleChatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_single_chats)).onRefresh();
        final RecyclerView people = (RecyclerView) activity.findViewById(R.id.rc_single_chat);
        waitFor(() -> "Ravi".equals(rowText(people, 0, R.id.txt_name)));
    }

    @Test
    public void privateMessageGoesOutAndComesBack() throws Exception {
        startMainScreen();
        Intent intent = new Intent().putExtra("FROM", "FROM_SINGLE_LIST")
                .putExtra("userName", "Asha").putExtra("IPAddress", "127.0.0.1");
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, intent).setup().get();
        EditText message = (EditText) chat.findViewById(R.id.emojicon_edit_text);
        final ListView rows = (ListView) chat.findViewById(R.id.lv);

        // A blank message is not sent; only "hello" makes the two rows, one sent and one received.
        message.setText("  ");
        chat.findViewById(R.id.txt_send).performClick();
        message.setText("hello");
        chat.findViewById(R.id.txt_send).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // A further second and an idle make sure no third row turns up late.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals(2, rows.getAdapter().getCount());

        View sent = rows.getAdapter().getView(0, null, rows);
        // Row 0 is this phone's own message on the "me" side, row 1 the copy received.
        assertEquals(View.VISIBLE, sent.findViewById(R.id.me_layout).getVisibility());
        View received = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, received.findViewById(R.id.you_layout).getVisibility());
        assertEquals("hello", ((TextView) received.findViewById(R.id.you_msg)).getText().toString());
    }

    @Test
    public void groupDetailShowsMembersCurrentNames() throws Exception {
        startMainScreen(); // the answer to its announce is in, so only the detail screen asks now
        GroupListVO group = new GroupListVO();
        group.setGroupName("Team");
        group.setAdminIPAddress(Constants.getDeviceIpAddress());
        ArrayList<UserListVO> members = new ArrayList<>();
        members.add(user("Asha", Constants.getDeviceIpAddress()));
        members.add(user("Old name", "127.0.0.1"));
        group.setMemberList(members);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_GROUP_LIST", group);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtras(bundle)).setup().get();

        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.lstMember);
        waitFor(() -> "Asha".equals(rowText(list, 1, R.id.txt_name)));
    }

    @Test
    public void destroyedMainScreenFreesItsPorts() throws Exception {
        startMainScreen();
        controller.destroy();
        controller = null;
        // Binding the UDP port 20003 and TCP port 20005 throws if the destroyed screen still holds
        // them.
        new DatagramSocket(20003).close();
        new ServerSocket(20005).close();
        startMainScreen();
    }

    @Test
    public void tcpMessagesArriveWithoutTheEndMarkerAndConnectionsAreLetGo() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        TCPServerConnection server = new TCPServerConnection(RuntimeEnvironment.getApplication(),
                (message, senderIp) -> received.add(message));
        server.start();
        try {
            // the port is taken: a second listener fails, and the main screen still starts and stops
            try {
                // The constructor binds the port, so a second server fails at once.
                new TCPServerConnection(RuntimeEnvironment.getApplication(), null);
                fail("port 20005 bound twice");
            } catch (Exception expected) {
            }
            // The main screen starts and is destroyed while its port is taken.
            Robolectric.buildActivity(MainActivity.class).setup().destroy();

            // get() waits for the client's background work to end.
            new TCPClientAsync(RuntimeEnvironment.getApplication(), "127.0.0.1", "{\"Code\":103}").execute().get();
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            // Idling the main looper takes under 400 ms, so the send does not hold the main
            // thread.
            assertTrue("the main thread waited", System.currentTimeMillis() - start < 400);
            waitFor(() -> received.size() == 1);
            // The listener hands on the text without "####".
            assertEquals("{\"Code\":103}", received.get(0));

            Socket socket = new Socket("127.0.0.1", 20005);
            socket.shutdownOutput();
            socket.setSoTimeout(5000);
            // After the client half-closes, the server closes its end, so read gives -1 well
            // within the 5 s timeout.
            assertEquals(-1, socket.getInputStream().read());
            socket.close();
        } finally {
            // Stopped in finally so the port is free for later tests even when a check fails.
            server.stopServer();
        }
    }
}
