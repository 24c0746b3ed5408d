/*
 * Shows the people list that MainActivity holds. It asks for the list over a local broadcast when
 * the fragment resumes or is swiped, then fills its adapter from the reply. The adapter is built
 * on the same userList instance that the receiver clears and refills, so notifyDataSetChanged is
 * enough to redraw. Putting a new list object in that field would leave the adapter drawing the
 * old one. The receiver is registered only between onResume and onPause, so lists sent while the
 * fragment is paused are not seen; the request made in onResume makes up for that.
 */
package com.garterel.intrachat.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garterel.intrachat.Adapters.SingleChatListAdapter;
import com.garterel.intrachat.Model.UDPResultsVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.R;

import java.util.ArrayList;

/**
 * The people found on the network; tapping one opens a private chat.
 */
public class SingleChatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rcSingleChat;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the adapter from onCreateView on; it is only cleared and refilled in place,
     * never reassigned.
     */
    private ArrayList<UserListVO> userList;
    private SingleChatListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_single_chats, container, false);
        rcSingleChat = (RecyclerView) mView.findViewById(R.id.rc_single_chat);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);

        userList = new ArrayList<UserListVO>();
        rcSingleChat.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new SingleChatListAdapter(getActivity(), userList);
        rcSingleChat.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        return mView;
    }

    @Override
    public void onRefresh() {
        // Asks MainActivity to announce this phone again and resend its list. The spinner stops at
        // once rather than waiting for an answer, since the other phones' replies each cause a
        // fresh list later.
        askMainScreen(1001);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        // The receiver is registered before the request goes out so the reply has somewhere to
        // land.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_USER_LIST"));
        askMainScreen(1000);
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    // ===========================================================
    // 1000 asks for the people list, 1001 asks the network again
    // ===========================================================
    private void askMainScreen(int type) {
        try {
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            intent.putExtra("TYPE", type);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==============================================================
    // Receives the people list broadcast
    // ==============================================================
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The same action also carries group lists under other TYPE values (1003 to 1005
                // from MainActivity.sendGroupList), and this fragment ignores them.
                if (intent.getIntExtra("TYPE", 0) == 1000) {
                    // If a TYPE 1000 broadcast has no list extra, udpResultsVO is null; the
                    // exception lands in the catch and the shown list stays as it was.
                    UDPResultsVO udpResultsVO = (UDPResultsVO) intent.getSerializableExtra("BUNDLE_USER_LIST");
                    userList.clear();
                    userList.addAll(udpResultsVO.getUserList());
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
