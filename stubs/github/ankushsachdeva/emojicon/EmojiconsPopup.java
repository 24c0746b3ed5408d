/*
 * Stand-in for the EmojiconsPopup of the emoji library github.ankushsachdeva.emojicon, which no
 * registry here serves: a popup over the soft keyboard with a grid of emoji and a backspace key,
 * telling its listeners of taps. Whether the keyboard is up is read off the root view's height,
 * which shrinks while it is (adjustResize); the popup takes the keyboard's height.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow implements View.OnLayoutChangeListener {

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    // A smaller shrink of the root view, in pixels, is not taken for a keyboard
    private static final int MIN_KEYBOARD_HEIGHT = 100;

    private final View rootView;
    private final EmojiconGridView gridView;
    private int fullHeight;
    private boolean isOpened;
    private boolean pendingOpen;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        // This stub shows one grid of 48 emoticons; the library's popup pages through several
        // emoji categories with a recents tab.
        gridView = new EmojiconGridView(context);
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setGravity(Gravity.CENTER);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFEEEEEE);
        layout.addView(backspace, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setSizeForSoftKeyboard() {
        rootView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top;
        fullHeight = Math.max(fullHeight, height);
        int keyBoardHeight = fullHeight - height;
        if (keyBoardHeight > MIN_KEYBOARD_HEIGHT) {
            setHeight(keyBoardHeight);
            if (!isOpened) {
                isOpened = true;
                if (onSoftKeyboardOpenCloseListener != null) {
                    onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                }
                if (pendingOpen) {
                    pendingOpen = false;
                    showAtBottom();
                }
            }
        } else if (isOpened) {
            isOpened = false;
            if (onSoftKeyboardOpenCloseListener != null) {
                onSoftKeyboardOpenCloseListener.onKeyboardClose();
            }
        }
    }

    public boolean isKeyBoardOpen() {
        return isOpened;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup once the keyboard is up.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        onSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }
}
