package com.drasatia.map.views;

import android.app.Application;

import com.estimote.coresdk.common.config.EstimoteSDK;

/**
 * Holds the label near the current location, which the location and route screens share: -1 and
 * "" while it is unknown.
 */
public class MainApplication extends Application {
    private int labelNearCurrentLocation = -1;
    private String labelNameNearCurrentLocation = "";

    @Override
    public void onCreate() {
        super.onCreate();
        EstimoteSDK.initialize(this);
    }

    public int getLabelNearCurrentLocation() {
        return labelNearCurrentLocation;
    }

    public void setLabelNearCurrentLocation(int labelNearCurrentLocation) {
        this.labelNearCurrentLocation = labelNearCurrentLocation;
    }

    public String getLabelNameNearCurrentLocation() {
        return labelNameNearCurrentLocation;
    }

    public void setLabelNameNearCurrentLocation(String labelNameNearCurrentLocation) {
        this.labelNameNearCurrentLocation = labelNameNearCurrentLocation;
    }
}
