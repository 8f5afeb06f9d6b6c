/*
 * Starts MainActivity under Robolectric and reads every ad action from the log lines the AdView
 * stub writes, so tests count loadAd entries rather than inspect views. The log gathers entries
 * from all activities a test starts, so expected load totals grow with each start, while consent
 * and profile are static and reset after every test.
 */
package com.maxlivin91.hardon;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.belratro.data.ProfileProvider;
import me.belratro.model.UserProfile;
import me.belratro.provider.MySuggestionProvider;
import me.belratro.util.ConsentChecker;
import me.belratro.view.AdFrame;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both are static; without this reset, consent or a profile set by one test would change the
     * loads of later tests.
     */
    @After
    public void tearDown() {
        ConsentChecker.setTargetingAllowed(false);
        ProfileProvider.setUserProfile(null);
    }

    private static List<String> adViewLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView"))
            messages.add(item.msg);
        return messages;
    }

    /**
     * The count covers every activity the test has started, not only the latest.
     */
    private static List<String> loads() {
        List<String> loads = new ArrayList<>();
        for (String message : adViewLog())
            if (message.startsWith("loadAd "))
                loads.add(message);
        return loads;
    }

    /**
     * Idles the main looper, for at most ten seconds, until the background task has loaded the
     * given number of ads in all, and returns the last load.
     */
    private static String awaitLoad(int count) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep give the ten-second cap; idling runs what the background
        // thread posted to the main looper.
        for (int i = 0; i < 1000 && loads().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> loads = loads();
        // Fails on a timeout and also when more loads than expected already happened.
        assertEquals(count, loads.size());
        return loads.get(count - 1);
    }

    private static AdFrame frame(Activity activity) {
        return (AdFrame) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static AdFrame start() {
        return frame(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * count is the running total for the test, e.g. 2 on the second start.
     */
    private static String startAndLoad(int count) throws InterruptedException {
        start();
        return awaitLoad(count);
    }

    @Test
    public void showsRegionalSmartBanner() throws Exception {
        AdFrame frame = start();
        assertEquals(AdView.class, frame.getChildAt(0).getClass());
        assertThat(awaitLoad(1), startsWith("loadAd unitId=" + AdFrame.CA + "0000000000 size=SMART_BANNER "));
    }

    @Test
    public void showsNoAdWhenAdsAreOff() {
        // Storing false under the default-preferences key palau turns ads off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("palau", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, frame(controller.get()).getChildCount());
        controller.pause().destroy();
        // No AdView log at all: no load and no forwarded callbacks.
        assertEquals(Collections.emptyList(), adViewLog());
    }

    @Test
    public void keywordIsNewestSavedQuery() throws Exception {
        assertThat(startAndLoad(1), containsString(" keyword=null "));
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
        suggestions.saveRecentQuery("older", null);
        // saveRecentQuery writes on a background thread; the hidden waitForSave, reached by
        // reflection, blocks until that write ends.
        ReflectionHelpers.callInstanceMethod(suggestions, "waitForSave");
        // Moves the clock a second ahead so newer is saved later than older and counts as newest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        suggestions.saveRecentQuery("newer", null);
        ReflectionHelpers.callInstanceMethod(suggestions, "waitForSave");
        // A fresh activity is needed, since the first frame loaded before any query existed.
        assertThat(startAndLoad(2), containsString(" keyword=newer "));
    }

    @Test
    public void targetsOnlyWithConsentAndProfile() throws Exception {
        Date birthday = new Date(0);
        ProfileProvider.setUserProfile(new UserProfile(birthday, 1));
        // Without consent a profile adds nothing: both targeting fields stay null.
        assertThat(startAndLoad(1), endsWith(" birthday=null gender=null"));
        ConsentChecker.setTargetingAllowed(true);
        // With consent, profile gender 1 is sent as AdRequest.GENDER_FEMALE, not as 1.
        assertThat(startAndLoad(2), endsWith(" birthday=" + birthday + " gender=" + AdRequest.GENDER_FEMALE));
        ProfileProvider.setUserProfile(new UserProfile(birthday, 2));
        assertThat(startAndLoad(3), endsWith(" gender=" + AdRequest.GENDER_MALE));
        ProfileProvider.setUserProfile(new UserProfile(birthday, 0));
        assertThat(startAndLoad(4), endsWith(" gender=" + AdRequest.GENDER_UNKNOWN));
        ProfileProvider.setUserProfile(new UserProfile(birthday, 7));
        // An unmapped code such as 7 drops only the gender; the birthday still goes out.
        assertThat(startAndLoad(5), endsWith(" birthday=" + birthday + " gender=null"));
        ProfileProvider.setUserProfile(null);
        assertThat(startAndLoad(6), endsWith(" birthday=null gender=null"));
    }

    @Test
    public void passesActivityLifecycleToAdView() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The load is logged after create alone, before start or resume.
        String load = awaitLoad(1);
        controller.start().resume().pause().destroy();
        // One AdView gets each forwarded callback exactly once, in order, after its single load.
        assertEquals(Arrays.asList(load, "resume", "pause", "destroy"), adViewLog());
    }

    @Test
    public void noFillInLandscapeFallsBackOnceToFixedSize() throws Exception {
        String[][] sizes = {{"sw720dp-land", "LEADERBOARD"}, {"sw600dp-land", "FULL_BANNER"}, {"land", "BANNER"}};
        for (int i = 0; i < sizes.length; i++) {
            RuntimeEnvironment.setQualifiers(sizes[i][0]);
            AdFrame frame = start();
            // Each round adds two loads, smart then fixed, so round i waits for total 2i+1, e.g. 3
            // when i is 1.
            awaitLoad(2 * i + 1);
            ((AdView) frame.getChildAt(0)).getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            assertThat(awaitLoad(2 * i + 2), containsString(" size=" + sizes[i][1] + " "));
            AdView fixedSize = (AdView) frame.getChildAt(0);
            fixedSize.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            // A second no-fill keeps the same fixed-size view: the fallback happens once.
            assertSame(fixedSize, frame.getChildAt(0));
        }
    }

    @Test
    public void noFallbackInPortraitOrOnOtherErrors() throws Exception {
        AdFrame frame = start();
        AdView adView = (AdView) frame.getChildAt(0);
        adView.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertSame(adView, frame.getChildAt(0));
        RuntimeEnvironment.setQualifiers("land");
        frame = start();
        adView = (AdView) frame.getChildAt(0);
        // In landscape, an error code other than ERROR_CODE_NO_FILL also keeps the view.
        adView.getAdListener().onAdFailedToLoad(0);
        assertSame(adView, frame.getChildAt(0));
        // Two loads, one per start, show that neither failure caused a fallback load.
        awaitLoad(2);
    }

    @Test
    public void rotationToPortraitReloadsSmartBanner() throws Exception {
        RuntimeEnvironment.setQualifiers("land");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AdFrame frame = frame(controller.get());
        AdView landscape = (AdView) frame.getChildAt(0);
        awaitLoad(1);
        RuntimeEnvironment.setQualifiers("port");
        // The frame survives the change but replaces its landscape AdView with a new one.
        controller.configurationChange();
        assertSame(frame, frame(controller.get()));
        assertNotSame(landscape, frame.getChildAt(0));
        assertThat(awaitLoad(2), containsString(" size=SMART_BANNER "));
        AdView portrait = (AdView) frame.getChildAt(0);
        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange();
        // Back in landscape the portrait view stays: only the move to portrait reloads.
        assertSame(portrait, frame.getChildAt(0));
    }
}
