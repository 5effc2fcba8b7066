/*
 * Robolectric tests of the launch and sign-in flow. The splash screen starts LoginActivity. The
 * AppTest signIn helper ends in MainActivity with the static LoginActivity.authorizeUser and the
 * SingletonClass token filled in. A redirect carrying a code the server rejects shows the returned
 * status. UserInfo shows the signed-in user; logging out clears both the user and the token and
 * returns to sign-in, while Back only closes the screen.
 */
package com.drasatia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.standin.Screens;
import com.drasatia.map.views.LoginActivity;
import com.drasatia.map.views.MainActivity;
import com.drasatia.map.views.UserInfo;
import com.drasatia.map.views.Wellcome;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

    @Test
    public void launchShowsTheSplashThenSignIn() {
        Wellcome wellcome = Robolectric.buildActivity(Wellcome.class).setup().get();
        assertEquals(Arrays.asList("Welcome to the indoor map"), Screens.texts(wellcome.getWindow().getDecorView()));
        Intent next = Screens.nextStarted(wellcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash thread starts the sign-in screen and only then finishes itself.
        Screens.idleUntil("the splash to finish", wellcome::isFinishing);
    }

    @Test
    public void signInFillsTheUserAndTokenAndOpensTheMap() throws Exception {
        Intent next = signIn(AN);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AN, LoginActivity.authorizeUser.getEmail());
        assertEquals("An Nguyen", LoginActivity.authorizeUser.getFullName());
        assertTrue(SingletonClass.getInstance().getToken().length() > 0);
    }

    @Test
    public void aWrongCodeShowsTheServersStatus() {
        // The redirect the sign-in page would send back, carrying a code the server refuses. Its
        // 400 status appears in a dialog and nothing is started.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("eilmap://user_agent_flow?code=forged"));
        LoginActivity login = start(LoginActivity.class, redirect);
        awaitDialog("400");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userInfoShowsTheUserAndSignsOut() throws Exception {
        signIn(BINH);
        UserInfo info = start(UserInfo.class, new Intent());
        assertEquals(Arrays.asList("Back", "Binh Tran", "Binh Tran", BINH, "+84 901 000 002", "Log out"),
                Screens.texts(info.getWindow().getDecorView()));
        Screens.click(info, "Log out");
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
        // Logging out leaves both the user and the token null.
        assertNull(LoginActivity.authorizeUser);
        assertNull(SingletonClass.getInstance().getToken());

        // The session was cleared above, so the user signs in again before the Back check.
        signIn(BINH);
        info = start(UserInfo.class, new Intent());
        Screens.click(info, "Back");
        assertTrue(info.isFinishing());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
