/*
 * Callback receiving each datagram's trimmed text and its sender's IP address.
 */
package com.garterel.intrachat.UDPAction;

import java.io.Serializable;

public interface OnReceiveMsg extends Serializable {

    void onReceiveMsg(String message, String senderIp);
}
