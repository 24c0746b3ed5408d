/*
 * Read-only adapter that lists group members by name and profile picture, with no selection. The
 * profile picture comes from a fixed file for the device's own IP and from a per-user file
 * otherwise. Each row falls back to the usersample drawable when no image can be loaded.
 */
package com.garterel.intrachat.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.R;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.ImageFileManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class GroupDetailAdapter extends RecyclerView.Adapter<GroupDetailAdapter.ViewHolder>{

    private Context mContext;
    /**
     * The list is kept by reference. Changes made to it by the caller appear after the adapter is
     * notified.
     */
    private ArrayList<UserListVO> userList;
    private ImageFileManager imageFileManager;



    public GroupDetailAdapter(Context mContext, ArrayList<UserListVO> userList) {
        this.mContext = mContext;
        this.userList = userList;
        imageFileManager = new ImageFileManager();

    }
    @Override
    public GroupDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_single_chat, viewGroup, false);
        return new GroupDetailAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final GroupDetailAdapter.ViewHolder viewHolder, int i) {
        // The row is filled from userList at the bound position, and getItemCount uses the same
        // list, so the two stay in step.
        UserListVO userListVO = userList.get(i);
        viewHolder.mName.setText(userListVO.getUserName());
        viewHolder.mRootSingleChat.setTag(i);
        viewHolder.mRootSingleChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=Integer.parseInt(v.getTag().toString().trim());
            }
        });
        try {
            File f=null;

            // The device's own member reads MyProfilePicFinal.png. Other members get a file name
            // from getUserImageName, which here is given the trimmed IP.
            if(userList.get(i).getIpAdd().trim().equals(Constants.getDeviceIpAddress().trim())){
                f = new File(imageFileManager.makeDir(mContext, "IntraChat/My Profile Picture"),"MyProfilePicFinal.png");
            }else{
                f = new File(imageFileManager.makeDir(mContext, "IntraChat/User Profile Picture"),Constants.getUserImageName(userListVO.getIpAdd().trim()));
            }
            // The placeholder covers both a missing file and a file that decodes to null, so a
            // recycled row never shows another member's picture.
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
