/*
 * Adapter for the one-to-one chat list. Each row shows a user's name and profile picture, and
 * tapping it opens ChatScreenActivity for that user. The device's own IP reads the fixed My
 * Profile Picture file, and other users read a file named by Constants.getUserImageName. The
 * usersample drawable is the fallback when no image loads.
 */
package com.garterel.intrachat.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garterel.intrachat.ChatScreenActivity;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.R;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.ImageFileManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class SingleChatListAdapter extends RecyclerView.Adapter<SingleChatListAdapter.ViewHolder>{

    private Context mContext;
    /**
     * Kept by reference. The click handler reads it at tap time, so a row tapped after the list
     * changes uses the entry now at that position.
     */
    private ArrayList<UserListVO> userList;
    private ImageFileManager imageFileManager;



    public SingleChatListAdapter(Context mContext, ArrayList<UserListVO> userList) {
        this.mContext = mContext;
        this.userList = userList;
        imageFileManager = new ImageFileManager();

    }
    @Override
    public SingleChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_single_chat, viewGroup, false);
        return new SingleChatListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SingleChatListAdapter.ViewHolder viewHolder, int i) {
        UserListVO userListVO = userList.get(i);
        viewHolder.mName.setText(userListVO.getUserName());
        // The position is kept as the view's tag and parsed back in the listener, instead of
        // capturing the bound index in the listener.
        viewHolder.mRootSingleChat.setTag(i);
        viewHolder.mRootSingleChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the user's name and raw, untrimmed IP with the FROM_SINGLE_LIST marker,
                // which is how the chat screen can tell this start from a group start.
                int pos=Integer.parseInt(v.getTag().toString().trim());
                Intent in = new Intent(mContext, ChatScreenActivity.class);
                in.putExtra("FROM","FROM_SINGLE_LIST");
                in.putExtra("userName",userList.get(pos).getUserName());
                in.putExtra("IPAddress",userList.get(pos).getIpAdd());
                mContext.startActivity(in);
            }
        });
        try {
            File f=null;

            // The trimmed IP is compared with the device's IP, but the untrimmed IP is passed to
            // getUserImageName.
            if(userList.get(i).getIpAdd().trim().equals(Constants.getDeviceIpAddress().trim())){
                f = new File(imageFileManager.makeDir(mContext, "IntraChat/My Profile Picture"),"MyProfilePicFinal.png");
            }else{
                f = new File(imageFileManager.makeDir(mContext, "IntraChat/User Profile Picture"),Constants.getUserImageName(userList.get(i).getIpAdd()));
            }
            // The placeholder is set both when the file is missing and when decoding fails, so
            // recycled rows do not keep another user's picture.
            if (f!=null && f.exists()){
                Bitmap bitmap=imageFileManager.setProfileImageFromPath(f.getAbsolutePath());

                if (bitmap!=null){
                    viewHolder.imgProfile.setImageBitmap(bitmap);
                }else{
                    viewHolder.imgProfile.setImageResource(R.drawable.usersample);
                }

            }else{
                viewHolder.imgProfile.setImageResource(R.drawable.usersample);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }



    /**
     * Caches the name, root and picture views of a list_single_chat row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgProfile;
        private TextView mName;
        private RelativeLayout mRootSingleChat;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txt_name);
            mRootSingleChat = (RelativeLayout) itemView.findViewById(R.id.rl_root_single_chat);
            imgProfile = (CircleImageView) itemView.findViewById(R.id.imgProfile);
        }
    }

}
