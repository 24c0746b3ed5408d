/*
 * Stand-in for the Emojicon of the emoji library github.ankushsachdeva.emojicon, which no registry
 * here serves: one emoji, as the text to insert.
 */
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
