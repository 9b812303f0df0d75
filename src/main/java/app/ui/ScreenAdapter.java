/*
 * Overwrites display metrics so that the density equals the screen width in pixels divided by 360.
 * It does this once for the application and again for each activity as it is created.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.chat.core.ui.ActivityLifecycleAdapter;

/**
 * Scales dp so that every screen is 360dp wide, the width the layouts are drawn for.
 */
public class ScreenAdapter {

    public static final float DESIGN_WIDTH_DP = 360f;

    public static void init(final Application application) {
        adapt(application.getResources().getDisplayMetrics());
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity.getResources().getDisplayMetrics());
            }
        });
    }

    public static void adapt(DisplayMetrics metrics) {
        float density = metrics.widthPixels / DESIGN_WIDTH_DP;
        // Keeps the user's font scale. For example, if density was 2.75 and scaledDensity 3.025
        // (font scale 1.1), a 1080 px width gives density 3.0 and scaledDensity 3.025 / 2.75 × 3.0
        // = 3.3.
        metrics.scaledDensity = metrics.scaledDensity / metrics.density * density;
        metrics.density = density;
        // Continuing the example, 3.0 × 160 gives 480 dpi.
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
