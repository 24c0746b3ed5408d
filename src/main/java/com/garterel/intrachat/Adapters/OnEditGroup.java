/*
 * Callback that GrupChatListAdapter uses to pass a ready edit-group CustomDialog to its owner.
 */
package com.garterel.intrachat.Adapters;

import com.garterel.intrachat.CustomViews.CustomDialog;

import java.io.Serializable;

public interface OnEditGroup extends Serializable{  public void onEditGroup(CustomDialog customDialog); }
