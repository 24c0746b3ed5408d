/*
 * Runs one chat screen, either a one-to-one chat with a peer or a group chat, picked by the "FROM"
 * extra. Outgoing messages are echoed into the local list and handed to the main screen as local
 * broadcasts with TYPE 1009 or 1010. Incoming messages, group edits and group deletion come back
 * as local broadcasts. Each sender IP is mapped to a shuffled colour resource in a map that is
 * handed to the adapter. onCreate must build the colours, views and adapter before reading the
 * extras, because reading the extras fills the colour map and then notifies the adapter.
 */
package com.garterel.intrachat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garterel.intrachat.Adapters.ChatAdapter;
import com.garterel.intrachat.Model.ChatVO;
import com.garterel.intrachat.Model.GroupListVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.Utils.Constants;
import com.garterel.intrachat.Utils.SessionManager;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/**
 * Public static flags and strings mirror which chat is open, so code outside this instance can
 * read them; only the latest instance's values are kept.
 */
public class ChatScreenActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView rlBack, mSend,emojiButton,imgGroupDetail;
    private ListView lvChat;
    private ArrayList<ChatVO> chatList;
    private ChatAdapter chatAdapter;
    /**
     * True only between onResume and onPause or onDestroy.
     */
    public static boolean isChatOpen = false;
    public static boolean isForGroupChat = false;
    private String mUserName = "";
    private String userIPAdd = "";
    /**
     * Holds the peer IP in a private chat, or the group admin IP in a group chat.
     */
    public static String currentIP = "";
    public static String currentGroupName = "";
    private EmojiconEditText emojiconEditText;
    private View rootView;
    private EmojiconsPopup popup;
    /**
     * Maps a trimmed sender IP to a colour resource id; it is created in setColors and passed to
     * the adapter in setList.
     */
    private HashMap<String, Integer> hashMapColor;
    private TextView txtUserName;
    private GroupListVO groupListVO;
    /**
     * Holds the ten chat colour resources in shuffled order; setColorMap indexes into it.
     */
    private ArrayList<Integer> rendomColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);
        // Order matters: setColors creates hashMapColor before setList passes it to the adapter,
        // and setIds finds lvChat and the header views before setList and getExtraBundle use them.
        setColors();
        setIds();
        setList();
        // Must run after setList, because setColorMap, reached from here, calls
        // chatAdapter.notifyDataSetChanged.
        getExtraBundle();
        setRegi();
        setEmojiAction();
    }

    private void setColors() {
        try {
            hashMapColor = new HashMap<String, Integer>();
            rendomColors = new ArrayList<Integer>();
            rendomColors.add(R.color.chat_color_1);
            rendomColors.add(R.color.chat_color_2);
            rendomColors.add(R.color.chat_color_3);
            rendomColors.add(R.color.chat_color_4);
            rendomColors.add(R.color.chat_color_5);
            rendomColors.add(R.color.chat_color_6);
            rendomColors.add(R.color.chat_color_7);
            rendomColors.add(R.color.chat_color_8);
            rendomColors.add(R.color.chat_color_9);
            rendomColors.add(R.color.chat_color_10);
            // Seeding with nanoTime gives a different colour order on each launch, so the same
            // member can get a different colour each time.
            long seed = System.nanoTime();
            Collections.shuffle(rendomColors, new Random(seed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setColorMap() {
        try {
            // Group mode gives the member at index i the colour at i modulo ten, so 12 members use
            // colours 0 to 9 and then 0 and 1 again.
            if (isForGroupChat) {
                ArrayList<UserListVO> memberList = groupListVO.getMemberList();
                for (int i = 0; i < memberList.size(); i++) {
                    Log.e("hash data", ">> " + hashMapColor.get(memberList.get(i).getIpAdd().trim()));
                    // IPs that already have a colour keep it, so calling this again after a group
                    // edit only colours newly added members.
                    if (hashMapColor.get(memberList.get(i).getIpAdd().trim()) == null) {
                        // colours repeat once there are more members than colours
                        hashMapColor.put(memberList.get(i).getIpAdd().trim(), rendomColors.get(i % rendomColors.size()));
                    }
                }
            } else {
                // In private mode the peer and the device each draw a colour independently at
                // random, so both can get the same one.
                int youC = rendomColors.get(new Random().nextInt(rendomColors.size()));
                // The peer key is userIPAdd as given in the extras, untrimmed, while the device
                // key below is trimmed.
                hashMapColor.put(userIPAdd, youC);

                int meC = rendomColors.get(new Random().nextInt(rendomColors.size()));
                hashMapColor.put(Constants.getDeviceIpAddress().trim(), meC);
            }
            Log.e("hash Map", ">> " + hashMapColor.toString());
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtraBundle() {
        try {
            // Resets the static flag first, because a previous screen may have left it set to
            // true.
            isForGroupChat = false;
            imgGroupDetail.setVisibility(View.VISIBLE);
            // A missing extras bundle throws here and is caught by the outer catch, which skips
            // setColorMap; a null "FROM" fails inside the inner try, and the colour map is still
            // built.
            String from = getIntent().getExtras().getString("FROM");
            try {
                if (from.equals("FROM_SINGLE_LIST")) {
                    imgGroupDetail.setVisibility(View.INVISIBLE);
                    isForGroupChat = false;
                    mUserName = getIntent().getExtras().getString("userName");
                    userIPAdd = getIntent().getExtras().getString("IPAddress");
                    // currentIP is published for a private chat as the peer IP.
                    currentIP = userIPAdd;
                    txtUserName.setText(mUserName);
                } else if (from.equals("FROM_GROUP_LIST")) {
                    imgGroupDetail.setVisibility(View.VISIBLE);
                    isForGroupChat = true;
                    // The group arrives as a Serializable GroupListVO; its admin IP identifies the
                    // group in currentIP.
                    groupListVO = (GroupListVO) getIntent().getExtras().getSerializable("BUNDLE_GROUP_LIST");
                    currentIP = groupListVO.getAdminIPAddress().trim();
                    currentGroupName = groupListVO.getGroupName().trim();
                    txtUserName.setText(groupListVO.getGroupName().trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs for either mode once the mode fields are set, because setColorMap reads
            // isForGroupChat and groupListVO.
            setColorMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setIds() {
        try {
            rlBack = (ImageView) findViewById(R.id.rl_back);
            imgGroupDetail = (ImageView) findViewById(R.id.imgGroupDetail);
            txtUserName = (TextView) findViewById(R.id.txt_user_name);
            mSend = (ImageView) findViewById(R.id.txt_send);
            lvChat = (ListView) findViewById(R.id.lv);
            emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
            rootView = findViewById(R.id.root_view);
            emojiButton = (ImageView) findViewById(R.id.smile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRegi() {
        try {
            rlBack.setOnClickListener(this);
            imgGroupDetail.setOnClickListener(this);
            emojiButton.setOnClickListener(this);
            mSend.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setList() {
        try {
            chatList = new ArrayList<>();
            // The adapter is told it is in group mode straight from the "FROM" extra, because
            // getExtraBundle has not set isForGroupChat yet.
            chatAdapter = new ChatAdapter(this, ChatScreenActivity.this, chatList, hashMapColor, "FROM_GROUP_LIST".equals(getIntent().getStringExtra("FROM")));
            lvChat.setAdapter(chatAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshList() {
        try {
            chatAdapter.notifyDataSetChanged();
            // Scrolls to the last row only when there is one, because setSelection(-1) on an empty
            // list has no target.
            if (chatList.size() != 0) {
                lvChat.setSelection(chatList.size() - 1);
                lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Views are compared against the stored fields, so only these four views trigger an
            // action.
            if (v.equals(rlBack)) {
                finish();
            } else if (v.equals(emojiButton)) {
                onEmojiClick();
            } else if (v.equals(mSend)) {
                onMessageSent();
            } else if (v.equals(imgGroupDetail)) {
                Intent intent = new Intent(ChatScreenActivity.this, GroupDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_GROUP_LIST", groupListVO);
                intent.putExtras(bundle);
                // Request code 111 is matched in onActivityResult, where RESULT_OK from the detail
                // screen is treated as the group being deleted.
                startActivityForResult(intent, 111);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMessageSent() {
        try {
            String newText = emojiconEditText.getText().toString().trim();
            // The field is cleared before the blank check, so whitespace-only input is also wiped
            // without sending.
            emojiconEditText.getText().clear();
            if (!newText.trim().equals("")) {
                if (isForGroupChat) {
                    sentGAMessage(newText);
                } else {
                    sentPMessage(newText);
                }

                // The local echo is tagged with the device IP, the same trimmed key setColorMap
                // uses for the device in private mode, and is stamped with the local time.
                ChatVO chatVO = new ChatVO();
                chatVO.setMessage(newText);
                chatVO.setUserIPAddress(Constants.getDeviceIpAddress().trim());
                chatVO.setUserName(SessionManager.getUserName(ChatScreenActivity.this));
                chatVO.setMessageTime(Constants.getCurrentTime());
                chatList.add(chatVO);
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sentPMessage(String newText) {
        try {
            // TYPE 1009 marks a private message; the main screen receives the sender name, the
            // text and the peer IP to deliver to.
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            intent.putExtra("TYPE", 1009);
            intent.putExtra("userName", SessionManager.getUserName(ChatScreenActivity.this));
            intent.putExtra("message", newText);
            intent.putExtra("IPAddress", userIPAdd);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sentGAMessage(String newText) {
        try {
            Intent intent = new Intent("BROADCAST_MAIN_SCREEN");
            // TYPE 1010 marks a group message; it carries the group name and is addressed to the
            // admin IP, not to each member.
            intent.putExtra("TYPE", 1010);
            intent.putExtra("GROUPNAME", groupListVO.getGroupName().trim());
            intent.putExtra("userName", SessionManager.getUserName(ChatScreenActivity.this));
            intent.putExtra("message", newText);
            intent.putExtra("IPAddress", groupListVO.getAdminIPAddress().trim());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEmojiClick() {
        try {
            if (!popup.isShowing()) {
                // With the soft keyboard already up, the popup can open at once over the
                // keyboard's area.
                if (popup.isKeyBoardOpen()) {
                    popup.showAtBottom();
                    changeEmojiKeyboardIcon(emojiButton, R.drawable.keyboard);
                } else {
                    // With no keyboard, focus the field and queue the popup with
                    // showAtBottomPending, then ask for the keyboard the popup is sized against.
                    emojiconEditText.setFocusableInTouchMode(true);
                    emojiconEditText.requestFocus();
                    popup.showAtBottomPending();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(emojiconEditText, InputMethodManager.SHOW_IMPLICIT);
                    changeEmojiKeyboardIcon(emojiButton, R.drawable.keyboard);
                }
            } else {
                // Dismissing triggers the dismiss listener set in setEmojiAction, which switches
                // the button back to the smiley icon.
                popup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEmojiAction() {
        try {
            // The popup is anchored to the root view so it can measure the soft keyboard's height.
            popup = new EmojiconsPopup(rootView, this);

            //Will automatically set size according to the soft keyboard size
            popup.setSizeForSoftKeyboard();

            //If the emoji popup is dismissed, change emojiButton to smiley icon
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    changeEmojiKeyboardIcon(emojiButton, R.drawable.emo);
                }
            });

            //If the text keyboard closes, also dismiss the emoji popup
            popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
                @Override
                public void onKeyboardOpen(int keyBoardHeight) {
                }

                @Override
                public void onKeyboardClose() {
                    if (popup.isShowing())
                        popup.dismiss();
                }
            });

            //On emoji clicked, add it to edittext
            popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    if (emojiconEditText == null || emojicon == null) {
                        return;
                    }

                    int start = emojiconEditText.getSelectionStart();
                    int end = emojiconEditText.getSelectionEnd();
                    // A negative selection start means the field has no cursor, so the emoji goes
                    // at the end.
                    if (start < 0) {
                        emojiconEditText.append(emojicon.getEmoji());
                    } else {
                        // Replaces the selected range, with min and max covering a selection made
                        // backwards; with the text "hi" and the cursor at offset 1, start and end
                        // are both 1 and the emoji is inserted between the two letters.
                        emojiconEditText.getText().replace(Math.min(start, end),
                                Math.max(start, end),
                                emojicon.getEmoji(),
                                0,
                                emojicon.getEmoji().length());
                    }
                }
            });

            //On backspace clicked, emulate the KEYCODE_DEL key event
            popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
                @Override
                public void onEmojiconBackspaceClicked(View v) {
                    // Action 0 is ACTION_DOWN, so dispatching this KEYCODE_DEL press deletes like
                    // one tap of the keyboard's delete key.
                    KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                    emojiconEditText.dispatchKeyEvent(event);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------METHOD TO CHANGE EMOJI ICON----------------------------------//
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        try {
            iconToBeChanged.setImageResource(drawableResourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves a content Uri to its file path via the "_data" column
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isChatOpen = true;
        // The message receiver listens only while the screen is in the foreground, and is removed
        // in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("BROADCAST_CHAT_MESSAGE"));
        // The group-edit receiver is added on every resume and is removed only in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceive, new IntentFilter("BROADCAST_EDIT_GROUP"));
    }

    @Override
    protected void onDestroy() {
        isChatOpen = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceive);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isChatOpen = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver updateReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            try {
                int type = intent.getIntExtra("TYPE", 0);
                // TYPE 1007 carries an edited group; the header and statics are refreshed, and
                // setColorMap adds colours only for new member IPs.
                if (type == 1007) {
                    groupListVO = (GroupListVO) intent.getExtras().getSerializable("BUNDLE_GROUP_LIST");
                    currentIP = groupListVO.getAdminIPAddress().trim();
                    currentGroupName = groupListVO.getGroupName().trim();
                    txtUserName.setText(groupListVO.getGroupName().trim());
                    setColorMap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context contxt, Intent intent) {
            try {
                int type = intent.getIntExtra("TYPE", 0);
                // TYPE 1006 (deleted by the admin) and TYPE 1012 (admin unreachable) both close
                // the chat with a toast.
                if (type == 1006) {
                    onDeleteGrp("Group is deleted by Admin");
                } else if (type == 1012) {
                    onDeleteGrp("Group Admin is unreachable");
                } else if (type == 1007) {
                    groupListVO = (GroupListVO) intent.getExtras().getSerializable("BUNDLE_GROUP_LIST");
                    currentIP = groupListVO.getAdminIPAddress().trim();
                    currentGroupName = groupListVO.getGroupName().trim();
                    txtUserName.setText(groupListVO.getGroupName().trim());
                    setColorMap();
                } else {
                    ChatVO chatVO = new ChatVO();
                    chatVO.setMessage(intent.getStringExtra("Message"));
                    chatVO.setUserIPAddress(intent.getStringExtra("IpAddress"));
                    chatVO.setUserName(intent.getStringExtra("Name"));
                    // The time is stamped on receipt, not taken from the sender.
                    chatVO.setMessageTime(Constants.getCurrentTime());
                    chatList.add(chatVO);
                    refreshList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void onDeleteGrp(String msg) {
        try {
            Toast.makeText(ChatScreenActivity.this, msg, Toast.LENGTH_SHORT).show();
            // Finishing right after the toast works because a Toast stays on screen after its
            // activity ends.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK can only come from GroupDetailActivity's onDelete, which sets it when the
        // group is deleted, so this closes the chat too.
        if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                onDeleteGrp("Group is deleted by Admin");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
