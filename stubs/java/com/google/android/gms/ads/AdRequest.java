package com.google.android.gms.ads;

/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads), which is not served here. It
 * carries nothing: the stand-in AdView never shows an ad whatever the request.
 */
public class AdRequest {

    /** Error code handed to AdListener.onAdFailedToLoad when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
