package com.drasatia.map;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records every script the app sends to the map page, so that a test reads them and answers a
 * script's callback as the page would.
 */
@Implements(WebView.class)
public class ShadowMapPage extends ShadowWebView {
    /** Whether the app last turned remote debugging of its web views on. */
    public static boolean debugging;
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }
    private final Map<String, ValueCallback<String>> callbacks = new HashMap<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        if (callback != null) {
            callbacks.put(script, callback);
        }
        super.evaluateJavascript(script, callback);
    }

    /** Answers the latest request for the script with the page's value. */
    public void answer(String script, String value) {
        callbacks.get(script).onReceiveValue(value);
    }

    /** The latest script that calls the page function, or null. */
    public String last(String function) {
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).contains(function + "(")) {
                return scripts.get(i);
            }
        }
        return null;
    }
}
