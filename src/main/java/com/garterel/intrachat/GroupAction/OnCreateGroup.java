/*
 * Callback pair carrying a group name and the chosen users; being Serializable, implementations
 * fit where Serializable is required.
 */
package com.garterel.intrachat.GroupAction;

import com.garterel.intrachat.Model.UserListVO;

import java.io.Serializable;
import java.util.ArrayList;

public interface OnCreateGroup extends Serializable {

    public void onCreateGroup(String groupName, ArrayList<UserListVO> userListVO);
    public void onEditGroup(String groupName, ArrayList<UserListVO> userListVO);

}
