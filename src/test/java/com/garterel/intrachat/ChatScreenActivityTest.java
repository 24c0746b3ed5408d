/*
 * Checks the emoji popup on a private chat screen. The root view is shrunk by 300 pixels, and
 * tapping the smile button must show a popup exactly that high. Tapping the first emoji must then
 * put it at the cursor in the message field.
 */
package com.garterel.intrachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ChatScreenActivityTest {

    @Test
    public void tappedEmojiGoesIntoTheMessageAtTheCursor() {
        Intent intent = new Intent().putExtra("FROM", "FROM_SINGLE_LIST")
                .putExtra("userName", "Ravi").putExtra("IPAddress", "127.0.0.1");
        ChatScreenActivity activity = Robolectric.buildActivity(ChatScreenActivity.class, intent).setup().get();
        EditText message = (EditText) activity.findViewById(R.id.emojicon_edit_text);
        message.setText("ab");
        message.setSelection(1);

        View root = activity.findViewById(R.id.root_view);
        // The 300 taken off the root height here is the popup height asserted below.
        root.layout(0, 0, root.getWidth(), root.getHeight() - 300);
        activity.findViewById(R.id.smile).performClick();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(300, popup.getHeight());
        // The grid is the second child of the popup content; position 0 is its first emoji.
        GridView grid = (GridView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        // With the cursor set at 1, the emoji goes between a and b.
        assertEquals("a\uD83D\uDE00b", message.getText().toString());
    }
}
