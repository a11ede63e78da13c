// Stand-in for the emojicon library's grid listener holder: b.a is called when an emoji is picked.
package io.github.rockerhieu.emojicon;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class b {
    public interface a {
        void a(Emojicon emojicon);
    }
}
