// Stand-in for the ads SDK's AdView. No ad server answers here: each call is written to the log
// under tag "AdView", and getAdListener() lets a run or test play the network's answer.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final String TAG = "AdView";
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // A missing unit id or size is just logged as null here, while the ads SDK's loadAd throws
        // IllegalStateException until both are set.
        Log.i(TAG, "loadAd unitId=" + adUnitId + " size=" + adSize + " keyword=" + adRequest.keyword
                + " birthday=" + adRequest.birthday + " gender=" + adRequest.gender);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
