// Stand-in for the support library's AppCompatActivity (android.support.v7.app.d): an Activity
// whose f() returns the action bar stand-in over the framework action bar.
package android.support.v7.app;

import android.app.Activity;

public class d extends Activity {
    public a f() {
        return new a(getActionBar());
    }
}
