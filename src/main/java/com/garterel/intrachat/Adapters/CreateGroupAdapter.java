/*
 * Adapter for the create-group screen: each row shows a user's name, profile picture and a check
 * icon that adds or removes the user's IP in a selection list. Users are selected and looked up by
 * their trimmed IP string, not by row position. The selection list is the caller's own object, so
 * each tap here changes it in place, and getMemberList turns it back into user objects on request.
 */
package com.garterel.intrachat.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.R;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.ImageFileManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class CreateGroupAdapter extends RecyclerView.Adapter<CreateGroupAdapter.ViewHolder>{

    private Context mContext;
    private ArrayList<UserListVO> userList;
    private ImageFileManager imageFileManager;
    /**
     * Trimmed IP strings of the checked users. It holds the same object the caller passed in, so
     * the caller sees every toggle without a callback.
     */
    private ArrayList<String> selectIPAddList;
    /**
     * Walks userList in order and keeps each user whose trimmed IP is in the selection. Selected
     * IPs with no matching user are skipped, and two users sharing one IP are both returned. An
     * empty selection gives an empty list.
     */
    public ArrayList<UserListVO> getMemberList(){
        ArrayList<UserListVO> memberList=new ArrayList<>();
        for (int i=0;i<userList.size();i++){
            if (selectIPAddList.contains(userList.get(i).getIpAdd().trim())){
               memberList.add(userList.get(i));
            }
        }
        return memberList;
    }

    public CreateGroupAdapter(Context mContext, ArrayList<UserListVO> userList, ArrayList<String> selectedIPAddList) {
        this.mContext = mContext;
        this.userList = userList;
        this.selectIPAddList =selectedIPAddList;
        imageFileManager = new ImageFileManager();

    }
    @Override
    public CreateGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_create_group, viewGroup, false);
        return new CreateGroupAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CreateGroupAdapter.ViewHolder viewHolder, int i) {
        UserListVO userListVO = userList.get(i);
        viewHolder.mName.setText(userListVO.getUserName());
        // Both branches set an icon because rows are recycled, and a holder must not keep the
        // check state of the user it showed before.
        if (selectIPAddList.contains(userList.get(i).getIpAdd().trim())) {
            viewHolder.imgCheck.setImageResource(R.drawable.check_icon);
        }else{
            viewHolder.imgCheck.setImageResource(R.drawable.uncheck_icon);
        }
        // The position is stored on the view and read back in the listener, so the click always
        // acts on the row this holder was last bound to.
        viewHolder.imgCheck.setTag(i);
        viewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=Integer.parseInt(v.getTag().toString().trim());
                if (selectIPAddList.contains(userList.get(pos).getIpAdd().trim())){
                    viewHolder.imgCheck.setImageResource(R.drawable.uncheck_icon);
                    selectIPAddList.remove(selectIPAddList.indexOf(userList.get(pos).getIpAdd().trim()));
                }else{
                    viewHolder.imgCheck.setImageResource(R.drawable.check_icon);
                    selectIPAddList.add(userList.get(pos).getIpAdd().trim());
                }
            }
        });
        viewHolder.mRootSingleChat.setTag(i);
        viewHolder.mRootSingleChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=Integer.parseInt(v.getTag().toString().trim());
             }
        });
        try {
            File f=null;

            // The device's own row reads a fixed file from the My Profile Picture folder. Every
            // other user's file name comes from Constants.getUserImageName with the untrimmed IP.
            if(userList.get(i).getIpAdd().trim().equals(Constants.getDeviceIpAddress().trim())){
                f = new File(imageFileManager.makeDir(mContext, "IntraChat/My Profile Picture"),"MyProfilePicFinal.png");
            }else{
                f = new File(imageFileManager.makeDir(mContext, "IntraChat/User Profile Picture"),Constants.getUserImageName(userList.get(i).getIpAdd()));
            }
            // The placeholder is used both when the file is missing and when decoding returns
            // null.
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
     * Looks up the four child views once per inflated row, so binding does no view searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgProfile;
        private TextView mName;
        private RelativeLayout mRootSingleChat;
        private ImageView imgCheck;
        public ViewHolder(View itemView) {
            super(itemView);
            imgCheck=(ImageView)itemView.findViewById(R.id.imgCheck);
            mName = (TextView) itemView.findViewById(R.id.txt_name);
            mRootSingleChat = (RelativeLayout) itemView.findViewById(R.id.rl_root_single_chat);
            imgProfile = (CircleImageView) itemView.findViewById(R.id.imgProfile);
        }
    }

}
