/*
 * Callback reporting whether sendTextMessage wrote its line without a stream error.
 */
package com.garterel.intrachat.TCPAction;

import java.io.Serializable;

public interface OnTCPSent extends Serializable {
    public void onSentMessage(boolean yes);
}
