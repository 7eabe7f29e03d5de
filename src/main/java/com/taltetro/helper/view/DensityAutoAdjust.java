package com.taltetro.helper.view;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

/**
 * 屏幕密度适配: sets the density so that the screen's width is DESIGN_WIDTH_DP wide, for the
 * application and the activity alike, keeping the user's font scale.
 */
public class DensityAutoAdjust {

    static final float DESIGN_WIDTH_DP = 360f;

    public static void load(Application application, Activity activity) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        float fontScale = appMetrics.scaledDensity / appMetrics.density;
        float density = appMetrics.widthPixels / DESIGN_WIDTH_DP;
        apply(appMetrics, density, fontScale);
        apply(activity.getResources().getDisplayMetrics(), density, fontScale);
    }

    private static void apply(DisplayMetrics metrics, float density, float fontScale) {
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
    }
}
