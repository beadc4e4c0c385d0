/*
 * Lays a full-screen splash image over an activity's window for a fixed time. show adds a
 * black-backed ImageView as the decor view's last child, so it draws above the content. A
 * main-thread callback removes that same view after SHOW_MILLIS.
 */
package com.zalbezo.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbezo.tool.MResource;

public class SplashView {
    /**
     * 2000 ms; LaunchTest idles the main looper for 2 s and expects the image gone.
     */
    private static final long SHOW_MILLIS = 2000;

    /**
     * Covers the activity with the splash image and takes it away 2 s later.
     */
    public static void show(Activity activity) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView splash = new ImageView(activity);
        splash.setScaleType(ImageView.ScaleType.FIT_CENTER);
        splash.setBackgroundColor(Color.BLACK);
        // Found by name; a missing drawable gives id 0, and the view then shows only black.
        splash.setImageResource(MResource.getIdByName(activity, "drawable", "zalbezo_splash"));
        decor.addView(splash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(splash);
            }
        }, SHOW_MILLIS);
    }
}
