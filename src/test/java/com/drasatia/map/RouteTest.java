/*
 * Tests the route screen SearchPath, reached as a user would reach it: route() stores label 103 as
 * the user's place in the application, searches the rooms, opens one and presses Directions. The
 * tests then check the strip of maps across buildings, the steps each map shows, step buttons, the
 * start and end popup, swapping, focusing on the user, page events sent back through the
 * JavaScript interface, beacon and compass updates, sensor release on destroy and failed requests.
 * ShadowMapPage records every script sent to the map page and answers the expressions the activity
 * evaluates, so each test feeds in the page's replies at the point the activity waits for them.
 */
package com.drasatia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatia.map.Entity.Label;
import com.drasatia.map.standin.Screens;
import com.drasatia.map.views.MainActivity;
import com.drasatia.map.views.MainApplication;
import com.drasatia.map.views.MainSearch;
import com.drasatia.map.views.SearchLocation;
import com.drasatia.map.views.SearchPath;
import com.drasatia.map.views.utils.JavaScriptInterface;

import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Every test runs on a 1024 by 800 dp screen configuration.
 */
@Config(qualifiers = "w1024dp-h800dp")
public class RouteTest extends AppTest {
    /**
     * Strip entries of the cross-campus route in order, each a building name and a map title split
     * by a newline: Alpha's first floor, the campus overview, then Beta's two floors.
     */
    private static final String[] ACROSS_CAMPUS = {"Alpha\nAlpha Floor 1", "Campus\nCampus Overview", "Beta\nBeta Floor 1", "Beta\nBeta Floor 2"};

    /** Opens the route from the user's place, Room A101, to the room, as SearchLocation's Directions does. */
    private static SearchPath route(int roomPosition) throws Exception {
        signIn(AN);
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        // The user's place is label 103, named "Room A101".
        application.setLabelNearCurrentLocation(103);
        // The name is stored quoted, the form in which evaluateJavascript returns a string.
        application.setLabelNameNearCurrentLocation("\"Room A101\"");
        // The same extras as the main screen's Search button.
        Intent search = new Intent().putExtra("typeSearch", 1).putExtra("typeBack", 2);
        MainSearch rooms = start(MainSearch.class, search);
        // The adapter is set only when the rooms request answers.
        Screens.idleUntil("the rooms", () -> rooms(rooms).getAdapter() != null);
        // Row 15 leads to Meeting Room B2, the end every test using route(15) expects.
        tapRow(rooms(rooms), roomPosition);
        SearchLocation location = start(SearchLocation.class, shadowOf(rooms).getNextStartedActivity());
        Screens.click(location, "Directions");
        return start(SearchPath.class, shadowOf(location).getNextStartedActivity());
    }

    private static ListView rooms(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static RecyclerView strip(SearchPath path) {
        return (RecyclerView) path.findViewById(R.id.idRecyclerViewHorizontalList);
    }

    private static void awaitStrip(SearchPath path, String... titles) {
        Screens.idleUntil("the maps " + Arrays.toString(titles), () -> Screens.texts(strip(path)).equals(Arrays.asList(titles)));
    }

    private static String endNote(SearchPath path) {
        return ((TextView) path.findViewById(R.id.endNoteString)).getText().toString();
    }

    @Test
    public void fromYourPlaceAcrossBuildingsToTheRoom() throws Exception {
        SearchPath path = route(15);
        awaitStrip(path, ACROSS_CAMPUS);
        ShadowMapPage page = page(path.findViewById(R.id.mapsvg));
        Screens.idleUntil("the first map", () -> page.last("changeMapAndFocus") != null);
        // The first map is alpha_1.svg; the script starts from label 103, the user's place, and
        // carries the end note "Move out building".
        assertTrue(page.last("changeMapAndFocus").startsWith("javascript: setTimeout(function(){changeMapAndFocus(\"alpha_1.svg\",600.0,680.0,"
                + "\"M300.0 340.0 L100.0 350.0 L\",200.0,700.0,\"false\",\"false\",0,\"\",\"Move out building\",103,132,"));
        awaitNames(path.listViewStep, "Room A101", "Alpha Entrance");
        assertEquals("Move out building", endNote(path));
        // Starting from the stored label shows "Your Place" instead of a room name.
        assertEquals("Your Place", ((TextView) path.findViewById(R.id.start_search)).getText().toString());
        assertEquals("Meeting Room B2", ((TextView) path.findViewById(R.id.end_search)).getText().toString());
    }

    /**
     * Taps the image of the strip item at this adapter position, which loads that map and its
     * steps.
     */
    private static void tapMap(SearchPath path, int position) {
        later();
        strip(path).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgStep).performClick();
    }

    @Test
    public void theStripTheStepsAndTheirButtons() throws Exception {
        SearchPath path = route(15);
        awaitStrip(path, ACROSS_CAMPUS);
        awaitNames(path.listViewStep, "Room A101", "Alpha Entrance");
        ShadowMapPage page = page(path.findViewById(R.id.mapsvg));
        // One row per strip position 1 to 3: the map file, the expected end note, then that map's
        // step names; the last map has an empty note.
        String[][] maps = {{"campus_overview.svg", "Move in building", "Alpha Building", "Bus 12", "Beta Building"},
                {"beta_1.svg", "Move to Beta Floor 2", "Beta Entrance", "Room B101", "Library", "Beta Stairs 1"},
                {"beta_2.svg", "", "Beta Stairs 2", "Meeting Room B2"}};
        for (int map = 1; map <= 3; map++) {
            tapMap(path, map);
            // Step names start at index 2 of each row.
            awaitNames(path.listViewStep, Arrays.copyOfRange(maps[map - 1], 2, maps[map - 1].length));
            assertTrue(page.last("changeMapAndFocus").contains("(\"" + maps[map - 1][0] + "\""));
            assertEquals(maps[map - 1][1], endNote(path));
        }
        tapMap(path, 2);
        awaitNames(path.listViewStep, "Beta Entrance", "Room B101", "Library", "Beta Stairs 1");
        // Rows are clicked by child index, so it waits until all four are laid out.
        Screens.idleUntil("the steps laid out", () -> path.listViewStep.getChildCount() == 4);
        later();
        path.listViewStep.getChildAt(2).performClick();
        // Choosing step 2, Library, focuses the page on its point without an icon, sets indexStep
        // and the step label, and enables back.
        assertEquals("javascript: focusLocationWithoutIcon(600.0,360.0)", page.scripts.get(page.scripts.size() - 1));
        assertEquals(2, path.indexStep);
        assertEquals("Step: Library", ((TextView) path.findViewById(R.id.currentStepString)).getText().toString());
        assertTrue(path.backStepBtn.isEnabled());
        // The list lays its rows out again, the first step's row with them.
        ((BaseAdapter) path.listViewStep.getAdapter()).notifyDataSetChanged();
        // Re-binding the rows must keep the chosen step rather than reset it to the first.
        Screens.idleUntil("the steps laid out again", () -> path.listViewStep.getChildCount() == 4);
        assertEquals(2, path.indexStep);
        assertEquals("Step: Library", ((TextView) path.findViewById(R.id.currentStepString)).getText().toString());

        later();
        // Step 3 is the last on this map: next disables itself, and a second call leaves the index
        // at 3.
        path.nextStep(null);
        assertEquals(3, path.indexStep);
        assertFalse(path.nextStepBtn.isEnabled());
        later();
        path.nextStep(null);
        assertEquals(3, path.indexStep);
        // Choosing an earlier step re-enables next.
        path.listViewStep.getChildAt(2).performClick();
        assertTrue(path.nextStepBtn.isEnabled());
        // Back walks from 2 down to 0; at step 0 back disables and next stays enabled.
        for (int step = 1; step >= 0; step--) {
            later();
            path.backStep(null);
            assertEquals(step, path.indexStep);
        }
        assertFalse(path.backStepBtn.isEnabled());
        assertTrue(path.nextStepBtn.isEnabled());
    }

    @Test
    public void choosingStartAndEndInThePopup() throws Exception {
        SearchPath path = route(15);
        awaitStrip(path, ACROSS_CAMPUS);
        View popup = path.findViewById(R.id.searchMain);
        ListView list = rooms(path);
        // The start field opens the popup: 23 rows, the first being Your Place with the user's
        // room.
        Screens.click(path, "Your Place");
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(23, rows(list).size());
        assertEquals(Arrays.asList("Your Place", "Room A101"), rows(list).get(0));
        ((EditText) path.findViewById(R.id.searchBar)).setText("b2");
        awaitNames(list, "Meeting Room B2", "Restroom B2");
        // Choosing Restroom B2 as start closes the popup and rebuilds the route within Beta Floor
        // 2.
        tapRow(list, 1);
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals("Restroom B2", ((TextView) path.findViewById(R.id.start_search)).getText().toString());
        awaitStrip(path, "Beta\nBeta Floor 2");
        awaitNames(path.listViewStep, "Restroom B2", "Meeting Room B2");

        Screens.click(path, "Meeting Room B2");
        ((EditText) path.findViewById(R.id.searchBar)).setText("restroom b2");
        awaitNames(list, "Restroom B2");
        // An end equal to the start shows a dialog, clears the end field and closes the popup.
        tapRow(list, 0);
        assertEquals("Same location! Pls select orther location", dialogText());
        assertEquals("", ((TextView) path.findViewById(R.id.end_search)).getText().toString());
        assertEquals(View.GONE, popup.getVisibility());

        Screens.click(path, "Restroom B2");
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The popup's own Back closes it and clears openPopupSearch.
        Screens.withText(popup, "Back").performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(path.openPopupSearch);

        // The page has since lost the user's place; two rooms from the whole list still make a route.
        path.currentLocation.setId(-1);
        path.findViewById(R.id.end_search).performClick();
        int meeting = 0;
        // The unfiltered list's order decides where Meeting Room B2 sits, so the row is found by
        // scanning.
        while (!rows(list).get(meeting).get(0).equals("Meeting Room B2")) {
            meeting++;
        }
        tapRow(list, meeting);
        assertEquals(View.GONE, popup.getVisibility());
        awaitStrip(path, "Beta\nBeta Floor 2");
        awaitNames(path.listViewStep, "Restroom B2", "Meeting Room B2");
    }

    @Test
    public void swapAndFocusOnTheCurrentLocation() throws Exception {
        SearchPath path = route(15);
        awaitStrip(path, ACROSS_CAMPUS);
        ShadowMapPage page = page(path.findViewById(R.id.mapsvg));
        later();
        // Swap asks the page for the user's place name; once answered, the strip runs in reverse
        // and the two fields trade text.
        Screens.click(path, "Swap");
        page.answer("javascript: window.labelNameNearCurrentLocation", "\"Room A101\"");
        awaitStrip(path, "Beta\nBeta Floor 2", "Beta\nBeta Floor 1", "Campus\nCampus Overview", "Alpha\nAlpha Floor 1");
        assertEquals("Meeting Room B2", ((TextView) path.findViewById(R.id.start_search)).getText().toString());
        assertEquals("Your Place", ((TextView) path.findViewById(R.id.end_search)).getText().toString());

        later();
        path.findViewById(R.id.fab).performClick();
        // A null map id means the user could not be located, which shows a dialog.
        page.answer("javascript: window.currentMapID", "null");
        assertEquals("Current location not found", dialogText());
        later();
        path.findViewById(R.id.fab).performClick();
        // With map id 22 the page is asked, after 200 ms, to send the event for the label near the
        // user.
        page.answer("javascript: window.currentMapID", "22");
        assertEquals("javascript: setTimeout(function(){sendEventCurrentLocatonNear()},200);", page.last("sendEventCurrentLocatonNear"));
    }

    @Test
    public void pageEventsReloadOrSelectTheMapNearTheUser() throws Exception {
        SearchPath path = route(15);
        awaitStrip(path, ACROSS_CAMPUS);
        ShadowMapPage page = page(path.findViewById(R.id.mapsvg));
        Screens.idleUntil("the first map", () -> page.last("changeMapAndFocus") != null);
        // The page reports map 21 as the user's map.
        page.answer("javascript: window.currentMapID", "21");
        JavaScriptInterface pageEvents = (JavaScriptInterface) page.getJavascriptInterface("AndroidInterface");

        // Mode 1 near label 123 selects strip position 2, Beta Floor 1, with its end note; the
        // page then answers label and name, and the application stores 123.
        pageEvents.textFromWeb("{\"mode\":\"1\",\"message\":\"\",\"nearLabel\":\"123\"}");
        Screens.idleUntil("the map near the user", () -> path.selectedFloor == 2 && "Move to Beta Floor 2".equals(endNote(path)));
        assertTrue(page.last("changeMapAndFocus").contains("(\"beta_1.svg\""));
        page.answer("javascript: window.labelNearCurrentLocation", "123");
        page.answer("javascript: window.labelNameNearCurrentLocation", "\"Room B101\"");
        assertEquals(123, ((MainApplication) RuntimeEnvironment.getApplication()).getLabelNearCurrentLocation());

        int scripts = page.scripts.size();
        // Mode 2 reroutes from the user: the strip shrinks to Beta's two floors and a new script
        // starts from label 123.
        pageEvents.textFromWeb("{\"mode\":\"2\",\"message\":\"\",\"nearLabel\":\"123\"}");
        awaitStrip(path, "Beta\nBeta Floor 1", "Beta\nBeta Floor 2");
        Screens.idleUntil("the route from the user", () -> page.scripts.size() > scripts && page.last("changeMapAndFocus").contains(",123,132,"));

        // Mode 3 loads a map whose script ends by calling callEvent1AfterEvent3.
        pageEvents.textFromWeb("{\"mode\":\"3\",\"message\":\"\",\"nearLabel\":\"132\"}");
        Screens.idleUntil("the map of event 3", () -> page.last("changeMapAndFocus").endsWith(");callEvent1AfterEvent3()},200);"));
    }

    @Test
    public void beaconsAndTheCompassReachThePage() throws Exception {
        SearchPath path = route(15);
        awaitStrip(path, ACROSS_CAMPUS);
        ShadowMapPage page = page(path.findViewById(R.id.mapsvg));
        // Both sensors report their accuracy as they are registered.
        for (int type : new int[]{Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER}) {
            path.onAccuracyChanged(ShadowSensor.newInstance(type), SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        // Minor 2 has the weaker signal, -80 against -55, and is listed first.
        List<Beacon> beacons = Arrays.asList(beacon(2, -80), beacon(1, -55));
        // Ranging calls back on a worker thread of the beacon service.
        Thread ranging = new Thread(() -> {
            for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(path).getRangingNotifiers()) {
                notifier.didRangeBeaconsInRegion(beacons, new Region("All beacon", null, null, null));
            }
        });
        ranging.start();
        ranging.join();
        // Right after the worker thread ends no script has been sent yet; the update reaches the
        // page only once the main looper runs.
        assertNull("the web view called off the UI thread", page.last("updateLocationByBeacon"));
        Screens.idleUntil("the beacons", () -> page.last("updateLocationByBeacon") != null);
        // One batch of beacons gives exactly one update.
        assertEquals(1, page.scripts.stream().filter(script -> script.contains("updateLocationByBeacon(")).count());
        String ranged = page.last("updateLocationByBeacon");
        // The stronger beacon, minor 1, comes first in the sent data though it was reported
        // second.
        assertTrue(ranged, ranged.indexOf("\\\"minor\\\":1,") < ranged.indexOf("\\\"minor\\\":2,"));

        // Gravity along z alone describes a device lying flat.
        path.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{0f, 0f, 9.81f}).build());
        // Headings of 170 and -170 degrees average to south (180), not to north.
        for (float east : new float[]{-6.9459f, 6.9459f}) {
            path.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[]{east, -39.3923f, -30f}).build());
        }
        assertEquals("javascript: setTimeout(function(){updateUserCompass(180.0);},200);", page.last("updateUserCompass"));
    }

    @Test
    public void withoutARouteFocusReleaseAndAFailedRoomsRequest() throws Exception {
        signIn(AN);
        // Opened without extras, so no route is loaded.
        ActivityController<SearchPath> opened = Robolectric.buildActivity(SearchPath.class, new Intent()).setup();
        SearchPath path = opened.get();
        ShadowMapPage page = page(path.findViewById(R.id.mapsvg));
        later();
        path.findViewById(R.id.fab).performClick();
        page.answer("javascript: window.currentMapID", "22");
        // Focusing on the user still works without a route.
        assertNotNull(page.last("focusCurrentLocation"));
        SensorManager sensors = (SensorManager) path.getSystemService(Context.SENSOR_SERVICE);
        opened.pause().stop().destroy();
        // Destroying the activity unregisters it from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(path));

        withUnknownToken();
        start(SearchPath.class, new Intent());
        // With the rejected token the rooms request fails and the dialog shows status 401.
        awaitDialog("401");
    }

    private static Beacon beacon(int minor, int rssi) {
        // All beacons share the first two ids; the minor goes into the third id and the last digit
        // of the address, keeping each beacon distinct.
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3(String.valueOf(minor))
                .setRssi(rssi).setTxPower(-59).setBluetoothAddress("00:11:22:33:44:5" + minor).build();
    }

    @Test
    public void backToMainOnceAndAnUnknownRoom() throws Exception {
        SearchPath path = route(15);
        path.backToMain(null);
        // A second call must not start the main screen again.
        path.backToMain(null);
        int mains = 0;
        // Drains every started intent, counting those aimed at MainActivity; intents without a
        // component count as zero.
        for (Intent started; (started = shadowOf(path).getNextStartedActivity()) != null; ) {
            mains += MainActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, mains);
        assertTrue(path.isFinishing());

        // A label whose id 999 the server does not know.
        Label unknown = new Label(999, "Gone", 1.0, 1.0, "Campus", "Campus Overview", "campus_overview.svg", "Gate", "null", 30);
        start(SearchPath.class, new Intent().putExtra("locationSearch", unknown));
        // Opening a route to it shows "API not found".
        awaitDialog("API not found");
    }
}
