/*
 * Base class for the app's JSON requests. Subclasses override onSuccess for the reply shape they
 * expect. Each of the three failure overloads shows only the status code, as text, in a ViewDialog
 * on the given activity; they cover an array, an object or a plain-text error body.
 */
package com.drasatia.map.util;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON response handler that shows the status of any failed request in the activity's dialog.
 */
public abstract class StatusResponseHandler extends JsonHttpResponseHandler {
    private final Activity activity;

    public StatusResponseHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * The error body and throwable are dropped, so a 401 reply shows just 401.
     */
    private void showError(int statusCode) {
        new ViewDialog().showDialog(activity, String.valueOf(statusCode));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        showError(statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        showError(statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        showError(statusCode);
    }
}
