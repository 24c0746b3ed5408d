/*
 * Callback receiving the group name and IP address of an unreachable peer.
 */
package com.garterel.intrachat.TCPAction;

import java.io.Serializable;

public interface OnNotReachable extends Serializable {
    public void onError(String groupName, String ipAddress);
}
