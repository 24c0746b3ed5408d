/*
 * Shows the list of group chats in a RecyclerView and exchanges data with the rest of the app only
 * through local broadcasts. While resumed, it listens for "BROADCAST_USER_LIST" and sends
 * "BROADCAST_MAIN_SCREEN" with TYPE 1003. A broadcast carrying a TCPResultVO refills groupList,
 * which the adapter shares, and the adapter is then notified. Pulling to refresh sends TYPE 1004,
 * and the add button opens a CustomDialog whose create callback broadcasts the new group with TYPE
 * 1002. The static groupDetailDialog holds whichever dialog was opened last, so that
 * onActivityResult can pass photo results back to it.
 */
package com.garterel.intrachat.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garterel.intrachat.Adapters.GrupChatListAdapter;
import com.garterel.intrachat.Adapters.OnEditGroup;
import com.garterel.intrachat.CustomViews.CustomDialog;
import com.garterel.intrachat.GroupAction.OnCreateGroup;
import com.garterel.intrachat.Model.GroupListVO;
import com.garterel.intrachat.Model.TCPResultVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.R;

import java.util.ArrayList;

public class GrupChatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private RecyclerView rcGrupChat;
    private android.support.v7.widget.RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This is the same list instance the adapter was built with. The receiver changes it in place
     * with clear and addAll, so the adapter only needs notifyDataSetChanged rather than a new
     * list.
     */
    private ArrayList<GroupListVO> groupList;
    private GrupChatListAdapter adapter;
    private ImageView imgAddGroup;
    /**
     * Static, so it is shared by every instance of this fragment. It is set either by the add
     * button or by the adapter's OnEditGroup callback. Until one of them runs it is null, and the
     * calls on it in onActivityResult throw and are caught.
     */
    private static CustomDialog groupDetailDialog;

    public GrupChatsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     * The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GrupChatsFragment.
     */
    public static GrupChatsFragment newInstance(String param1, String param2) {
        GrupChatsFragment fragment = new GrupChatsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets no arguments, so for fragments made by it getArguments() returns null
        // and both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_grup_chats, container, false);
        initView(mView);
        return mView;
    }

    private void initView(View mView){
        imgAddGroup = (ImageView) mView.findViewById(R.id.imgAddGroup);
        rcGrupChat = (RecyclerView) mView.findViewById(R.id.rc_grup_chat);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout1);

        groupList = new ArrayList<GroupListVO>();

        mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rcGrupChat.setLayoutManager(mLayoutManager);
        // The OnEditGroup callback keeps the dialog the adapter hands back, so photo results from
        // onActivityResult reach that dialog as well.
        adapter = new GrupChatListAdapter(getActivity(), getActivity(), groupList, new OnEditGroup() {
            @Override
            public void onEditGroup(CustomDialog groupDetail) {
                groupDetailDialog = groupDetail;
            }
        });
        rcGrupChat.setAdapter(adapter);

        // The spinner is turned on here and switched off by the Runnable posted below, which runs
        // from the view's message queue after this setup returns. The list itself only fills when
        // a broadcast arrives.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        imgAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupDetailDialog =  new CustomDialog(getActivity(), getActivity(),null, new OnCreateGroup() {
                    @Override
                    public void onEditGroup(String groupName, ArrayList<UserListVO> userListVO) {

                    }

                    @Override
                    public void onCreateGroup(String groupName, ArrayList<UserListVO> userListVO) {
                        Log.e("Group Name", ">> " + groupName);
                        Log.e("Selected", ">> " + userListVO);
                        GroupListVO groupListVO = new GroupListVO();
                        groupListVO.setGroupName(groupName);
                        groupListVO.setMemberList(userListVO);

                        // The new group is not added to groupList here. It only appears once a
                        // later list broadcast refills groupList through the receiver.
                        createGroup(groupListVO);
                    }
                });
            }
        });
    }

    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Only the request is sent. The spinner is cleared at once without waiting, and the list
        // changes later when the receiver gets a broadcast.
        refreshUserList();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        // The receiver is registered before the TYPE 1003 request goes out, so it is already
        // listening for the answer. onPause unregisters it, so no list updates are applied while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_USER_LIST"));
        getUserListFromLocal();
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }


    // ===========================================================
    // Broadcast the new group details to the main screen
    // ===========================================================
    private void createGroup(GroupListVO groupListVO){
        try {
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            // TYPE tells the main-screen receiver which action is meant: 1002 here carries a new
            // group, 1003 is sent by getUserListFromLocal on resume, and 1004 is sent by
            // refreshUserList on pull-to-refresh.
            intent.putExtra("TYPE", 1002);
            Bundle args = new Bundle();
            // GroupListVO is Serializable, so it can travel as a Bundle extra. Its adminIPAddress
            // is never set on this path and stays null.
            args.putSerializable("BUNDLE_GROUP_LIST", groupListVO);
            intent.putExtras(args);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // ===========================================================
    // Refresh user List
    // ==========================================================
    private void refreshUserList(){
        try {
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            intent.putExtra("TYPE", 1004);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ===========================================================
    // Get Local List
    // ==========================================================
    private void getUserListFromLocal(){
        try {
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            intent.putExtra("TYPE", 1003);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ==============================================================
    // Receives the group list broadcast
    // ==============================================================
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Expects a TCPResultVO under "BUNDLE_GROUP_LIST", the same key createGroup uses
                // for a single GroupListVO on another action. Missing extras or a different object
                // type throw and are caught before the adapter is notified. A null result or a
                // null list leaves groupList unchanged, but the adapter is still notified.
                TCPResultVO tcpResultVO = (TCPResultVO) intent.getExtras().getSerializable("BUNDLE_GROUP_LIST");
                if (tcpResultVO != null)
                    if (tcpResultVO.getGroupList() != null) {
                        groupList.clear();
                        groupList.addAll(tcpResultVO.getGroupList());
                    }
                Log.e("groupList Size", ">> " + groupList.size());
                // If the fragment is no longer attached, getActivity() returns null and the
                // resulting exception is caught, so the update is dropped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Request codes checked in onActivityResult. They have to equal the codes used when those
     * activities were launched for this fragment, or their results are ignored.
     */
    private Integer PHOTO_PICK = 111;
    private Integer PHOTO_CROP = 888;
    private Integer PHOTO_CLICK = 555;

    //---Image Update
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // PHOTO_CLICK (555) and PHOTO_PICK (111) results go to the dialog's performCrop, with the
        // pick passing the returned data URI. A finished PHOTO_CROP (888) calls compressImage. Any
        // other request code, or a result other than RESULT_OK, is only passed on to super.
        if (requestCode == PHOTO_CLICK && resultCode == Activity.RESULT_OK) {

            try {
                groupDetailDialog.performCrop(Uri.parse(""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PHOTO_PICK && resultCode == Activity.RESULT_OK) {
            try {
                groupDetailDialog.performCrop(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PHOTO_CROP && resultCode == Activity.RESULT_OK) {
            try {

                groupDetailDialog.compressImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback for interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
