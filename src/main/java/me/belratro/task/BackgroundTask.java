/*
 * execute starts a new thread for doInBackground, then posts one onComplete to the main looper; e
 * is null on success, and result is null whenever e is set.
 */
package me.belratro.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground off the main thread, then onComplete on the main thread with its result,
 * or with the exception that it threw.
 */
public abstract class BackgroundTask<T> {

    public abstract T doInBackground() throws Exception;

    public abstract void onComplete(T result, Exception e);

    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                // Only Exception is caught, so an Error ends the thread without any onComplete.
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    error = e;
                }
                // Copied to finals because result and error are reassigned and the inner Runnable
                // can capture only effectively final locals.
                final T completedResult = result;
                final Exception completedError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete(completedResult, completedError);
                    }
                });
            }
        }).start();
    }
}
