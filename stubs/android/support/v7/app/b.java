// Stand-in for the support library's FragmentActivity side of AppCompatActivity
// (android.support.v7.app.b): e() is the fragment manager, g() the Up handler.
package android.support.v7.app;

import android.support.v4.app.FragmentManager;

public class b extends d {
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }

    /** Called when Up is pressed; the default navigates up as the framework does. */
    public boolean g() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return g();
    }
}
