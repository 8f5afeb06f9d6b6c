// Stand-in for the ads SDK's AdSize, which this build can't fetch: the four sizes AdFrame uses,
// each naming itself in the log.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER, FULL_BANNER, LEADERBOARD, SMART_BANNER
}
