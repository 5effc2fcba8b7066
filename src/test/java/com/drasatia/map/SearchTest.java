/*
 * Robolectric tests of the room search, the room's location screen and the start of a route. Each
 * test builds a MainSearch intent with search, opens it through open, which waits until the list
 * shows the expected names, and then types, taps rows or presses tabs. Each test then checks the
 * dialog text, the list rows or the intent the screen tried to start. locate signs in, taps one
 * room in the room search and returns the SearchLocation intent, and later tests start that screen
 * from it. Signing in and waiting come from AppTest helpers.
 */
package com.drasatia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatia.map.Entity.Label;
import com.drasatia.map.standin.Screens;
import com.drasatia.map.util.RestClientUsage;
import com.drasatia.map.views.MainActivity;
import com.drasatia.map.views.MainApplication;
import com.drasatia.map.views.MainSearch;
import com.drasatia.map.views.SearchLocation;
import com.drasatia.map.views.SearchPath;

import com.loopj.android.http.RequestParams;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {
    /**
     * Rows in the order the room search lists them, so a room's index here is its row there. In
     * the directions list every row moves down by one because "Your Place" comes first.
     */
    private static final String[] ROOMS = {"Alpha Entrance", "Alpha Stairs 1", "Room A101", "Meeting Room A1", "Cafe Alpha",
            "Restroom A1", "Alpha Stairs 2", "Room A201", "Open Lab A2", "Restroom A2", "Beta Entrance", "Beta Stairs 1",
            "Room B101", "Library", "Beta Stairs 2", "Meeting Room B2", "Restroom B2", "International Conference Hall Beta ...",
            "Alpha Building", "Beta Building", "Bus 12", "Bus 7"};

    /**
     * In these tests typeSearch 1 is the plain room search and 2 is the directions search, which
     * adds "Your Place". typeBack decides what the back button does (see
     * backTabsAndTheErrorStatus).
     */
    private static Intent search(int typeSearch, int typeBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainSearch.class);
        intent.putExtra("typeSearch", typeSearch);
        intent.putExtra("typeBack", typeBack);
        // MainActivity sends the page's name of the label near the user; "" while it is unknown.
        intent.putExtra("nameLabel", "");
        return intent;
    }

    private static MainSearch open(Intent intent) {
        MainSearch search = start(MainSearch.class, intent);
        // The extra comes back as a boxed Integer, so equals(1) compares values. Any typeSearch
        // other than 1 waits for the list with "Your Place" in front.
        awaitNames(list(search), intent.getSerializableExtra("typeSearch").equals(1) ? ROOMS : withYourPlace());
        return search;
    }

    private static String[] withYourPlace() {
        // One slot more than ROOMS for "Your Place" at index 0: 22 rooms give 23 names.
        String[] names = new String[ROOMS.length + 1];
        names[0] = "Your Place";
        System.arraycopy(ROOMS, 0, names, 1, ROOMS.length);
        return names;
    }

    private static ListView list(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static void type(MainSearch search, String text) {
        ((EditText) search.findViewById(R.id.searchBar)).setText(text);
    }

    /** The room SearchLocation is opened with when the room is tapped in the room search. */
    private static Intent locate(String room) throws Exception {
        signIn(AN);
        MainSearch search = open(search(1, 2));
        // In the room search, indexOf gives the tapped row directly, e.g. "Cafe Alpha" is row 4.
        tapRow(list(search), Arrays.asList(ROOMS).indexOf(room));
        // The intent is only recorded, not run, so each caller starts SearchLocation from it
        // itself.
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void listsEveryRoomAndFiltersByNameWingOrBus() throws Exception {
        signIn(AN);
        MainSearch search = open(search(1, 2));
        // The latest dialog must be closed by the time the rows have arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView list = list(search);
        // Each row reads as its name and its second line, here the wing and floor.
        assertEquals(Arrays.asList("Room A101", "West Wing, Alpha Floor 1"), rows(list).get(2));
        assertEquals(Arrays.asList("Bus 12", "Line 12 City Centre"), rows(list).get(20));
        type(search, "line 7");
        awaitNames(list, "Bus 7");
        // Leading and trailing spaces and capitals make no difference. " WEST " gives exactly the
        // three West Wing rooms.
        type(search, " WEST ");
        awaitNames(list, "Room A101", "Meeting Room A1", "Open Lab A2");
        // An empty query brings back the whole list.
        type(search, "");
        awaitNames(list, ROOMS);
    }

    @Test
    public void directionsPutYourPlaceFirst() throws Exception {
        signIn(AN);
        Intent intent = search(2, 2);
        // The name arrives wrapped in quotes, yet the "Your Place" row shows it bare as its second
        // line.
        intent.putExtra("nameLabel", "\"Cafe Alpha\"");
        MainSearch search = open(intent);
        assertEquals(Arrays.asList("Your Place", "Cafe Alpha"), rows(list(search)).get(0));
    }

    @Test
    public void keywordsListSearchTypesAndTheirRooms() throws Exception {
        signIn(AN);
        MainSearch search = open(search(1, 2));
        ListView list = list(search);
        // "near" lists search types instead of rooms. Tapping one puts "near restroom" in the
        // search bar and lists the rooms of that type.
        type(search, "near");
        awaitNames(list, "Restroom", "Cafe", "Bus Station");
        tapRow(list, 0);
        awaitNames(list, "Restroom A1", "Restroom A2", "Restroom B2");
        assertEquals(Arrays.asList("Restroom A2", "East Wing, Alpha Floor 2"), rows(list).get(1));
        assertEquals("near restroom", ((EditText) search.findViewById(R.id.searchBar)).getText().toString());

        // The conference hall has no "Meeting" in its name. It still matches, and its location
        // screen shows the type "Meeting Room".
        type(search, "Meeting");
        awaitNames(list, "Meeting Room A1", "Meeting Room B2", "International Conference Hall Beta ...");
        assertEquals(Arrays.asList("Meeting Room B2", "North Wing, Beta Floor 2"), rows(list).get(1));
        type(search, "open");
        awaitNames(list, "Open Lab A2");

        // The answer to "near" comes in after the user has typed on.
        type(search, "near");
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        type(search, "b2");
        shadowOf(Looper.getMainLooper()).idle();
        awaitNames(list, "Meeting Room B2", "Restroom B2");
    }

    @Test
    public void theMapsListIsTheFirstRoomOnceItsRequestIsDone() throws Exception {
        // The call returns the maps list as text. The text itself is the failure message, so a
        // failed check shows what came back.
        String first = new RestClientUsage().getMapsList(new RequestParams());
        assertTrue(first, first.contains("\"name\":\"Alpha Entrance\""));
    }

    @Test
    public void tappingARoomOpensItsLocationOrARoute() throws Exception {
        Intent location = locate("Cafe Alpha");
        assertEquals(SearchLocation.class.getName(), location.getComponent().getClassName());
        Label cafe = (Label) location.getSerializableExtra("locationSearch");
        // Cafe Alpha's label id is 105, used below as the route's fixed end.
        assertEquals(105, cafe.getId());

        Intent startOfRoute = search(2, 2);
        // With type 1 and an endSearch label, the tapped row becomes the start of the route.
        startOfRoute.putExtra("type", 1);
        startOfRoute.putExtra("endSearch", cafe);
        MainSearch search = open(startOfRoute);
        // Row 5 of the directions list is Cafe Alpha (ROOMS index 4 plus the "Your Place" row),
        // the same label as the end. This gives the dialog and starts nothing.
        tapRow(list(search), 5);
        assertEquals("Same location! Pls select orther location", dialogText());
        assertNull(shadowOf(search).getNextStartedActivity());
        // Row 3 is Room A101, so SearchPath starts with it as start and Cafe Alpha as end, and the
        // search closes.
        tapRow(list(search), 3);
        Intent route = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchPath.class.getName(), route.getComponent().getClassName());
        assertEquals("Room A101", ((Label) route.getSerializableExtra("start")).getNameLable());
        assertEquals(cafe.getId(), ((Label) route.getSerializableExtra("end")).getId());
        assertTrue(search.isFinishing());

        Intent endOfRoute = search(2, 2);
        // With type 2 and no endSearch, the tapped room becomes the end and no start is sent.
        endOfRoute.putExtra("type", 2);
        search = open(endOfRoute);
        tapRow(list(search), 3);
        route = shadowOf(search).getNextStartedActivity();
        assertEquals("Room A101", ((Label) route.getSerializableExtra("end")).getNameLable());
        assertNull(route.getSerializableExtra("start"));
    }

    @Test
    public void backTabsAndTheErrorStatus() throws Exception {
        signIn(AN);
        // With typeBack 3, two back presses start MainActivity once in all, then the screen
        // finishes.
        MainSearch search = open(search(1, 3));
        search.back(null);
        search.back(null);
        assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertTrue(search.isFinishing());

        // With typeBack 1, back only finishes the screen and starts nothing.
        search = open(search(1, 1));
        search.back(null);
        assertTrue(search.isFinishing());
        assertNull(shadowOf(search).getNextStartedActivity());
        // The Account tab only reports maintenance. The Place tab turns its label blue and shows
        // its underline.
        Screens.click(search, "Account");
        assertEquals("Feature has maintenance", dialogText());
        Screens.click(search, "Place");
        assertEquals(Color.parseColor("#1c85e8"), ((TextView) search.findViewById(R.id.SearchPlace)).getCurrentTextColor());
        assertEquals(View.VISIBLE, search.findViewById(R.id.SearchPlaceLine).getVisibility());

        // After withUnknownToken, the server's 401 status ends up in a dialog.
        withUnknownToken();
        start(MainSearch.class, search(1, 2));
        awaitDialog("401");
    }

    @Test
    public void locationShowsTheRoomAndFocusesTheMap() throws Exception {
        SearchLocation location = start(SearchLocation.class, locate("International Conference Hall Beta ..."));
        // Texts on screen in order. The shortened hall name appears twice.
        assertEquals(Arrays.asList("Back", "International Conference Hall ...", "International Conference Hall ...",
                "Meeting Room", "Beta Floor 2", "South Wing", "Directions"), Screens.texts(location.getWindow().getDecorView()));
        ShadowMapPage page = pageLoaded(location.findViewById(R.id.mapsvg));
        // The page is told, after a delay, to load beta_2.svg and focus at the room's coordinates,
        // passed as quoted strings.
        assertTrue(page.last("changeMapAndFocus").startsWith("javascript: setTimeout(function(){changeMapAndFocus(\"beta_2.svg\",'600.0','700.0', '', -1, -1,"));

        location = start(SearchLocation.class, locate("Bus 12"));
        assertEquals("Line 12 City Centre", ((TextView) location.findViewById(R.id.room_fuction)).getText().toString());
        page = pageLoaded(location.findViewById(R.id.mapsvg));
        // For a bus, the bus's number "12" goes into the focus script's last arguments.
        assertTrue(page.last("changeMapAndFocus").endsWith("\"12\", '', '0', '153')}, 200);"));

        // Tapping the name returns to the search with the name and typeBack 1. Back uses typeBack
        // 3 and finishes the screen.
        Screens.click(location, "Bus 12");
        Intent back = shadowOf(location).getNextStartedActivity();
        assertEquals("Bus 12", back.getSerializableExtra("locationSearch"));
        assertEquals(1, back.getSerializableExtra("typeBack"));
        Screens.click(location, "Back");
        assertEquals(3, shadowOf(location).getNextStartedActivity().getSerializableExtra("typeBack"));
        assertTrue(location.isFinishing());
    }

    @Test
    public void directionsNeedACurrentLocationAndAnotherRoom() throws Exception {
        // Library's intent is kept and reused once a current location is set.
        Intent room = locate("Library");
        SearchLocation location = start(SearchLocation.class, room);
        Screens.click(location, "Directions");
        // No label near the user is known yet, so directions stop at a dialog.
        assertEquals("The current location has not been determined", dialogText());
        assertNull(shadowOf(location).getNextStartedActivity());

        ((MainApplication) RuntimeEnvironment.getApplication()).setLabelNearCurrentLocation(103);
        location = start(SearchLocation.class, locate("Room A101"));
        Screens.click(location, "Directions");
        assertEquals("Same location! Pls select orther location", dialogText());

        // Library (label 124) differs from the current label, so SearchPath opens for it and this
        // screen finishes.
        location = start(SearchLocation.class, room);
        Screens.click(location, "Directions");
        Intent route = shadowOf(location).getNextStartedActivity();
        assertEquals(SearchPath.class.getName(), route.getComponent().getClassName());
        assertEquals(124, ((Label) route.getSerializableExtra("locationSearch")).getId());
        assertTrue(location.isFinishing());
    }
}
