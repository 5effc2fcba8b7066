// The start command (see README): starts the stand-in servers, then the launcher activity Wellcome
// under Robolectric, and follows the screens it opens through sign-in to MainActivity, printing what
// each shows. Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.drasatia.map.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.drasatia.map.R;
import com.drasatia.map.views.LoginActivity;
import com.drasatia.map.views.MainActivity;
import com.drasatia.map.views.Wellcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String EMAIL = System.getProperty("map.email", "an.nguyen@drasatia.example");

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in servers at " + StandIns.start());
        Wellcome wellcome = Robolectric.buildActivity(Wellcome.class).setup().get();
        Screens.show(wellcome);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Screens.nextStarted(wellcome)).setup().get();
        Screens.show(login);
        Screens.click(login, "Sign in");
        String page = shadowOf(login).getNextStartedActivity().getDataString();
        System.out.println("[Browser] " + page + " signs in as " + EMAIL);
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(Browser.signIn(page, EMAIL)));
        login = Robolectric.buildActivity(LoginActivity.class, redirect).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Screens.nextStarted(login)).setup().get();
        final RecyclerView strip = (RecyclerView) main.findViewById(R.id.list_floor);
        Screens.idleUntil("the building list", () -> strip.getAdapter() != null && strip.getChildCount() > 0);
        Screens.show(main);
    }
}
