/*
 * Shows a full-screen translucent dialog for creating a chat group, or for editing one when an
 * existing group is passed in. The constructor builds and shows the dialog and sends local
 * broadcasts asking the main screen for the user list and the group list. It then registers a
 * receiver that fills the shared lists the adapter reads. The OK button checks the name and the
 * members, moves the chosen picture to the group's image file and hands the result to the
 * OnCreateGroup callback. Picture selection runs through the host activity: camera or gallery,
 * then performCrop, then compressImage, each step leaving a fixed-name file in the profile-picture
 * directory.
 */
package com.garterel.intrachat.CustomViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.garterel.intrachat.Adapters.CreateGroupAdapter;
import com.garterel.intrachat.GroupAction.OnCreateGroup;
import com.garterel.intrachat.Model.GroupListVO;
import com.garterel.intrachat.Model.TCPResultVO;
import com.garterel.intrachat.Model.UDPResultsVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.R;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.HideKeyBoardMain;
import com.garterel.intrachat.Utils.IntraTextView;
import com.garterel.intrachat.Utils.ImageFileManager;
import com.garterel.intrachat.Utils.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CustomDialog {
    private Context context;
    private Activity activity;
    private Dialog mDialog;
    private IntraTextView btnCreate;
    private OnCreateGroup onCreateGroup;
    private CreateGroupAdapter adapter;
    private ArrayList<String> selectIPAddList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rcSingleChat;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<UserListVO> userList;
    private ArrayList<GroupListVO> myGroupList;
    private EditText edtGroupName;
    private Bitmap bitmap;

    private ImageFileManager imageFileManager;
    private de.hdodenhof.circleimageview.CircleImageView mProfilePic;
    private String filePath;
    private boolean isForEdit = false;
    private GroupListVO editGroupVO;
    /**
     * Receives replies on "BROADCAST_USER_LIST". A missing TYPE defaults to 1000, so any intent
     * without one is read as a user list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getIntExtra("TYPE", 1000) == 1000) {

                    UDPResultsVO receivedUDPObj = (UDPResultsVO) intent
                            .getExtras().getSerializable("BUNDLE_USER_LIST");
                    // Clearing the selection here means every user-list reply drops the user's
                    // ticks. In edit mode setEditUserList puts the group's members back and marks
                    // them selected again.
                    selectIPAddList.clear();
                    userList.clear();
                    userList.addAll(receivedUDPObj.getUserList());
                    adapter.notifyDataSetChanged();
                    if (isForEdit) setEditUserList();


                } else {


                    TCPResultVO receivedTCPObj = (TCPResultVO) intent
                            .getExtras().getSerializable("BUNDLE_GROUP_LIST");


                    // The group list is replaced only when the reply carries one, so an empty or
                    // malformed reply keeps the previous names for the duplicate check.
                    if (receivedTCPObj != null && receivedTCPObj.getGroupList() != null) {

                        myGroupList.clear();
                        myGroupList.addAll(receivedTCPObj.getGroupList());


                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Request codes passed to activity.startActivityForResult, so results for the gallery, crop
     * and camera come back to the host activity under these values.
     */
    private Integer PHOTO_PICK = 111;
    private Integer PHOTO_CROP = 888;
    private Integer PHOTO_CLICK = 555;

    public CustomDialog(Context context, Activity activity, GroupListVO editGroupVO, OnCreateGroup onCreateGroup) {
        this.context = context;
        this.onCreateGroup = onCreateGroup;
        this.editGroupVO = editGroupVO;
        this.activity = activity;
        this.imageFileManager = new ImageFileManager();
        // isForEdit must be set before createDialog runs, because createDialog and initView read
        // it to fill the fields and pick the button text.
        isForEdit = false;
        if (editGroupVO != null)
            isForEdit = true;
        createDialog();

        // The receiver is registered only after createDialog has already shown the dialog and sent
        // both requests.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("BROADCAST_USER_LIST"));
    }


    /*
     * Create dialog popup
     */
    private void createDialog() {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.create_group_dialog);
        // initView must run first: it assigns edtGroupName, btnCreate, mProfilePic and the lists
        // that setViewForEdit and the receiver use.
        initView(mDialog);
        if (isForEdit) setViewForEdit();
        mDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateGroup();
            }
        });
        mDialog.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through this button dismisses without cancelling, so the cancel listener
                // below does not also unregister. A back press or outside tap cancels and
                // unregisters there instead.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
                mDialog.dismiss();

            }
        });

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
            }
        });


        mDialog.show();
        // Both requests are answered through mMessageReceiver, which fills userList and
        // myGroupList.
        getUserListFromLocal();
        getMyGroupName();


    }

    /*
     * Initialization of views
     */
    private void initView(Dialog mView) {

        try {
            rcSingleChat = (RecyclerView) mView.findViewById(R.id.rc_single_chat);
            swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
            edtGroupName = (EditText) mView.findViewById(R.id.edtGroupName);
            btnCreate = (IntraTextView) mView.findViewById(R.id.ok);
            mProfilePic = (de.hdodenhof.circleimageview.CircleImageView) mView.findViewById(R.id.civ_profole_img);
            selectIPAddList = new ArrayList<String>();
            userList = new ArrayList<>();
            myGroupList = new ArrayList<>();
            mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            rcSingleChat.setLayoutManager(mLayoutManager);
            // The adapter keeps these same list objects, so the receiver's clear and addAll calls
            // followed by notifyDataSetChanged are what update the rows and selection.
            adapter = new CreateGroupAdapter(context, userList, selectIPAddList);
            rcSingleChat.setAdapter(adapter);
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Only a request is sent here. The spinner stops at once, and the refreshed
                    // list arrives later through mMessageReceiver.
                    refreshUserList();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });


            // Posting to the view queue turns the spinner off after the layout pass, so it is not
            // left spinning before any data arrives.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            mProfilePic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        hideKeyBoard();
                        imageSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /*
     * Hide Keyboard
     */
    private void hideKeyBoard() {
        try {

            HideKeyBoardMain.hideKeyboardActivity(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Set View for edit group
     */
    private void setViewForEdit() {
        try {
            edtGroupName.setText(editGroupVO.getGroupName());
            btnCreate.setText("Edit");
            try {
                // The group picture is stored under a name built from the group name and the admin
                // IP. The same name is rebuilt in saveImage to delete it.
                File f = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), Constants.getGroupImageName(editGroupVO.getGroupName().trim(), editGroupVO.getAdminIPAddress().trim()));
                if (f.exists()) {
                    Bitmap bitmap = imageFileManager.setProfileImageFromPath(f.getAbsolutePath());
                    if (bitmap != null) mProfilePic.setImageBitmap(bitmap);
                }
                // The existing picture is copied into the working file MyProfilePicFinal.png, so
                // saveImage still finds and renames it if the user keeps the old picture. When f
                // does not exist, the copy throws FileNotFoundException, which the inner catch
                // swallows.
                File to = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), "MyProfilePicFinal.png");
                copy(f, to);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /*
     * copy file from old location to new location
     */
    public void copy(File src, File dst) throws Exception {
        // Streams bytes through a 1 KB buffer until read reports end of stream, creating or
        // overwriting dst. An exception leaves the method before the closes run.
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /*
     * Add group members to the user list and mark them selected in edit mode
     */
    private void setEditUserList() {


        try {
            for (int i = 0; i < editGroupVO.getMemberList().size(); i++) {
                List<UserListVO> filteredList = Lists.newArrayList(Collections2.filter(userList, new IpAddressFilter(editGroupVO.getMemberList().get(i).getIpAdd().trim())));
                if (filteredList.size() == 0 && !editGroupVO.getMemberList().get(i).getIpAdd().trim().equals(Constants.getDeviceIpAddress())) {
                    userList.add(editGroupVO.getMemberList().get(i));
                }
                // Every member IP is selected, including this device's own, whether or not a row
                // was added for it.
                selectIPAddList.add(editGroupVO.getMemberList().get(i).getIpAdd().trim());
            }
            adapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Called when user click on dialog OK button
     */
    private void onCreateGroup() {
        try {
            String groupNAme = edtGroupName.getText().toString().trim();
            // The checks run in order: empty name, duplicate name, length over 30 and no members.
            // Each failure shows a toast and returns inside the try, which leaves the dialog open
            // and the receiver registered.
            if (groupNAme.equals("")) {
                Toast.makeText(context, "Please enter group name.", Toast.LENGTH_SHORT).show();
                return;
            } else if (!isForEdit) {
                // The duplicate check is skipped in edit mode, so an edited group may keep its own
                // name. Matching is case-insensitive after trimming, for example "team" collides
                // with an existing "Team ".
                List<GroupListVO> filteredList = Lists.newArrayList(Collections2.filter(myGroupList, new GroupNameFilter(groupNAme.trim())));
                Log.e("filteredList", ">> " + filteredList.size());
                if (filteredList.size() > 0) {
                    Toast.makeText(context, "Group name already exist.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (groupNAme.length() > 30) {
                Toast.makeText(context, "Group Name valid up to 30 character.", Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<UserListVO> groupMember = adapter.getMemberList();
            if (groupMember.size() == 0) {
                Toast.makeText(context, "Please select at least one member.", Toast.LENGTH_SHORT).show();
                return;
            }

            UserListVO listVO = new UserListVO();
            listVO.setUserName(SessionManager.getUserName(context).trim());
            listVO.setIpAdd(Constants.getDeviceIpAddress().trim());
            // This device is inserted as the first member before the size check, so the limit of
            // 10 includes it. Nine selected users pass; ten selected give eleven and are rejected.
            groupMember.add(0, listVO);
            if (groupMember.size() > 10) {
                Toast.makeText(context, "Maximum 10 members allow.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The picture is saved before the callback, so the group image file already exists
            // under the new name when onEditGroup or onCreateGroup runs.
            saveImage(groupNAme);
            if (isForEdit)
                onCreateGroup.onEditGroup(groupNAme, groupMember);
            else
                onCreateGroup.onCreateGroup(groupNAme, groupMember);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This point is reached after a successful callback or after an exception caught above,
        // and in both cases the receiver is released and the dialog closed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        mDialog.dismiss();
    }

    /*
     * save image with group name.
     */
    private void saveImage(String groupNAme) {

        try {
            File from = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), "MyProfilePicFinal.png");
            if (isForEdit) {
                // In edit mode the old picture, named from the old group name and admin IP, is
                // deleted first, so a renamed group does not leave its previous image behind.
                File old = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), Constants.getGroupImageName(editGroupVO.getGroupName().trim(), editGroupVO.getAdminIPAddress().trim()));
                if (old.exists()) old.delete();
            }

            if (from != null && from.exists()) {
                // The new file name uses this device's IP rather than the admin IP read in edit
                // mode. If the working file is absent, no picture is written and the old one has
                // already been deleted.
                File to = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), Constants.getGroupImageName(groupNAme.trim(), Constants.getDeviceIpAddress().trim()));
                from.renameTo(to);
            }
            // Removes the working files from the camera, crop and compress steps. After a
            // successful rename the final file is already gone, so this only clears leftovers.
            imageFileManager.deleteFile(context, "IntraChat/User Profile Picture/MyProfilePicFinal.png");
            imageFileManager.deleteFile(context, "IntraChat/User Profile Picture/MyProfilePic.png");
            imageFileManager.deleteFile(context, "IntraChat/User Profile Picture/Test.jpg");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Refresh user list
     */
    private void refreshUserList() {

        try {
            // Each request goes to the main screen's receiver with a TYPE code. 1001 is sent on
            // pull-to-refresh, while 1000 and 1005 are sent at start-up and match the receiver's
            // user-list and group-list branches.
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            intent.setPackage(context.getPackageName());
            intent.putExtra("TYPE", 1001);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Request the user list from the main screen
     */
    private void getUserListFromLocal() {

        try {
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            intent.setPackage(context.getPackageName());
            intent.putExtra("TYPE", 1000);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Request my group name list from the main screen
     */
    private void getMyGroupName() {

        try {

            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            intent.setPackage(context.getPackageName());
            intent.putExtra("TYPE", 1005);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * search user from user list filter pattern
     */
    public class IpAddressFilter implements Predicate<UserListVO> {

        private final Pattern pattern;

        public IpAddressFilter(String ipAddress) {
            pattern = Pattern.compile(ipAddress.toLowerCase(), Pattern.LITERAL);
        }

        @Override
        public boolean apply(UserListVO input) {
            boolean bool = false;
            // Only the filter's own IP is trimmed by its callers. The user's IP is lowercased but
            // not trimmed, so stray spaces in the list entry prevent a match.
            if (pattern.matcher(input.getIpAdd().toLowerCase()).matches()) {
                bool = true;
            }
            return bool;
        }
    }


    /*
     * Search group name from group name list filter pattern
     */
    public class GroupNameFilter implements Predicate<GroupListVO> {

        private final Pattern pattern;
        private String groupName;

        public GroupNameFilter(String groupName) {
            this.pattern = Pattern.compile(groupName.toLowerCase(), Pattern.LITERAL);
            this.groupName = groupName.toLowerCase();
        }

        @Override
        public boolean apply(GroupListVO input) {

            boolean bool = false;
            // Matching compares plain strings. The stored name is lowercased by the constructor
            // and the candidate is trimmed and lowercased, so case and surrounding spaces do not
            // matter.
            if (groupName.equals(input.getGroupName().trim().toLowerCase())) {
                bool = true;
            }
            return bool;
        }
    }

    /***
     * This funtion is used to show dialog box for picking image from photo library or camera
     ***/
    private void imageSelect() {
        try {

            // Builds a small chooser with two buttons added in code. Each button closes the
            // chooser and starts an activity whose result returns to the host activity under its
            // request code.
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle("Pick Photo From");
            dialog.setCancelable(true);
            Button btn_tpic = new Button(context);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(20, 30, 20, 10);
            btn_tpic.setLayoutParams(params1);
            btn_tpic.setBackgroundColor(context.getResources().getColor(R.color.second_theme_color));
            btn_tpic.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            btn_tpic.setText("Camera");
            btn_tpic.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    try {
                        dialog.dismiss();
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File f = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), "Test.jpg");
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                        filePath = Uri.fromFile(f).toString();
                        activity.startActivityForResult(cameraIntent, PHOTO_CLICK);
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            });

            Button btn_existing = new Button(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 30, 20, 10);
            btn_existing.setLayoutParams(params);
            btn_existing.setBackgroundColor(context.getResources().getColor(R.color.second_theme_color));
            btn_existing.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            btn_existing.setText("Photo Library");
            btn_existing.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    // Gallery picks return through the host activity under PHOTO_PICK. Unlike the
                    // camera path, filePath is left unchanged here.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(i, PHOTO_PICK);
                    dialog.dismiss();
                }
            });

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(btn_tpic);
            layout.addView(btn_existing);

            dialog.setView(layout);

            dialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
 This function is used to compress image
  */
    public void compressImage() {

        try {
            // MyProfilePic.png is the crop output written by performCrop. Nothing happens unless
            // that file exists.
            File f = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), "MyProfilePic.png");

            if (f.exists()) {
                filePath = f.getAbsolutePath();
                Log.e("filePath", ">> " + filePath);

                // The returned path is only logged. The preview is read from MyProfilePicFinal.png
                // by setProfileImage instead.
                String newPath = imageFileManager.compressImage(context, filePath, imageFileManager.getFilenameGroup(context));
                Log.e("newPath", ">> " + newPath);
                setProfileImage();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /*
    This function is used to set image to profile
     */
    private void setProfileImage() {
        try {
            File f = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), "MyProfilePicFinal.png");
            if (f != null && f.exists()) {
                filePath = f.getAbsolutePath();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this pass returns null and only fills in the size
                // fields.
                bitmap = BitmapFactory.decodeFile(filePath, options);
                int scale = 1;
                // A sample size of 1 decodes at full resolution. A 1024x1024 crop therefore loads
                // as a 1024x1024 bitmap.
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(filePath, options);
                mProfilePic.setImageBitmap(bitmap);

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /*
    This function is used to Crop Image
     */
    public void performCrop(Uri selectedImage) {
        try {
            //call the standard crop action intent (the user device may not support it)
            Uri picUri = null;

            // A URI whose text is empty or "null" falls back to filePath, the camera file saved by
            // imageSelect. A null selectedImage throws here and ends in the toast below.
            if (selectedImage.toString().trim().equals(null) || selectedImage.toString().trim().equals("") || selectedImage.toString().trim().equals("null")) {
                picUri = Uri.parse(filePath);
            } else {
                picUri = selectedImage;
            }


            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            // An aspect ratio of 1:1 together with an output of 1024 by 1024 asks for a square
            // crop.
            cropIntent.putExtra("aspectY", 1);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;


            //indicate output X and Y
            cropIntent.putExtra("outputX", 1024);
            cropIntent.putExtra("outputY", 1024);

            // The crop result is written to MyProfilePic.png, the file compressImage looks for.
            // With return-data false, no bitmap comes back in the result intent.
            File f = new File(imageFileManager.makeDir(context, "IntraChat/User Profile Picture"), "MyProfilePic.png");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            //retrieve data on return
            cropIntent.putExtra("return-data", false);
            //start the activity - we handle returning in onActivityResult
            activity.startActivityForResult(cropIntent, PHOTO_CROP);
        }
        //respond to users whose devices do not support the crop action
        catch (Exception e) {
            // Any failure, including no activity handling the crop action, shows a toast, and no
            // crop result will arrive.
            e.printStackTrace();
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


}
