package com.garterel.intrachat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garterel.intrachat.Utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the main screen with Wi-Fi on 127.0.0.1/8, so that its broadcast goes to 127.255.255.255
 * and stays on this machine; the app then hears itself from 127.0.0.1, which stands for another
 * phone.
 */
public abstract class NetworkTest {

    protected ActivityController<MainActivity> controller;

    @Before
    public void setUpWifi() {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0100007F; // 127.0.0.1, first octet in the lowest byte
        dhcpInfo.netmask = 0x000000FF; // 255.0.0.0
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        SessionManager.saveUserName(context, "Asha");
    }

    @After
    public void stopMainScreen() {
        // Destroying the screen releases its ports for the next test.
        if (controller != null) controller.destroy();
    }

    /**
     * Starts the main screen and waits until it has found itself at 127.0.0.1 and had the answer.
     */
    protected MainActivity startMainScreen() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView people = (RecyclerView) controller.get().findViewById(R.id.rc_single_chat);
        waitFor(() -> "Asha".equals(rowText(people, 0, R.id.txt_name)));
        // Gives late answers to the announce time to land before the test goes on.
        Thread.sleep(500);
        waitFor(() -> true);
        return controller.get();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds; fails after 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit, since the looper clock is moved on faster than real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets the network threads run. idleFor then moves the looper clock 100 ms,
            // so delayed posts run too.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The text of a view in a row of the list, or null while there is no such row.
     */
    protected static String rowText(RecyclerView list, int position, int textId) {
        // Idle first so that pending adapter changes are laid out before the holder lookup.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }
}
