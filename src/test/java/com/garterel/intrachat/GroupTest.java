package com.garterel.intrachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garterel.intrachat.Adapters.GrupChatListAdapter;
import com.garterel.intrachat.CustomViews.CustomDialog;
import com.garterel.intrachat.Model.GroupListVO;
import com.garterel.intrachat.Model.UserListVO;
import com.garterel.intrachat.Utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This phone is admin of "Team" (made through CustomDialog, with member 127.0.0.1) and member of
 * "Club", whose admin is 127.0.0.1, played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends NetworkTest {

    private MainActivity main;
    /**
     * Group list of the main screen; group() and row() read its adapter's groupList rather than
     * the drawn rows.
     */
    private RecyclerView groups;

    @Before
    public void start() throws Exception {
        main = startMainScreen();
        groups = (RecyclerView) main.findViewById(R.id.rc_grup_chat);
    }

    /**
     * Sends a wire message as the phone at 127.0.0.1 does.
     */
    private static void sendAsOtherPhone(int code, String detail) throws Exception {
        Socket socket = new Socket("127.0.0.1", 20005);
        // Wraps the detail fields, given without braces, as Code and Detail and ends with "####";
        // for example code 105 with "\"GroupName\":\"Club\"" sends
        // {"Code":105,"Detail":{"GroupName":"Club"}}####. Autoflush sends the line before the
        // close.
        new PrintWriter(socket.getOutputStream(), true).println("{\"Code\":" + code + ",\"Detail\":{" + detail + "}}####");
        socket.close();
    }

    private static String club(String groupName, String oldGroupName) {
        return "\"GroupName\":\"" + groupName + "\"," + (oldGroupName == null ? "" : "\"OldGroupName\":\"" + oldGroupName + "\",")
                + "\"AdminIPAddress\":\"127.0.0.1\","
                + "\"members\":[{\"UserName\":\"Ravi\",\"IpAdd\":\"127.0.0.1\"},"
                + "{\"UserName\":\"Asha\",\"IpAdd\":\"" + Constants.getDeviceIpAddress() + "\"},"
                + "{\"UserName\":\"Mira\",\"IpAdd\":\"127.0.0.3\"}]";
    }

    private GroupListVO group(String groupName) {
        // Lets posted list updates run before the adapter's list is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (GroupListVO group : ((GrupChatListAdapter) groups.getAdapter()).groupList) {
            // Exact, case-sensitive match; the first hit wins and null means the group is not
            // listed.
            if (group.getGroupName().equals(groupName)) return group;
        }
        return null;
    }

    private View row(String groupName) throws Exception {
        waitFor(() -> group(groupName) != null);
        int position = ((GrupChatListAdapter) groups.getAdapter()).groupList.indexOf(group(groupName));
        // A holder exists only once the RecyclerView has laid out and bound that position.
        waitFor(() -> groups.findViewHolderForAdapterPosition(position) != null);
        return groups.findViewHolderForAdapterPosition(position).itemView;
    }

    private ChatScreenActivity openChat(String groupName) throws Exception {
        row(groupName).performClick();
        // getNextStartedActivity also takes the intent off the queue, so a later assertNull in
        // longPressAndChoose sees only what happened after this.
        return Robolectric.buildActivity(ChatScreenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private Dialog pressOk(Dialog dialog, String groupName) {
        ((EditText) dialog.findViewById(R.id.edtGroupName)).setText(groupName);
        // A refused name leaves the dialog showing, so callers test isShowing on the returned
        // dialog.
        dialog.findViewById(R.id.ok).performClick();
        return dialog;
    }

    private Dialog openGroupDialog() throws Exception {
        main.findViewById(R.id.imgAddGroup).performClick();
        return loaded(ShadowDialog.getLatestDialog());
    }

    /**
     * The dialog once it shows the people list.
     */
    private Dialog loaded(Dialog dialog) throws Exception {
        RecyclerView people = (RecyclerView) dialog.findViewById(R.id.rc_single_chat);
        waitFor(() -> "Asha".equals(rowText(people, 0, R.id.txt_name)));
        return dialog;
    }

    private void createTeam() throws Exception {
        create(openGroupDialog(), "Team");
    }

    private void create(Dialog dialog, String groupName) throws Exception {
        RecyclerView people = (RecyclerView) dialog.findViewById(R.id.rc_single_chat);
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCheck).performClick();
        // An accepted group closes the dialog at once, while the list gets it later.
        assertFalse(pressOk(dialog, groupName).isShowing());
        waitFor(() -> group(groupName) != null);
    }

    private String lastRow(ChatScreenActivity chat) throws Exception {
        ListView rows = (ListView) chat.findViewById(R.id.lv);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        // getView builds the row straight from the adapter, so this works whatever the ListView
        // has drawn; the last row must be an incoming ("you") bubble.
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.you_layout).getVisibility());
        return ((TextView) row.findViewById(R.id.you_msg)).getText().toString();
    }

    private static int bubbleColor(View row) {
        // Fill colour of the incoming bubble's GradientDrawable, used to tell senders apart.
        return ((GradientDrawable) row.findViewById(R.id.llYouBubble).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Holds a finger on the row; that opens no chat.
     */
    private void longPressAndChoose(String groupName, int option) throws Exception {
        View row = row(groupName);
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moving the looper clock a second past the down event lets the long-press fire before the
        // up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was started, so the press counted as a long press and not as a click.
        assertNull(shadowOf(main).getNextStartedActivity());
        // 0 chooses delete and 1 edit in these tests; -1 leaves the shown dialog to the caller, as
        // for Club, where pressYes answers it straight away.
        if (option >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private void pressYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void groupDialogRefusesThenCreatesWithThisPhoneAsAdmin() throws Exception {
        Dialog dialog = openGroupDialog();
        // Empty name is refused and the dialog stays open.
        assertTrue(pressOk(dialog, "").isShowing());
        assertEquals("Please enter group name.", ShadowToast.getTextOfLatestToast());
        // 26 letters and 5 digits make 31 characters, one over the limit.
        pressOk(dialog, "abcdefghijklmnopqrstuvwxyz01234");
        assertEquals("Group Name valid up to 30 character.", ShadowToast.getTextOfLatestToast());
        assertTrue(pressOk(dialog, "Team").isShowing());
        assertEquals("Please select at least one member.", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.cancle).performClick();

        createTeam();
        assertEquals(Constants.getDeviceIpAddress(), group("Team").getAdminIPAddress());
        // One person was ticked and the row shows 2; the leave test below also finds 2 members
        // dropping to 1.
        assertEquals("2", rowText(groups, 0, R.id.memberofgrup));
        // Asha is this phone's saved name, so the admin shown is this phone.
        assertEquals("Group Admin : Asha", rowText(groups, 0, R.id.txtInfo));

        dialog = openGroupDialog();
        // Refused although only the case differs from Team, so names are compared ignoring case.
        assertTrue(pressOk(dialog, "team").isShowing());
        assertEquals("Group name already exist.", ShadowToast.getTextOfLatestToast());
        create(dialog, "Team (2");
    }

    @Test
    public void groupPictureFromTheCameraIsKeptForTheNewGroup() throws Exception {
        Dialog dialog = openGroupDialog();
        dialog.findViewById(R.id.civ_profole_img).performClick();
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0).performClick();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The camera result makes the app ask for a crop with request code 888.
        assertEquals(888, crop.requestCode);

        File dir = new File(Environment.getExternalStorageDirectory(), "IntraChat/User Profile Picture");
        FileOutputStream out = new FileOutputStream(new File(dir, "MyProfilePic.png"));
        // The test acts as the crop app by writing a 1024 by 1024 picture where the app expects
        // the crop.
        Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        create(dialog, "Team");
        File picture = new File(dir, Constants.getGroupImageName("Team", Constants.getDeviceIpAddress()));
        // Saved under the group's image name at half the cropped width, 1024 down to 512.
        assertEquals(512, BitmapFactory.decodeFile(picture.getPath()).getWidth());
    }

    @Test
    public void groupMessagesShowWithTheSendersName() throws Exception {
        createTeam();
        ChatScreenActivity chat = openChat("Team");
        // Code 108 reaches Team, where this phone is admin, and the sender's name is put before
        // the text.
        sendAsOtherPhone(108, "\"GroupName\":\"Team\",\"UserName\":\"Ravi\",\"Message\":\"hi\"");
        assertEquals("Ravi :\nhi", lastRow(chat));

        sendAsOtherPhone(104, club("Club", null));
        chat = openChat("Club");
        sendAsOtherPhone(109, "\"GroupName\":\"Club\",\"UserName\":\"Ravi\",\"Message\":\"hello\",\"IpAddress\":\"127.0.0.1\"");
        assertEquals("Ravi :\nhello", lastRow(chat));
        ListView rows = (ListView) chat.findViewById(R.id.lv);
        sendAsOtherPhone(109, "\"GroupName\":\"Club\",\"UserName\":\"Mira\",\"Message\":\"hey\",\"IpAddress\":\"127.0.0.3\"");
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Mira :\nhey", lastRow(chat));
        View ravi = rows.getAdapter().getView(0, null, rows);
        View mira = rows.getAdapter().getView(1, null, rows);
        // Different senders in the same group get different bubble colours.
        assertNotEquals(bubbleColor(ravi), bubbleColor(mira));
    }

    @Test
    public void editedGroupReachesListAndOpenChat() throws Exception {
        createTeam();
        longPressAndChoose("Team", 1);
        // The edit dialog has the people list too; only the name is changed.
        pressOk(loaded(ShadowDialog.getLatestDialog()), "Team2");
        waitFor(() -> group("Team2") != null && group("Team") == null);

        sendAsOtherPhone(104, club("Club", null));
        ChatScreenActivity chat = openChat("Club");
        sendAsOtherPhone(104, club("Club2", "Club"));
        waitFor(() -> group("Club2") != null && group("Club") == null);
        // The open chat's title follows the rename sent by the admin.
        assertEquals("Club2", ((TextView) chat.findViewById(R.id.txt_user_name)).getText().toString());

        // a member whose address is part of a listed one's still shows
        GroupListVO crew = new GroupListVO();
        crew.setGroupName("Crew");
        crew.setAdminIPAddress(Constants.getDeviceIpAddress());
        UserListVO ravi = new UserListVO();
        ravi.setUserName("Ravi");
        ravi.setIpAdd("27.0.0.1");
        crew.setMemberList(new ArrayList<>(Collections.singletonList(ravi)));
        // Constructing the dialog shows it, since the next line reads it as the latest dialog.
        new CustomDialog(main, main, crew, null);
        RecyclerView people = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rc_single_chat);
        waitFor(() -> "Ravi".equals(rowText(people, 1, R.id.txt_name)));
    }

    @Test
    public void deletedGroupLeavesListAndClosesOpenChat() throws Exception {
        createTeam();
        // Option 0 is delete, confirmed by the positive button next.
        longPressAndChoose("Team", 0);
        pressYes();
        waitFor(() -> group("Team") == null);

        sendAsOtherPhone(104, club("Club", null));
        ChatScreenActivity chat = openChat("Club");
        sendAsOtherPhone(105, "\"GroupName\":\"Club\"");
        // Code 105 removes the group and finishes its open chat.
        waitFor(() -> group("Club") == null && chat.isFinishing());
        assertEquals("Group is deleted by Admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leftGroupLeavesListAndAdminDropsTheMember() throws Exception {
        sendAsOtherPhone(104, club("Club", null));
        longPressAndChoose("Club", -1);
        pressYes();
        waitFor(() -> group("Club") == null);

        createTeam();
        sendAsOtherPhone(106, "\"GroupName\":\"Team\"");
        waitFor(() -> group("Team").getMemberList().size() == 1);
        // Club stays gone, as no new 104 was sent.
        assertNull(group("Club"));
    }
}
