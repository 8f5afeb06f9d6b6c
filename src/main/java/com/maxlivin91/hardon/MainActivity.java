/*
 * Sets one AdFrame as the whole content view and forwards the activity's resume, pause and destroy
 * to every Lifecycle registered through addLifecycle, in registration order.
 */
package com.maxlivin91.hardon;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import me.belratro.activity.ActivityHost;
import me.belratro.activity.Lifecycle;
import me.belratro.view.AdFrame;

public class MainActivity extends Activity implements ActivityHost {

    private final List<Lifecycle> lifecycles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new AdFrame(this));
    }

    @Override
    public void addLifecycle(Lifecycle lifecycle) {
        // Duplicates are kept, so a lifecycle added twice is called twice, and the list is never
        // cleared.
        lifecycles.add(lifecycle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Lifecycle lifecycle : lifecycles)
            lifecycle.onResume();
    }

    @Override
    protected void onPause() {
        // Listeners pause and are destroyed before the activity's own teardown, mirroring
        // onResume, which calls them after super.
        for (Lifecycle lifecycle : lifecycles)
            lifecycle.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (Lifecycle lifecycle : lifecycles)
            lifecycle.onDestroy();
        super.onDestroy();
    }
}
