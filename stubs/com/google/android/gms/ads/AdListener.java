/*
 * Stand-in for the mobile ads SDK's listener (an ad service, not rebuilt): no ad ever loads, so
 * it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
