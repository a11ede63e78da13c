// Stand-in for the support library's action bar (android.support.v7.app.ActionBar, called by its
// shortened name): it hands each call to the framework action bar of the activity.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Hides the bar. */
    public void b() {
        bar.hide();
    }

    /** Shows or hides the Up arrow. */
    public void a(boolean showUp) {
        bar.setDisplayHomeAsUpEnabled(showUp);
    }

    /** Sets the title. */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
