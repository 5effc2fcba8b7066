// Stand-in for the Estimote SDK, which no registry here serves: holds the application context that
// the app hands it at start.
package com.estimote.coresdk.common.config;

import android.content.Context;

public class EstimoteSDK {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
