/*
 * Adapter for the group chat list. Each row shows the group name, the member count and the admin's
 * name, found by matching the admin IP against the members with IpAddressFilter. Tapping a row
 * opens ChatScreenActivity with the group as a serialized extra. A long press offers delete or
 * edit when this device's IP is the admin IP, and a leave confirmation otherwise. Delete, edit and
 * leave are not carried out here: each is sent as a local broadcast with action
 * BROADCAST_MAIN_SCREEN and a TYPE code (1006, 1007 or 1008). Editing first passes a CustomDialog
 * to the OnEditGroup callback.
 */
package com.garterel.intrachat.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.garterel.intrachat.ChatScreenActivity;
import com.garterel.intrachat.CustomViews.CustomDialog;
import com.garterel.intrachat.GroupAction.OnCreateGroup;
import com.garterel.intrachat.Model.GroupListVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.R;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.ImageFileManager;
import com.garterel.intrachat.Utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GrupChatListAdapter extends RecyclerView.Adapter<GrupChatListAdapter.ViewHolder>{

    private Context mContext;
    private Activity activity;
    /**
     * Held by reference to the caller's list. The click handlers read from it at tap time, not at
     * bind time.
     */
    public ArrayList<GroupListVO> groupList;
    private ImageFileManager imageFileManager=new ImageFileManager();
    /**
     * Receives the edit dialog built in EditGroup. The adapter passes the dialog on and does not
     * show it itself.
     */
    private OnEditGroup onEditGroup;



    public GrupChatListAdapter(Context mContext, Activity activity, ArrayList<GroupListVO> groupList, OnEditGroup onEditGroup) {
        this.mContext = mContext;
        this.groupList = groupList;
        this.activity=activity;
        this.onEditGroup=onEditGroup;
     }
    @Override
    public GrupChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_grup_chat, viewGroup, false);
        return new GrupChatListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final GrupChatListAdapter.ViewHolder viewHolder, int i) {
        final GroupListVO groupListVO = groupList.get(i);
        try {
            viewHolder.mName.setText(groupListVO.getGroupName());
            // Appending "" turns the count into a String, so setText(CharSequence) is called and
            // not setText(int), which would treat the number as a resource id.
            viewHolder.memberofgrup.setText(groupListVO.getMemberList().size() + "");
            // The member whose IP is the admin IP, as a whole and literally, is taken as admin.
            List<UserListVO> filteredList = Lists.newArrayList(Collections2.filter(
                    groupListVO.getMemberList(), new IpAddressFilter(groupListVO.getAdminIPAddress().trim())));
            // When no member matches, txtInfo is cleared, so a recycled row keeps no other
            // group's admin text.
            if (filteredList.size()>0){
                viewHolder.txtInfo.setText("Group Admin : " +filteredList.get(0).getUserName().trim());
            }else{
                viewHolder.txtInfo.setText("");
            }
         }catch (Exception e){
            e.printStackTrace();
        }
        viewHolder.mRootSingleChat.setTag(i);
        viewHolder.mRootSingleChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the group at the tagged position when the tap happens, and passes it under
                // BUNDLE_GROUP_LIST with the FROM_GROUP_LIST marker.
                int pos=Integer.parseInt(v.getTag().toString().trim());
                Intent in = new Intent(mContext, ChatScreenActivity.class);
                in.putExtra("FROM","FROM_GROUP_LIST");
                Bundle b = new Bundle();
                b.putSerializable("BUNDLE_GROUP_LIST", groupList.get(pos));
                in.putExtras(b);
                mContext.startActivity(in);
            }
        });
        viewHolder.mRootSingleChat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos=Integer.parseInt(v.getTag().toString().trim());
                // Admin rights depend only on the trimmed admin IP equalling this device's trimmed
                // IP.
                if (groupList.get(pos).getAdminIPAddress().trim().equals(Constants.getDeviceIpAddress().trim())){
                    setOptionDialog(groupList.get(pos).getGroupName().trim(),pos);
                }else{
                    // The leave request carries the admin's IP, not this device's.
                    setLeaveDialog(groupList.get(pos).getGroupName().trim( ),groupList.get(pos).getAdminIPAddress().trim( ));
                }

             // Returning true keeps the plain click from firing too after a long press.
             return true;
            }
        });
        try {
            File f=null;

            // A group's picture file is named from its trimmed name and admin IP, so renaming the
            // group or changing its admin points to a different file. new File never returns null,
            // so only exists() is checked.
            f = new File(imageFileManager.makeDir(mContext, "IntraChat/User Profile Picture"),Constants.getGroupImageName(groupListVO.getGroupName().trim(),groupListVO.getAdminIPAddress().trim()));

            if (f.exists()){
                Bitmap bitmap=imageFileManager.setProfileImageFromPath(f.getAbsolutePath());

                if (bitmap!=null){
                    viewHolder.imgProfile.setImageBitmap(bitmap);
                }else{
                    // Fallback picture: the sample drawable is converted to a bitmap and
                    // recoloured with the fixed colour. The same code runs below for a missing
                    // file.
                    int mColorCode= Color.parseColor("#1A1E23");
                    Drawable sourceDrawable = mContext.getResources().getDrawable(R.drawable.sample);
                    Bitmap sourceBitmap = Util.convertDrawableToBitmap(sourceDrawable);
                    Bitmap mFinalBitmap = Util.changeImageColorLight(sourceBitmap, mColorCode);
                    viewHolder.imgProfile.setImageBitmap(mFinalBitmap);
                }
            }else{
                int mColorCode= Color.parseColor("#1A1E23");
                Drawable sourceDrawable = mContext.getResources().getDrawable(R.drawable.sample);
                Bitmap sourceBitmap = Util.convertDrawableToBitmap(sourceDrawable);
                Bitmap mFinalBitmap = Util.changeImageColorLight(sourceBitmap, mColorCode);
                viewHolder.imgProfile.setImageBitmap(mFinalBitmap);            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-item list. Index 0 leads to a delete confirmation and any other index to
     * editing. pos is the position read at the long press.
     */
    private void setOptionDialog(final String groupName, final int pos) {
        try{
            final CharSequence[] option = {"Delete Group", "Edit Group"};
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle("Select option for '"+groupName+"'");
            builder.setItems(option, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if(which==0){
                        setDeleteDialog(groupName.trim());
                    }else{
                        EditGroup(pos);
                    }

                }
            });
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The old name is captured before the dialog opens, so the broadcast can still name the group
     * after the user renames it in the dialog.
     */
    private void EditGroup(int pos) {
        try{
            final String oldGroupName=groupList.get(pos).getGroupName().trim();
            // Only onEditGroup has an effect. onCreateGroup is part of the OnCreateGroup interface
            // and does nothing here.
            CustomDialog customDialog=new CustomDialog(mContext, activity,groupList.get(pos), new OnCreateGroup() {
                @Override
                public void onCreateGroup(String groupName, ArrayList<UserListVO> groupMember) {

                }

                @Override
                public void onEditGroup(String groupName, ArrayList<UserListVO> selected) {
                    Log.e("oldGroupName", ">> "+oldGroupName);
                    Log.e("Group Name", ">> "+groupName);
                    Log.e("Selected", ">> "+selected);

                    // The new GroupListVO has only its name and member list set; nothing else is
                    // copied from the existing group.
                    GroupListVO groupListVO=new GroupListVO();
                    groupListVO.setGroupName(groupName);
                    groupListVO.setMemberList(selected);

                    editGroup(oldGroupName,groupListVO);
                }
            });
            onEditGroup.onEditGroup(customDialog);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Sends TYPE 1007 with OLD_GROUPNAME and the edited group under BUNDLE_GROUP_LIST.
     * LocalBroadcastManager delivers it only to receivers in this process.
     */
    private void editGroup(String oldGroupName,GroupListVO groupListVO) {
        try{
            Intent intent=new Intent("BROADCAST_MAIN_SCREEN");
            intent.putExtra("TYPE",1007);
            intent.putExtra("OLD_GROUPNAME",oldGroupName);
            Bundle b = new Bundle();
            b.putSerializable("BUNDLE_GROUP_LIST", groupListVO);
            intent.putExtras(b);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog. NO has a null listener, so it only dismisses. YES sends TYPE 1006 with
     * the group name in GROUPNAME.
     */
    private void setDeleteDialog(final String trim) {
        try{
            new AlertDialog.Builder(mContext)
                    .setIcon(0)
                    .setMessage("Are you sure?\nYou want to delete '"+trim+"' group.")
                    .setCancelable(true)
                    .setNegativeButton("NO", null)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dlgInterface, int i)
                        {
                            Intent intent=new Intent("BROADCAST_MAIN_SCREEN");
                            intent.putExtra("TYPE",1006);
                            intent.putExtra("GROUPNAME",trim.trim());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                         }
                    }).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like the delete confirmation, but YES sends TYPE 1008 with the group name and the admin IP
     * passed in.
     */
    private void setLeaveDialog(final String name, final String ipAdd) {
        try{
            new AlertDialog.Builder(mContext)
                    .setIcon(0)
                    .setMessage("Are you sure?\nYou want to leave '"+name+"' group.")
                    .setCancelable(true)
                    .setNegativeButton("NO", null)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dlgInterface, int i)
                        {
                            Intent intent=new Intent("BROADCAST_MAIN_SCREEN");
                            intent.putExtra("TYPE",1008);
                            intent.putExtra("GROUPNAME",name.trim());
                            intent.putExtra("IPAddress",ipAdd.trim());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }



    /**
     * Caches the name, info, member count, root and picture views of a list_grup_chat row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgProfile;
        private TextView mName,txtInfo,memberofgrup;
        private RelativeLayout mRootSingleChat;

        public ViewHolder(View itemView) {
            super(itemView);
            memberofgrup = (TextView) itemView.findViewById(R.id.memberofgrup);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
            mName = (TextView) itemView.findViewById(R.id.txt_grupname);
            mRootSingleChat = (RelativeLayout) itemView.findViewById(R.id.rl_root_grup_chat);
            imgProfile = (CircleImageView) itemView.findViewById(R.id.imgProfile);
        }
    }
    /**
     * Predicate on a member's lower-cased IP; the constructor argument is taken literally, not as a
     * regex.
     */
    public class IpAddressFilter implements Predicate<UserListVO> {
        /**
         * Compiled with Pattern.LITERAL, so dots in an IP match only dots and never stand for any
         * character.
         */
        private final Pattern pattern;

        public IpAddressFilter(String ipAddress) {

            // Ignore Case
            this.pattern = Pattern.compile(ipAddress.toLowerCase(), Pattern.LITERAL);
        }

        /**
         * Both sides are lower-cased before matching, which makes the comparison case-insensitive.
         */
        @Override
        public boolean apply(UserListVO member) {
            boolean found = false;

            // matches takes the whole IP, so one address never matches a longer one that contains
            // it.
            if (pattern.matcher(member.getIpAdd().toLowerCase()).matches()) {
                found = true;
            }

                return found;
        }
    }

}
