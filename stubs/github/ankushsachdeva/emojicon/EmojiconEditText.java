/*
 * Stand-in for the EmojiconEditText of the emoji library github.ankushsachdeva.emojicon, which no
 * registry here serves: the message box, a plain EditText; the emoji are the system font's own.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
