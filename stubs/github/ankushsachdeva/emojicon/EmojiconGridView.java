/*
 * Stand-in for the EmojiconGridView of the emoji library github.ankushsachdeva.emojicon, which no
 * registry here serves: a grid of the Unicode emoticons that reports the one tapped.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView implements AdapterView.OnItemClickListener {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    // The Emoticons block of Unicode, U+1F600 on
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int EMOJI_COUNT = 48;

    private OnEmojiconClickedListener onEmojiconClickedListener;

    public EmojiconGridView(Context context) {
        super(context);
        String[] emoji = new String[EMOJI_COUNT];
        for (int i = 0; i < EMOJI_COUNT; i++) {
            emoji[i] = new String(Character.toChars(FIRST_EMOJI + i));
        }
        setNumColumns(8);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emoji) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The list row's side padding is wider than a grid cell: show each emoji whole, centred
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setPadding(0, 0, 0, 0);
                cell.setGravity(Gravity.CENTER);
                return cell;
            }
        });
        setOnItemClickListener(this);
    }

    void setOnEmojiconClickedListener(OnEmojiconClickedListener onEmojiconClickedListener) {
        this.onEmojiconClickedListener = onEmojiconClickedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onEmojiconClickedListener != null) {
            onEmojiconClickedListener.onEmojiconClicked(new Emojicon((String) getItemAtPosition(position)));
        }
    }
}
