/*
 * Serializable wrapper around a list of groups, which GrupChatsFragment reads from its
 * "BUNDLE_GROUP_LIST" extra.
 */
package com.garterel.intrachat.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class TCPResultVO implements Serializable {
   ArrayList<GroupListVO> groupList;

    public ArrayList<GroupListVO> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<GroupListVO> groupList) {
        this.groupList = groupList;
    }
}
