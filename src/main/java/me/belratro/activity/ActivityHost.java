/*
 * MainActivity implements it and calls lifecycles in the order they were added.
 */
package me.belratro.activity;

/**
 * An activity that calls each added lifecycle from its own onResume, onPause and onDestroy.
 */
public interface ActivityHost {

    void addLifecycle(Lifecycle lifecycle);
}
