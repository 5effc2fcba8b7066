package com.drasatia.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.standin.Browser;
import com.drasatia.map.standin.Screens;
import com.drasatia.map.standin.StandIns;
import com.drasatia.map.util.Constants;
import com.drasatia.map.views.LoginActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs the app's screens against the stand-in servers, signed in as the app signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapPage.class)
public abstract class AppTest {
    protected static final String AN = "an.nguyen@drasatia.example";
    protected static final String BINH = "binh.tran@drasatia.example";

    @BeforeClass
    public static void startStandIns() throws IOException {
        StandIns.start();
    }

    /** Signs in through LoginActivity and the browser; returns the intent of the screen it opens. */
    protected static Intent signIn(String email) throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(login, "Sign in");
        String page = shadowOf(login).getNextStartedActivity().getDataString();
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(Browser.signIn(page, email)));
        return Screens.nextStarted(Robolectric.buildActivity(LoginActivity.class, redirect).setup().get());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Makes the requests that follow carry a token the sign-in server never issued. */
    protected static void withUnknownToken() {
        SingletonClass.getInstance().setToken("never-issued");
    }

    /** Waits for the app's ViewDialog to show the text. */
    protected static void awaitDialog(String text) {
        Screens.idleUntil("a dialog saying " + text, () -> text.equals(dialogText()));
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(R.id.text_dialog);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static ShadowMapPage page(View mapWebView) {
        return Shadow.extract(mapWebView);
    }

    /** Tells the app that its map page has loaded, as the web view would. */
    protected static ShadowMapPage pageLoaded(View mapWebView) {
        ShadowMapPage page = page(mapWebView);
        page.getWebViewClient().onPageFinished((WebView) mapWebView, Constants.URL_HTML_WEBVIEW);
        return page;
    }

    /** The texts of each row of the list, as its adapter shows them. */
    protected static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Waits until the list's rows start with these texts. */
    protected static void awaitNames(ListView list, String... names) {
        List<String> shown = new ArrayList<>();
        try {
            Screens.idleUntil("the rows " + Arrays.toString(names), () -> {
                shown.clear();
                for (List<String> row : rows(list)) {
                    shown.add(row.get(0));
                }
                return shown.equals(Arrays.asList(names));
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", not " + shown);
        }
    }

    protected static void tapRow(ListView list, int position) {
        later();
        list.getAdapter().getView(position, null, list).performClick();
        Screens.idleUntil("the tap", () -> true);
    }

    /** Lets the one-second guards against double taps pass. */
    protected static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }
}
