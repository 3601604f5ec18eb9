package com.google.android.gms.ads;

/** Stand-in for AdMob's AdListener (ad service stand-in: only the closed event). */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
