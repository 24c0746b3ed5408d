/*
 * Holds one chat line: its text, the writer's name and IP, and a time string. The time can be set
 * but has no getter, so nothing can read it back through this class.
 */
package com.garterel.intrachat.Model;

public class ChatVO {

    private String message;
    private String userIPAddress;
    private String userName;
    private String messageTime;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserIPAddress() {
        return userIPAddress;
    }

    public void setUserIPAddress(String userIPAddress) {
        this.userIPAddress = userIPAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }
}
