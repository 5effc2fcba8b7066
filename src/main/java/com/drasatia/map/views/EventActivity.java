/*
 * Event-list screen. onCreate prepares the RecyclerView and starts an asynchronous GET of the
 * events with the user's bearer token and email as headers. On success each JSON item becomes an
 * Event with parsed dates. The list is sorted, split into sections of events sharing the same
 * start day, and bound to AdapterListEvent. Parse errors and HTTP failures are shown through
 * ViewDialog, and backToMain opens MainActivity.
 */
package com.drasatia.map.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.internal.Internal;
import com.drasatia.map.Adapter.AdapterListEvent;
import com.drasatia.map.Entity.Event;
import com.drasatia.map.Entity.SectionEvent;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.InitHeadFooter;
import com.drasatia.map.util.ViewDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends Activity{

    private RecyclerView recyclerView;
    /**
     * Built afresh on each successful load. It stays null when the response has no events.
     */
    private List<SectionEvent> sectionHeaders;
    private AdapterListEvent adapterRecycler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.activity_event);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_header);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The layout manager must be set before the adapter arrives in the response callback, or
        // nothing is drawn.
        recyclerView.setHasFixedSize(true);

        // Get API List event
        getDataListEvent();
    }

    /**
     * Unlike RestClient's synchronous client, this AsyncHttpClient does not block onCreate. The
     * handler fills the list when the reply arrives.
     */
    private void getDataListEvent(){
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_LIST_EVENT;
        // LoginActivity.authorizeUser must already be set when this screen opens. If it is null,
        // this line throws NullPointerException.
        String emailUser = LoginActivity.authorizeUser.getEmail();
        client.addHeader("Authorization", String.format("Bearer %s", SingletonClass.getInstance().getToken()));
        client.addHeader(Constants.EMAIL,emailUser);
        client.setTimeout(Constants.API_TIMEOUT);
        client.get(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    List<Event> listEvents = new ArrayList<>();
                    // Parses timestamps with milliseconds and an ISO 8601 offset such as +07:00 or
                    // Z. The day-month-year output format serves both as the grouping key and as
                    // the section header text.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");


                    for(int i = 0; i<response.length(); i++){
                        JSONObject object = response.getJSONObject(i);
                        // The id comes as a string. A non-numeric value throws
                        // NumberFormatException, which the catch below turns into a dialog.
                        int idEvent = Integer.parseInt(object.getString("id"));
                        String titleEvent = object.getString("title");
                        String contentEvent = object.getString("content");
                        String fromDateEvent = object.getString("from_date");
                        String toDateEvent = object.getString("to_date");
                        // One unparsable date aborts the whole list, because the ParseException is
                        // caught outside the loop.
                        Date fromDateEvent1 = format.parse(fromDateEvent);
                        Date toDateEvent1 = format.parse(toDateEvent);

                        Event eventUpdate = new Event(idEvent,titleEvent, contentEvent, fromDateEvent1, toDateEvent1);
                        listEvents.add(eventUpdate);
                    }

                    //sort and grouping date
                    Collections.sort(listEvents);
                    //group the sorted events into sections by start day
                    if(listEvents.size()!=0) {
                        // An empty response skips this block, so no adapter is set and the list
                        // stays blank.
                        String dateItem = outputFormat.format(listEvents.get(0).getFromDate());
                        List<Event> tmpList = new ArrayList<>();
                        sectionHeaders = new ArrayList<>();

                        // Collects events while their start day matches dateItem and closes a
                        // section when the day changes or the list ends. For example, days A, A, B
                        // give [e0, e1] under A, then [e2] under B. A single event matches and is
                        // last at i = 0, so it yields one section.
                        for (int i = 0; i < listEvents.size(); i++) {
                            if (outputFormat.format(listEvents.get(i).getFromDate()).equalsIgnoreCase(dateItem)) {
                                if (i == listEvents.size() - 1) {
                                    tmpList.add(listEvents.get(i));
                                    sectionHeaders.add(new SectionEvent(tmpList, outputFormat.format(listEvents.get(i).getFromDate())));
                                } else {
                                    tmpList.add(listEvents.get(i));
                                }
                            } else {
                                // When the day changes, the previous event's day equals dateItem,
                                // so the section just finished gets the right header.
                                sectionHeaders.add(new SectionEvent(tmpList, outputFormat.format(listEvents.get(i - 1).getFromDate())));
                                dateItem = outputFormat.format(listEvents.get(i).getFromDate());
                                if (i == listEvents.size() - 1) {
                                    // Starts a fresh list rather than clearing tmpList, which has
                                    // already been passed to the previous section.
                                    tmpList = new ArrayList<>();
                                    tmpList.add(listEvents.get(i));
                                    sectionHeaders.add(new SectionEvent(tmpList, outputFormat.format(listEvents.get(i).getFromDate())));
                                } else {
                                    tmpList = new ArrayList<>();
                                    tmpList.add(listEvents.get(i));
                                }
                            }
                        }

                        // A new adapter replaces any earlier one on every successful load.
                        adapterRecycler = new AdapterListEvent(EventActivity.this, sectionHeaders);
                        recyclerView.setAdapter(adapterRecycler);
                    }

                } catch (JSONException | NumberFormatException e) {
                    // JSON and number errors show their message in a dialog and are logged.
                    new ViewDialog().showDialog(EventActivity.this,e.getLocalizedMessage());
                    Internal.logger.info(e+"");
                } catch (ParseException e) {
                    new ViewDialog().showDialog(EventActivity.this,e.getLocalizedMessage());
                    Internal.logger.info(e+"");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // All three failure overloads, for array, object and plain-text error bodies,
                // route to showError with the status code. A code of 0 appears as the no-internet
                // message.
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

            @Override
            public void onRetry(int retryNo) {
                Log.d("test","retry");
            }
        });
    }

    public void showError(int code){
        // The code is passed as text so ViewDialog can match "404" and "0".
        new ViewDialog().showDialog(this,String.valueOf(code));
    }

    /**
     * Takes a View so it can serve as a click handler. It starts MainActivity without finishing
     * this activity.
     */
    public void backToMain(View view) {
        Intent i = new Intent(EventActivity.this, MainActivity.class);
        startActivity(i);
    }
}
