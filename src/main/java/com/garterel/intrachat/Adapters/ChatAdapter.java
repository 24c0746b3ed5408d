/*
 * Binds a list of ChatVO messages to chat rows, putting each message on the local side when the
 * sender's trimmed IP address equals the device's and on the remote side otherwise. getView
 * inflates style_chat_row only when no recycled view is given and caches its child views in a
 * ChatViewHolder, then fills in the text, avatar and bubble color for the position. The avatar
 * comes from a stored picture file when that file decodes. Otherwise it is a sample user drawable
 * tinted with the sender's color from hashMapColor, which also colors the bubble and the avatar
 * border. In group chats the sender's name is put before the message.
 */
package com.garterel.intrachat.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garterel.intrachat.Model.ChatVO;
import com.garterel.intrachat.R;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.ImageFileManager;
import com.garterel.intrachat.Utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatAdapter extends BaseAdapter {

    private Context mContext;
    private Activity mActivity;
    /**
     * Maps a trimmed sender IP address to a color resource id, which is resolved through
     * getResources().getColor for bubbles, borders and tinted avatars.
     */
    private HashMap<String, Integer> hashMapColor;
    /**
     * Kept by reference from the constructor, so getCount and getView always read the caller's
     * current list contents.
     */
    private ArrayList<ChatVO> chatList;
    private ImageFileManager imageFileManager;
    private boolean isForGroupChat;

    public ChatAdapter(Context mContext, Activity mActivity, ArrayList<ChatVO> chatList, HashMap<String, Integer> hashMapColor, boolean isForGroupChat) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.hashMapColor = hashMapColor;
        this.chatList = chatList;
        this.isForGroupChat = isForGroupChat;

        imageFileManager = new ImageFileManager();
    }

    @Override
    public int getCount() {
        // Row count follows the list size directly; an empty list gives no rows.
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View myView, ViewGroup parent) {

        final ChatViewHolder holder;

        // A null view means no row can be recycled, so the layout is inflated and its children are
        // looked up once and cached in the holder.
        if (myView == null) {
            myView = LayoutInflater.from(mContext).inflate(R.layout.style_chat_row, null);
            holder = new ChatViewHolder();

            holder.me_msg = (TextView) myView.findViewById(R.id.me_msg);
            holder.you_msg = (TextView) myView.findViewById(R.id.you_msg);
            holder.llYouBubble = (LinearLayout) myView.findViewById(R.id.llYouBubble);
            holder.llMeBubble = (LinearLayout) myView.findViewById(R.id.llMeBubble);
            holder.me_img_view = (CircleImageView) myView.findViewById(R.id.me_img_view);
            holder.you_img_view = (CircleImageView) myView.findViewById(R.id.you_img_view);
            holder.me_layout = (RelativeLayout) myView.findViewById(R.id.me_layout);
            holder.you_layout = (RelativeLayout) myView.findViewById(R.id.you_layout);

            // The holder is stored under the layout id as a keyed tag because the plain tag is
            // overwritten with the position below; a keyed tag lets both values live on the same
            // view.
            myView.setTag(R.layout.style_chat_row, holder);
        } else {
            holder = (ChatViewHolder) myView.getTag(R.layout.style_chat_row);
        }

        myView.setTag(position);

        // Both texts are cleared because a recycled row may still hold the previous message in the
        // side that is about to be hidden.
        holder.me_msg.setText("");
        holder.you_msg.setText("");

        if (chatList.get(position).getUserIPAddress().trim().equals(Constants.getDeviceIpAddress().trim())) {
            holder.me_layout.setVisibility(View.VISIBLE);
            holder.you_layout.setVisibility(View.GONE);

            if(isForGroupChat) {
                // In group chats the name goes on its own line above the message, for example name
                // "Ann" and message "hi" give "Ann :\nhi".
                holder.me_msg.setText(chatList.get(position).getUserName().trim() + " :\n" + chatList.get(position).getMessage().trim());
            } else {
                holder.me_msg.setText(chatList.get(position).getMessage().trim());
            }
            try {
                // The local avatar is always read from the fixed file MyProfilePicFinal.png, the
                // same file SettingActivity shows as the profile picture.
                File file = new File(imageFileManager.makeDir(mContext, "IntraChat/My Profile Picture"), "MyProfilePicFinal.png");
                if (file.exists()) {
                    Bitmap bitmap = imageFileManager.setProfileImageFromPath(file.getAbsolutePath());
                    if(bitmap != null) {
                        holder.me_img_view.setImageBitmap(bitmap);
                    } else {
                        // When the file exists but does not decode, the tinted default avatar is
                        // used. If the sender has no entry in hashMapColor, unboxing the null
                        // color throws and the catch below only prints it.
                        final int mColorCode = mContext.getResources().getColor(hashMapColor.get(chatList.get(position).getUserIPAddress().trim()));
                        Drawable sourceDrawable = mContext.getResources().getDrawable(R.drawable.usersample);
                        Bitmap sourceBitmap = Util.convertDrawableToBitmap(sourceDrawable);
                        Bitmap mFinalBitmap = Util.changeImageColorDark(sourceBitmap, mColorCode);
                        holder.me_img_view.setImageBitmap(mFinalBitmap);
                    }
                } else {
                    final int mColorCode = mContext.getResources().getColor(hashMapColor.get(chatList.get(position).getUserIPAddress().trim()));
                    Drawable sourceDrawable = mContext.getResources().getDrawable(R.drawable.usersample);
                    Bitmap sourceBitmap = Util.convertDrawableToBitmap(sourceDrawable);
                    Bitmap mFinalBitmap = Util.changeImageColorDark(sourceBitmap, mColorCode);
                    holder.me_img_view.setImageBitmap(mFinalBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bubble and border are colored in their own try block, so a failure while loading the
            // avatar does not stop the bubble color from being set.
            try{
                // The background must be a GradientDrawable for this cast to work. It is mutated
                // first, so other views made from the same drawable keep their own color.
                GradientDrawable drawable = (GradientDrawable) holder.llMeBubble.getBackground().mutate();
                drawable.setColor(mContext.getResources().getColor(hashMapColor.get(chatList.get(position).getUserIPAddress().trim())));
                holder.me_img_view.setBorderColor(mContext.getResources().getColor(hashMapColor.get(chatList.get(position).getUserIPAddress().trim())));
            } catch (Exception e){
                e.printStackTrace();
            }

        } else {

            holder.me_layout.setVisibility(View.GONE);
            holder.you_layout.setVisibility(View.VISIBLE);

            if(isForGroupChat) {
                holder.you_msg.setText(chatList.get(position).getUserName().trim() + " :\n" + chatList.get(position).getMessage().trim());
            } else {
                holder.you_msg.setText(chatList.get(position).getMessage().trim());
            }
            try {
                // The remote avatar file name is built from the sender's IP address through
                // Constants.getUserImageName, so each remote user has one picture file in that
                // folder.
                File file = new File(imageFileManager.makeDir(mContext, "IntraChat/User Profile Picture"), Constants.getUserImageName(chatList.get(position).getUserIPAddress()));
                if (file.exists()) {
                    Bitmap bitmap = imageFileManager.setProfileImageFromPath(file.getAbsolutePath());
                    if(bitmap != null){
                        holder.you_img_view.setImageBitmap(bitmap);
                    } else {
                        final int mColorCode = mContext.getResources().getColor(hashMapColor.get(chatList.get(position).getUserIPAddress().trim()));
                        Drawable sourceDrawable = mContext.getResources().getDrawable(R.drawable.usersample);
                        Bitmap sourceBitmap = Util.convertDrawableToBitmap(sourceDrawable);
                        Bitmap mFinalBitmap = Util.changeImageColorDark(sourceBitmap, mColorCode);
                        holder.you_img_view.setImageBitmap(mFinalBitmap);
                    }
                } else {
                    final int mColorCode = mContext.getResources().getColor(hashMapColor.get(chatList.get(position).getUserIPAddress().trim()));
                    Drawable sourceDrawable = mContext.getResources().getDrawable(R.drawable.usersample);
                    Bitmap sourceBitmap = Util.convertDrawableToBitmap(sourceDrawable);
                    Bitmap mFinalBitmap = Util.changeImageColorDark(sourceBitmap, mColorCode);
                    holder.you_img_view.setImageBitmap(mFinalBitmap);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // The remote bubble is mutated before it is colored, for the same reason as the
                // local bubble, so one sender's color does not spread to other rows.
                GradientDrawable drawable = (GradientDrawable) holder.llYouBubble.getBackground().mutate();
                drawable.setColor(mContext.getResources().getColor(hashMapColor.get(chatList.get(position).getUserIPAddress().trim())));
                holder.you_img_view.setBorderColor(mContext.getResources().getColor(hashMapColor.get(chatList.get(position).getUserIPAddress().trim())));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return myView;
    }

    /**
     * Holds the views of both sides of a row; getView makes exactly one side visible each time it
     * binds a position.
     */
    class ChatViewHolder {
        TextView me_msg, you_msg;
        LinearLayout llMeBubble, llYouBubble;
        CircleImageView me_img_view, you_img_view;
        RelativeLayout me_layout, you_layout;
    }
}
