// Stand-in for the emojicon library's grid fragment, for its listener: onEmojiconClicked is called
// when an emoji is picked.
package io.github.rockerhieu.emojicon;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
