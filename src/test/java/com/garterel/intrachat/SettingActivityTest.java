/*
 * Checks SettingActivity under Robolectric without networking: a name is trimmed, checked and
 * saved, and a profile picture goes from camera to crop to a compressed file. The test plays the
 * camera and crop apps by handing results back and writing the crop's output file itself.
 */
package com.garterel.intrachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garterel.intrachat.Utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity update(String name) {
        // Each call builds and sets up a new activity, so a refused call leaves that instance
        // still open.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edttxt_name)).setText(name);
        activity.findViewById(R.id.btn_update).performClick();
        return activity;
    }

    @Test
    public void validNameIsSavedAndShown() {
        // Surrounding spaces are trimmed before the name is saved and shown.
        SettingActivity activity = update("  Asha  ");
        assertEquals("Asha", SessionManager.getUserName(activity));
        assertEquals("Asha", ((TextView) activity.findViewById(R.id.txt_pro_name)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrLongNameIsRefused() {
        // The unstarted activity only serves as a context for saving.
        SessionManager.saveUserName(Robolectric.buildActivity(SettingActivity.class).get(), "Old");
        // Spaces only count as empty after trimming.
        SettingActivity activity = update("   ");
        assertEquals("Please Enter User Name.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 26 letters, one over the limit of 25.
        activity = update("abcdefghijklmnopqrstuvwxyz");
        assertEquals("User Name valid up to 25 character.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Both refusals leave the saved name as it was.
        assertEquals("Old", SessionManager.getUserName(activity));
    }

    @Test
    public void cameraPictureIsCroppedCompressedAndShown() throws Exception {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        controller.get().findViewById(R.id.civ_profole_img).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0).performClick();

        IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The camera is asked for with request code 555.
        assertEquals(555, camera.requestCode);
        SettingActivity activity = controller.recreate().get(); // as after a turn while the camera is open
        // The result goes to the recreated activity, which must still know where the camera
        // picture was meant to be.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertTrue(crop.intent.getData().getPath().endsWith("My Profile Picture/Test.jpg"));
        File dir = new File(Environment.getExternalStorageDirectory(), "IntraChat/My Profile Picture");
        File cropped = new File(dir, "MyProfilePic.png");
        // The crop writes to MyProfilePic.png, given in the "output" extra.
        assertEquals(Uri.fromFile(cropped), crop.intent.getParcelableExtra("output"));

        // An empty Test.jpg lets the test check that the camera file is deleted.
        new FileOutputStream(new File(dir, "Test.jpg")).close();
        FileOutputStream out = new FileOutputStream(cropped);
        Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        File result = new File(dir, "MyProfilePicFinal.png");
        // The final picture is half the cropped width, 1024 down to 512.
        assertEquals(512, BitmapFactory.decodeFile(result.getAbsolutePath()).getWidth());
        // The crop output and the camera file are both removed afterwards.
        assertFalse(cropped.exists());
        assertFalse(new File(dir, "Test.jpg").exists());
        ImageView picture = (ImageView) activity.findViewById(R.id.civ_profole_img);
        assertEquals(512, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }
}
