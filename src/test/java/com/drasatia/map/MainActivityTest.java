/*
 * Tests the main map screen: the strip that moves from buildings to a building's floors and back,
 * the intents and extras each button starts, the return path after a share request, and the
 * warning when Bluetooth turns off. ShadowMapPage, wrapped around the map web view, records the
 * scripts the activity sends and answers the expressions it evaluates, so page-side steps run
 * without a real browser. Each test signs in first and starts the activity with the sign-in
 * intent.
 */
package com.drasatia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drasatia.map.Entity.User;
import com.drasatia.map.standin.Screens;
import com.drasatia.map.views.EventActivity;
import com.drasatia.map.views.MainActivity;
import com.drasatia.map.views.MainSearch;
import com.drasatia.map.views.UserActivity;
import com.drasatia.map.views.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * The strip fills asynchronously, so it idles until the texts equal the titles exactly and in
     * order.
     */
    private static void awaitStrip(RecyclerView strip, String... titles) {
        Screens.idleUntil("the strip " + Arrays.toString(titles),
                () -> Screens.texts(strip).equals(Arrays.asList(titles)));
    }

    @Test
    public void buildingsThenFloorsThenAFloorsMapAndBack() throws Exception {
        MainActivity main = start(MainActivity.class, signIn(AN));
        RecyclerView strip = (RecyclerView) main.findViewById(R.id.list_floor);
        TextView title = (TextView) main.findViewById(R.id.title_list);
        View back = main.findViewById(R.id.back_list);
        awaitStrip(strip, "Alpha", "Beta");
        assertEquals("Building List", title.getText().toString());

        // Child 1 is Beta; tapping a building swaps the strip to its floors plus a Campus Overview
        // entry, sets the title and shows the back button.
        strip.getChildAt(1).findViewById(R.id.imageFloor).performClick();
        awaitStrip(strip, "Beta Floor 1", "Beta Floor 2", "Campus Overview");
        assertEquals("Showing the map of Beta building", title.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());

        ShadowMapPage page = page(main.findViewById(R.id.mapsvg));
        // Tapping a floor first asks the page whether it has loaded; only after the answer "true"
        // does changeMap run, here with Beta Floor 2's file beta_2.svg.
        strip.getChildAt(1).findViewById(R.id.imageFloor).performClick();
        page.answer("javascript: window.isLoadDone", "true");
        assertEquals("javascript: changeMap(\"beta_2.svg\")", page.scripts.get(page.scripts.size() - 1));
        assertFalse("remote debugging of the page in a release build", ShadowMapPage.debugging);

        // Back restores the building list and hides the button with INVISIBLE, not GONE.
        back.performClick();
        awaitStrip(strip, "Alpha", "Beta");
        assertEquals("Building List", title.getText().toString());
        assertEquals(View.INVISIBLE, back.getVisibility());
    }

    @Test
    public void eachButtonOpensItsScreenWithItsExtras() throws Exception {
        MainActivity main = start(MainActivity.class, signIn(AN));
        Screens.click(main, "Search");
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(MainSearch.class.getName(), search.getComponent().getClassName());
        // Search starts MainSearch with typeSearch 1 and typeBack 2.
        assertEquals(1, search.getSerializableExtra("typeSearch"));
        assertEquals(2, search.getSerializableExtra("typeBack"));

        Screens.click(main, "Route");
        Intent route = shadowOf(main).getNextStartedActivity();
        // Route starts with typeSearch 2 and default extras: empty label, label id -1, position
        // zero.
        assertEquals(2, route.getSerializableExtra("typeSearch"));
        assertEquals(2, route.getSerializableExtra("type"));
        assertEquals("", route.getSerializableExtra("nameLabel"));
        assertEquals(-1, route.getSerializableExtra("idLabelCurrent"));
        assertEquals(0f, route.getSerializableExtra("positionX"));
        assertEquals(0f, route.getSerializableExtra("positionY"));

        // Each pair is a button label and the activity it must start.
        String[][] buttons = {{"Events", EventActivity.class.getName()}, {"Users", UserActivity.class.getName()},
                {"Me", UserInfo.class.getName()}};
        for (String[] button : buttons) {
            Screens.click(main, button[0]);
            assertEquals(button[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sharingComesBackToTheUserListAndTellsThePage() throws Exception {
        Intent intent = signIn(AN);
        List<User> users = new ArrayList<>(Arrays.asList(new User(2, BINH, true)));
        intent.putExtra("emailShare", BINH);
        intent.putExtra("rqChat", "true");
        intent.putExtra("listUser", (java.io.Serializable) users);
        // Started with emailShare and rqChat "true", MainActivity forwards the same listUser
        // straight back to UserActivity.
        MainActivity main = start(MainActivity.class, intent);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(users, list.getSerializableExtra("listUser"));

        ShadowMapPage page = pageLoaded(main.findViewById(R.id.mapsvg));
        // Once loaded, the page gets sendLocation for the shared email inside a 500 ms timeout.
        assertEquals("setTimeout(function(){sendLocation(\"" + BINH + "\")}, 500);", page.last("sendLocation"));
    }

    @Test
    public void bluetoothTurnedOffShowsTheWarning() throws Exception {
        MainActivity main = start(MainActivity.class, signIn(AN));
        BluetoothAdapter.getDefaultAdapter().disable();
        // Both the turning-off and off broadcasts are sent; exactly one dialog must be shown, so
        // the two states do not stack warnings.
        for (int state : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        Screens.idleUntil("the warning", () -> ShadowDialog.getLatestDialog() != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Your device doesn't support the Compass.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil("the warning closed", () -> !warning.isShowing());
    }
}
