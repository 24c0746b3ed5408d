/*
 * Serializable wrapper around a list of users, kept and returned by reference without copying.
 */
package com.garterel.intrachat.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class UDPResultsVO implements Serializable {

    private ArrayList<UserListVO> userList;

    public ArrayList<UserListVO> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<UserListVO> userList) {
        this.userList = userList;
    }
}
