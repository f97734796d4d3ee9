/*
 * Stand-in for the mobile ads SDK's ad request (an ad service, not rebuilt): it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
