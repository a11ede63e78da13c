// Stand-in for the emojicon library's EmojiconEditText: an EditText that shows emoji as the
// system font draws them.
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The system font draws every emoji here, so there is nothing to switch. */
    public void setUseSystemDefault(boolean useSystemDefault) {
    }
}
