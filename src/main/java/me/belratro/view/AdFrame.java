/*
 * Hosts a Google Mobile Ads banner inside a FrameLayout and reloads it when conditions change.
 * Each constructor starts at the smart banner size and calls refreshAd. Unless a stored preference
 * turns ads off, refreshAd builds a fresh AdView, ties its resume, pause and destroy to the
 * hosting activity, and then loads a search keyword and the user profile in a BackgroundTask
 * before it requests the ad. The orientation recorded at the end of each refresh is shared with
 * the failure callback and the configuration listener, which run refreshAd again after a landscape
 * no-fill or a landscape-to-portrait rotation.
 */
package me.belratro.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.maxlivin91.hardon.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.belratro.activity.ActivityHost;
import me.belratro.activity.Lifecycle;
import me.belratro.data.ProfileProvider;
import me.belratro.model.UserProfile;
import me.belratro.task.BackgroundTask;
import me.belratro.util.ConsentChecker;
import me.belratro.provider.MySuggestionProvider;

@SuppressWarnings("UnusedDeclaration")
public class AdFrame extends FrameLayout {

    public static final String AL = "al";
    public static final String CA = "ca-app-pub-0000000000000000/";
    public static final String NR = "nr";
    public static final String VO = "vo";
    public static final String VV = "vv";
    private static final String AMAZON = "amazon";
    private static final String IN = "international";
    private static final String MV = "mv";
    private static final String RESTRICTED = "restricted";
    private static final String RU = "ru";
    private static final String UA = "ua";
    private static final String YANDEX = "yandex";
    /**
     * These static caches are shared by every AdFrame, so each lookup map is rebuilt only until a
     * non-null id has been stored.
     */
    private static String cachedAdUnitId;
    private static String cachedRegionalAdUnitId;
    /**
     * Starts as SMART_BANNER. After a landscape no-fill it is replaced by the getSize result and
     * is never set back, so that fallback reload happens at most once per view.
     */
    private AdSize adSize;
    /**
     * Stays null until requestAd has sent a request, so configuration changes before that point
     * are ignored.
     */
    private ConfigChangeListener configChangeListener;
    /**
     * Holds a Configuration.ORIENTATION_* value and stays 0 until a refresh gets past the
     * preference check.
     */
    private int orientation;

    /**
     * Every constructor fixes the size before calling refreshAd, because refreshAd reads adSize
     * right away. Loading therefore begins as soon as the view is created or inflated.
     */
    public AdFrame(Context context) {
        super(context);
        adSize = AdSize.SMART_BANNER;
        refreshAd();
    }

    public AdFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        adSize = AdSize.SMART_BANNER;
        refreshAd();
    }

    public AdFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adSize = AdSize.SMART_BANNER;
        refreshAd();
    }

    private void setOnConfigurationChangedListener(ConfigChangeListener configChangeListener) {
        this.configChangeListener = configChangeListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (configChangeListener != null)
            configChangeListener.onConfigChanged(newConfig);
    }

    /**
     * Queries the suggestions path of MySuggestionProvider sorted by date descending and reads the
     * first row's query column. The result is the newest saved search, or null when the table has
     * no rows.
     */
    private String getKeyword() {
        Uri uri = new Uri.Builder().authority(MySuggestionProvider.AUTHORITY).appendPath("suggestions").scheme(ContentResolver.SCHEME_CONTENT).build();
        String[] projection = new String[]{"query"};
        String sortOrder = "date desc";
        String selection = null;
        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, selection, null, sortOrder);
        String query = null;
        if (cursor.moveToNext())
            query = cursor.getString(0);
        cursor.close();
        return query;
    }

    public static String getAdUnitId() {
        if (cachedAdUnitId == null) {
            Map<String, String> adUnitIds = new HashMap<>();
            adUnitIds.put(NR, CA + "0000000000");
            adUnitIds.put(AL, CA + "0000000000");
            cachedAdUnitId = adUnitIds.get(RU);
        }
        return cachedAdUnitId;
    }

    /**
     * Builds the key-to-id map but returns only the RU entry, which is then cached in
     * cachedRegionalAdUnitId.
     */
    private static String getRegionalAdUnitId() {
        if (cachedRegionalAdUnitId == null) {
            Map<String, String> adUnitIds = new HashMap<>();
            adUnitIds.put(RU, CA + "0000000000");
            adUnitIds.put(IN, CA + "0000000000");
            adUnitIds.put(RESTRICTED, CA + "0000000000");
            adUnitIds.put(NR, CA + "0000000000");
            adUnitIds.put(VO, CA + "0000000000");
            adUnitIds.put(AL, CA + "0000000000");
            adUnitIds.put(VV, CA + "0000000000");
            adUnitIds.put("site", CA + "0000000000");
            adUnitIds.put(MV, CA + "0000000000");
            adUnitIds.put(YANDEX, CA + "0000000000");
            adUnitIds.put(AMAZON, CA + "0000000000");
            adUnitIds.put(UA, CA + "0000000000");

            cachedRegionalAdUnitId = adUnitIds.get(RU);
        }
        return cachedRegionalAdUnitId;
    }

    /**
     * Fallback fixed size. If tablet_10 is true the result is LEADERBOARD; if only tablet is true
     * it is FULL_BANNER; otherwise it is BANNER.
     */
    private AdSize getSize() {
        boolean tablet10 = getContext().getResources().getBoolean(R.bool.tablet_10);
        return tablet10 ? AdSize.LEADERBOARD : (isTablet() ? AdSize.FULL_BANNER : AdSize.BANNER);
    }

    private boolean isTablet() {
        return getContext().getResources().getBoolean(R.bool.tablet);
    }

    private void refreshAd() {
        // The "palau" flag defaults to true. When it is false the method returns before clearing
        // views or recording orientation, so any ad already shown stays in place.
        boolean showAd = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("palau", true);
        if (!showAd) {
            return;
        }
        // The view's context must be an Activity that also implements ActivityHost, or these casts
        // throw ClassCastException.
        final Activity activity = (Activity) getContext();
        ActivityHost host = (ActivityHost) getContext();
        // Drops the previous AdView so a reload never stacks banners.
        removeAllViews();

        switch (AdNetwork.getCurrent()) {
            case ADMOB:
                final AdView adView = new AdView(activity);
                adView.setAdUnitId(getRegionalAdUnitId());
                adView.setAdSize(adSize);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Falls back to a fixed size only when nothing was available to fill a
                        // smart banner in landscape. Because adSize then stops being SMART_BANNER,
                        // this check cannot trigger again.
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL && adSize == AdSize.SMART_BANNER && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adSize = getSize();
                            refreshAd();
                        }
                    }
                });
                addView(adView);
                // Each refresh registers a lifecycle bound to its own new AdView, so that view is
                // paused, resumed and destroyed with the activity.
                host.addLifecycle(new Lifecycle() {
                    @Override
                    public void onResume() {
                        adView.resume();
                    }

                    @Override
                    public void onPause() {
                        adView.pause();
                    }

                    @Override
                    public void onDestroy() {
                        adView.destroy();
                    }
                });
                // doInBackground stores the profile in the userProfile field and returns the
                // newest keyword. onComplete passes the keyword to requestAd, which reads the same
                // field.
                new BackgroundTask<String>() {
                    UserProfile userProfile;

                    @Override
                    public void onComplete(String keyword, Exception e) {
                        requestAd(keyword, e);
                    }

                    @Override
                    public String doInBackground() {
                        return loadKeyword();
                    }

                    public String loadKeyword() {
                        userProfile = ProfileProvider.getUserProfile();
                        return getKeyword();
                    }

                    public void requestAd(String query, Exception e) {
                        Integer adGender = null;
                        AdRequest.Builder builder = new AdRequest.Builder().addKeyword(query);
                        // Birthday and gender are attached only when ConsentChecker allows
                        // targeting and the profile supplies them. Otherwise the request carries
                        // just the keyword.
                        if (ConsentChecker.isTargetingAllowed()) {
                            Date birthday = null;
                            Integer gender = null;
                            if (userProfile != null) {
                                birthday = userProfile.getBirthday();
                                gender = userProfile.getGender();
                            }
                            if (birthday != null) {
                                builder.setBirthday(birthday);
                            }
                            if (gender != null) {
                                // Profile gender codes map to AdRequest gender constants
                                switch (gender) {
                                    case 0:
                                        adGender = AdRequest.GENDER_UNKNOWN;
                                        break;
                                    case 1:
                                        adGender = AdRequest.GENDER_FEMALE;
                                        break;
                                    case 2:
                                        adGender = AdRequest.GENDER_MALE;
                                        break;
                                    default:
                                        break;
                                }
                                builder.setGender(adGender);
                            }
                        }
                        AdRequest adRequest = builder.build();
                        adView.loadAd(adRequest);
                        // Installed only after loadAd, so rotations before the first request do
                        // nothing. The listener reloads only while the smart size is still in use,
                        // because a fixed fallback size does not depend on orientation.
                        setOnConfigurationChangedListener(new ConfigChangeListener() {
                            @Override
                            public void onConfigChanged(Configuration newConfig) {
                                if (adSize == AdSize.SMART_BANNER && isLandscapeToPortrait(newConfig))
                                    refreshAd();
                            }
                        });
                    }
                }.execute();
                break;
            default:
                break;
        }
        // Recorded on every refresh that shows ads. The no-fill check and isLandscapeToPortrait
        // compare against this value.
        orientation = getResources().getConfiguration().orientation;
    }

    /**
     * An inner class, so isLandscapeToPortrait reads the enclosing view's orientation field.
     */
    abstract class ConfigChangeListener {
        public abstract void onConfigChanged(Configuration newConfig);

        boolean isLandscapeToPortrait(Configuration newConfig) {
            // Checks only the orientation pair, the stored orientation against the new one.
            return orientation == Configuration.ORIENTATION_LANDSCAPE && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public enum AdNetwork {
        ADMOB;
        private static AdNetwork current;

        /**
         * Defaults lazily to ADMOB. Since that is the only constant, refreshAd always takes the
         * ADMOB branch.
         */
        public static AdNetwork getCurrent() {
            if (current == null)
                current = ADMOB;
            return current;
        }
    }
}
