/*
 * One person found on the network, with a name and an IP. It is Serializable so lists of them can
 * travel in Intent extras between screens.
 */
package com.garterel.intrachat.Model;

import java.io.Serializable;

public class UserListVO implements Serializable {

    private String userName;
    private String ipAdd;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIpAdd() {
        return ipAdd;
    }

    public void setIpAdd(String ipAdd) {
        this.ipAdd = ipAdd;
    }
}
