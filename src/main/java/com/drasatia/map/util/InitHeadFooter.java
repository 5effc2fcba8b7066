/*
 * Styles the status bar of the activity passed in, and is called before setContentView in
 * EventActivity. On Lollipop and later it drops translucency and paints the bar white. On KitKat
 * it makes the bar translucent, and on anything older it throws.
 */
package com.drasatia.map.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class InitHeadFooter {
    public static void setHeadFooter(Activity activity) {
        Window window = activity.getWindow();
        // Lay content out behind the system bars, then switch to a light status bar
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucency cleared for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // Below KitKat this throws IllegalStateException, so the calling activity's onCreate
            // fails on those devices.
            throw new IllegalStateException();
        }
    }
}
