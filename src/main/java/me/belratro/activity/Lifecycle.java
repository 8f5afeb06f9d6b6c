/*
 * MainActivity calls onResume after its super call, the others before.
 */
package me.belratro.activity;

public interface Lifecycle {

    void onResume();

    void onPause();

    void onDestroy();
}
