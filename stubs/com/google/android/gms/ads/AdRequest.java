package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's ad request: no ad server is reached here, so a request carries
 * nothing; it only marks that an ad was asked for.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
