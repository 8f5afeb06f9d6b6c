// Stand-in for the ads SDK's AdListener: the one callback AdFrame overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
