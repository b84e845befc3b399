/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * The channel's splash: the subclass's colour fills the screen for a moment, then onSplashStop.
 */
package com.xduc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class GameSplashActivity extends Activity {
    private static final long SPLASH_MILLIS = 1500;

    public abstract int getBackgroundColor();

    public abstract void onSplashStop();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(getBackgroundColor());
        setContentView(view);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    onSplashStop();
            }
        }, SPLASH_MILLIS);
    }
}
