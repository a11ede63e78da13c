// Stand-in for Google's ads SDK ad listener: no ad is ever loaded here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
