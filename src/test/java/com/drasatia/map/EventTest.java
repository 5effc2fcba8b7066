/*
 * Tests the event list screen: events load, sort and group under day headers, and tapping an entry
 * opens its details page. The default time zone is pinned to GMT+07:00 before each test and the
 * saved zone restored after, so shown days and start times do not depend on the machine running
 * the tests.
 */
package com.drasatia.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.drasatia.map.standin.Screens;
import com.drasatia.map.views.DetailsEvent;
import com.drasatia.map.views.EventActivity;
import com.drasatia.map.views.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventTest extends AppTest {
    /**
     * Flattened text of the list: each day header, then each event's title and start line; days
     * run in order, and within the first day Orientation Day at 9:00 precedes Career Fair at
     * 13:15.
     */
    private static final List<String> DAYS = Arrays.asList("20-12-2026", "Orientation Day", "Start : 9:00", "Career Fair",
            "Start : 13:15", "21-12-2026", "Library Tour", "Start : 14:30");
    private TimeZone zone;

    @Before
    public void inTheCampusTimeZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void eventsSortedAndGroupedByDayOpenTheirDetails() throws Exception {
        signIn(AN);
        EventActivity events = start(EventActivity.class, new Intent());
        RecyclerView list = (RecyclerView) events.findViewById(R.id.rcv_header);
        Screens.idleUntil("the events", () -> Screens.texts(list).equals(DAYS));

        // Tapping a title opens DetailsEvent, which loads HTML with the title as a centred heading
        // and the description as a paragraph.
        Screens.withText(list, "Career Fair").performClick();
        Intent details = shadowOf(events).getNextStartedActivity();
        assertEquals(DetailsEvent.class.getName(), details.getComponent().getClassName());
        DetailsEvent page = start(DetailsEvent.class, details);
        assertEquals("<h2 style=\"text-align:center;\">Career Fair</h2><p>Companies in the International Conference Hall.</p>",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadData().data);
        // The start-time row also opens its event: tapping "Start : 9:00" passes "Orientation Day"
        // as the Title extra.
        Screens.withText(list, "Start : 9:00").performClick();
        assertEquals("Orientation Day", shadowOf(events).getNextStartedActivity().getSerializableExtra("Title"));

        Screens.click(events, "Back");
        assertEquals(MainActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anErrorStatusShowsInTheDialog() throws Exception {
        signIn(AN);
        withUnknownToken();
        // With the rejected token the events request fails and the dialog shows status 401.
        start(EventActivity.class, new Intent());
        awaitDialog("401");
    }
}
