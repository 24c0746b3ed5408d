/*
 * Shows a group's name, stored picture and member list, taken from the GroupListVO passed as
 * "BUNDLE_GROUP_LIST". After showing the members it broadcasts TYPE 1011 to the main screen asking
 * for their details, and it then takes member-name updates, group edits and deletion from
 * "BROADCAST_GROUP_MEMBER" broadcasts. On deletion it returns RESULT_OK, which the caller's
 * onActivityResult treats as the group being gone.
 */
package com.garterel.intrachat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garterel.intrachat.Adapters.GroupDetailAdapter;
import com.garterel.intrachat.Model.GroupListVO;
import com.garterel.intrachat.Model.UDPResultsVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.ImageFileManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class GroupDetailActivity extends AppCompatActivity {
    /**
     * True only between onResume and onPause or onDestroy; public static so other code can check
     * whether this screen is in front.
     */
    public static boolean isDetailOpen = false;
    private CircleImageView imgGroup;
    private TextView txtGroupName;
    private RecyclerView lstMember;
    private GroupDetailAdapter adapter;
    private GroupListVO groupListVO;
    public static String currentIP = "";
    public static String currentGroupName = "";
    private RecyclerView.LayoutManager mLayoutManager;
    private ImageFileManager imageFileManager;
    private ArrayList<UserListVO> userList;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupdetail);

        // The file manager and mContext must be set before initView, because the layout manager
        // and adapter are built with mContext.
        imageFileManager = new ImageFileManager();
        mContext = GroupDetailActivity.this;

        initView();

        getData();

        setData();
    }

    private void initView() {
        try {
            imgGroup = (CircleImageView) findViewById(R.id.imgGroup);
            txtGroupName = (TextView) findViewById(R.id.txtGroupName);
            lstMember = (RecyclerView) findViewById(R.id.lstMember);

            // The adapter is built with this list, so setData refills it in place instead of
            // replacing it.
            userList = new ArrayList<>();
            mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            lstMember.setLayoutManager(mLayoutManager);
            adapter = new GroupDetailAdapter(mContext, userList);
            lstMember.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        try {
            groupListVO = (GroupListVO) getIntent().getExtras().getSerializable("BUNDLE_GROUP_LIST");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * requires.
     */
    public void onBackClick(View view) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void setData() {
        try {
            currentIP = groupListVO.getAdminIPAddress().trim();
            currentGroupName = groupListVO.getGroupName().trim();
            txtGroupName.setText(groupListVO.getGroupName().trim());

            try {
                // The picture file is named from the trimmed group name and admin IP; if it is
                // missing or fails to decode, the layout's default image stays.
                File file = imageFileManager.makeDir(mContext, "IntraChat/User Profile Picture");
                file = new File(file, Constants.getGroupImageName(groupListVO.getGroupName().trim(), groupListVO.getAdminIPAddress().trim()));
                if (file.exists()) {
                    Bitmap bm = imageFileManager.setProfileImageFromPath(file.getAbsolutePath());
                    if (bm != null) {
                        imgGroup.setImageBitmap(bm);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing first keeps members from being duplicated when a TYPE 1007 update calls
            // this again.
            userList.clear();
            userList.addAll(groupListVO.getMemberList());
            adapter.notifyDataSetChanged();
            // Asks again for member details on every call, including after each group edit.
            getUserDetail();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserDetail() {
        try {
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            // TYPE 1011 carries the members wrapped in a UDPResultsVO, under the same
            // "BUNDLE_USER_LIST" key that replies use for a single UserListVO.
            intent.putExtra("TYPE", 1011);
            UDPResultsVO udpData = new UDPResultsVO();
            udpData.setUserList(groupListVO.getMemberList());
            Bundle bundle = new Bundle();
            bundle.putSerializable("BUNDLE_USER_LIST", udpData);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        isDetailOpen = true;
        // Registered on each resume but removed only in onDestroy, so updates still arrive while
        // the screen is paused.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_GROUP_MEMBER"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        isDetailOpen = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isDetailOpen = false;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context contxt, Intent intent) {
            try {
                int type = intent.getIntExtra("TYPE", 0);

                if (type == 1006) {
                    onDelete();
                } else if (type == 1007) {
                    groupListVO = (GroupListVO) intent.getExtras().getSerializable("BUNDLE_GROUP_LIST");
                    setData();
                } else {
                    UserListVO dto = (UserListVO) intent.getExtras().getSerializable("BUNDLE_USER_LIST");
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).getIpAdd().trim().equals(dto.getIpAdd().trim())) {
                            userList.get(i).setUserName(dto.getUserName().trim());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void onDelete() {
        try {
            // ChatScreenActivity opened this screen with request code 111 and finishes its chat
            // when it gets RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
