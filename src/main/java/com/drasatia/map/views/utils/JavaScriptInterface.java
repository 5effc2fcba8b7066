/*
 * Bridges page JavaScript to Java: textFromWeb parses a JSON string, fills one WebViewEvent
 * instance that is reused across calls, and hands it to the registered listener.
 * setWebViewEventObjectListener must be called before the page sends anything.
 */
package com.drasatia.map.views.utils;

import android.webkit.JavascriptInterface;

import com.drasatia.map.Entity.WebViewEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
    WebViewEvent webViewEvent = new WebViewEvent();

    //call back
    private WebViewEventObjectListener listener = null;
    public void setWebViewEventObjectListener(WebViewEventObjectListener listener){
        this.listener = listener;
    }

    @JavascriptInterface
    public void textFromWeb(String json) {
        try {
            JSONObject j = new JSONObject(json);
            // Numbers arrive as JSON strings, e.g. {"mode":"2"} gives mode 2; a non-numeric value
            // throws NumberFormatException, which the JSONException handler does not catch.
            webViewEvent.setMode(Integer.parseInt(j.getString("mode")));
            webViewEvent.setMessage(j.getString("message"));
            webViewEvent.setNearLabel(Integer.parseInt(j.getString("nearLabel")));
            listener.onDataLoaded(webViewEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //this is call back for the data loaded
    public interface WebViewEventObjectListener{
        void onDataLoaded(WebViewEvent webViewEvent);
    }
}
