package com.garterel.intrachat.Utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class Constants {

    /**
     * This phone's IPv4 address on its network interface, never loopback; empty when it has none.
     */
    public static String getDeviceIpAddress() {
        try {
            // The first non-loopback IPv4 address in interface order is returned, so with several
            // interfaces that order decides.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCurrentTime() {
        // A 12-hour clock with AM/PM; for example, 14:05 shows as "02:05 PM" in English.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
    }

    /**
     * File name of another user's picture in "IntraChat/User Profile Picture".
     */
    public static String getUserImageName(String ipAddress) {
        return "User_" + ipAddress + ".png";
    }

    /**
     * File name of a group's picture in "IntraChat/User Profile Picture"; a group is known by its
     * name and its admin together.
     */
    public static String getGroupImageName(String groupName, String adminIpAddress) {
        return "Group_" + groupName + "_" + adminIpAddress + ".png";
    }
}
