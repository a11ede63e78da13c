// Stand-in for Google's ads SDK ad listener: a() is "ad loaded", which never happens here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }
}
