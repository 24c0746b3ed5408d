/*
 * Serializable holder for a group's name, admin IP address and member list, so that it can be
 * placed in a Bundle with putSerializable. The setter keeps the given list reference and the
 * getter returns that same reference, so later changes to the list show through.
 */
package com.garterel.intrachat.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupListVO implements Serializable {

    String groupName;
    String adminIPAddress;
    ArrayList<UserListVO> memberList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAdminIPAddress() {
        return adminIPAddress;
    }

    public void setAdminIPAddress(String adminIPAddress) {
        this.adminIPAddress = adminIPAddress;
    }

    public ArrayList<UserListVO> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<UserListVO> memberList) {
        this.memberList = memberList;
    }
}
