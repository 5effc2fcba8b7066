/*
 * A room search screen. onCreate loads every room from API_GET_ROOM into listItems, adding a
 * leading entry for the user's location unless typeSearch is 1, and then filters that list on each
 * text change by room, wing or bus name. With typeSearch 1 the exact words "near", "open" and
 * "meeting" switch to a server lookup: getAPINear fetches the search types, and for a matching
 * type getDataAPI(int) fetches its rooms. Every request sends the session token as a bearer header
 * plus the user's email, and the two search handlers drop answers whose query text no longer
 * matches the box.
 */
package com.drasatia.map.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasatia.map.Adapter.AdapterListSearch;
import com.drasatia.map.Adapter.AdapterListSearchNear;
import com.drasatia.map.Entity.Label;
import com.drasatia.map.Entity.LabelNear;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.InitHeadFooter;
import com.drasatia.map.util.ViewDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSearch extends Activity {
    private ListView listView;
    private ProgressDialog progress;
    /**
     * These are the tab title and underline views that focusSearchPlace recolours and toggles.
     */
    private TextView SearchPlace, SearchACC;
    private RelativeLayout layoutSearchACCLine, layoutSearchPlaceLine;
    /**
     * listItems holds the full room set from the first load, and labelList holds the current
     * filter result. labelNears holds the search types returned by the last near lookup.
     */
    private List<Label> listItems = new ArrayList<>();
    private List<Label> labelList = new ArrayList<>();
    private List<LabelNear> labelNears = new ArrayList<>();
    private EditText editText;
    /**
     * Ensures a second back tap cannot start MainActivity again while this screen is still
     * finishing.
     */
    private boolean checkDuplicateScreen = false;
    private boolean isSearchNearMode = false;
    /**
     * The format pattern and the header names are shared by all three request methods.
     */
    private String Bearer = "Bearer %s";
    private String Authorization = "Authorization";
    private String Email = "email";
    private String RoomFunction = "room_function";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.activity_main_search);
        init();
        // Starts the full room load and creates the progress dialog before the text watcher
        // exists, so no search request can run before it.
        getDataAPI();
        // The "typeSearch" extra must be present, since a missing value fails when it is unboxed
        // to int.
        final int typeSearch = (int) getIntent().getSerializableExtra("typeSearch");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text runs a search; clearing the box shows the full listItems
                // again.
                if (!s.toString().equals("") && !s.toString().isEmpty()) {
                    searchItem(s.toString(), typeSearch);
                } else {
                    isSearchNearMode = false;
                    AdapterListSearch adapterListSearch = new AdapterListSearch(MainSearch.this, R.layout.adapter_list_search, listItems);
                    listView.setAdapter(adapterListSearch);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void searchItem(String str, int typeSearch) {
        // The previous result is cleared on every call, including the keyword branches that never
        // refill it.
        labelList.clear();
        // Keywords match the whole text case-insensitively but without trimming: "Near" switches
        // mode, while "near " falls through to the local filter.
        if (typeSearch == 1 && str.toLowerCase().equals("near")) {
            isSearchNearMode = true;
            getAPINear("", 1);
        } else if (typeSearch == 1 && (str.toLowerCase().equals("open") || str.toLowerCase().equals("meeting"))) {
            getAPINear(str.toLowerCase(), 2);
        } else {
            isSearchNearMode = false;
            for (Label item : listItems) {
                // A case-insensitive substring test on trimmed text. For example "lab" matches a
                // room named "Lab 2" or a wing named "Laboratory". Labels whose bus name was set
                // to "null" match a query such as "nul".
                boolean checkSearch = item.getNameLable().trim().toLowerCase().contains(str.trim().toLowerCase())
                        || item.getWingName().trim().toLowerCase().contains(str.trim().toLowerCase())
                        || item.getBusName().trim().toLowerCase().contains(str.trim().toLowerCase());
                if (checkSearch) {
                    labelList.add(item);
                }
            }
            AdapterListSearch adapterListSearch = new AdapterListSearch(MainSearch.this, R.layout.adapter_list_search, labelList);
            listView.setAdapter(adapterListSearch);
        }
    }

    public void init() {
        listView = findViewById(R.id.listView);
        editText = findViewById(R.id.searchBar);
        SearchPlace = findViewById(R.id.SearchPlace);
        SearchACC = findViewById(R.id.SearchACC);
        layoutSearchACCLine = findViewById(R.id.SearchAccLine);
        layoutSearchPlaceLine = findViewById(R.id.SearchPlaceLine);
    }

    /**
     * Fetches the rooms of one search type and shows them as the list. These labels carry no real
     * bus name, so they are marked with the text "null" like the location entry.
     */
    public void getDataAPI(int id) {
        final List<Label> listLabels = new ArrayList<>();
        // Captures the query at request time for the staleness check in the handler.
        final String searched = editText.getText().toString();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_SEARCH_BYTYPE;
        String email = LoginActivity.authorizeUser.getEmail();
        client.addHeader(Authorization, String.format(Bearer, SingletonClass.getInstance().getToken()));
        client.addHeader(Email, email);
        client.setTimeout(Constants.API_TIMEOUT);
        RequestParams params = new RequestParams();
        params.put("typeID", id);
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        // Numeric fields arrive as strings. A value that does not parse lands in
                        // the catch below alongside JSON errors and is shown in a dialog.
                        int roomID = Integer.parseInt(obj.getString("id"));
                        int floorId = Integer.parseInt(obj.getString("floor_id"));
                        String roomName = obj.getString("name");
                        double roomPosX = Double.parseDouble(obj.getString("svg_position_x"));
                        double roomPosY = Double.parseDouble(obj.getString("svg_position_y"));
                        String wingName = obj.getString("wing_name");
                        String floorName = obj.getString("floor_name");
                        String mapName = obj.getString("map_name");
                        String roomFunction = obj.getString(RoomFunction);
                        Label label = new Label(roomID, roomName, roomPosX, roomPosY, wingName, floorName, mapName, roomFunction, floorId);
                        label.setBusName("null");
                        listLabels.add(label);
                    }
                    // A late answer to text the user has since changed is dropped.
                    if (!searched.equals(editText.getText().toString())) {
                        return;
                    }
                    AdapterListSearch adapterListSearch = new AdapterListSearch(MainSearch.this, R.layout.adapter_list_search, listLabels);
                    listView.setAdapter(adapterListSearch);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    new ViewDialog().showDialog(MainSearch.this, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry getDataApi");
            }
        });
    }

    /**
     * Shows the HTTP status code in a dialog and closes the loading dialog. That dialog was
     * created by getDataAPI(), which onCreate always runs before any other request can start.
     */
    public void showError(int statusCode) {
        new ViewDialog().showDialog(MainSearch.this, String.valueOf(statusCode));
        progress.dismiss();
    }

    /**
     * Fetches all search types from API_TYPE_SEARCH. Mode 1 lists the type-1 entries through
     * AdapterListSearchNear. Mode 2 collects the type-0 entries and requests rooms for any entry
     * whose search string matches typeID.
     */
    public void getAPINear(final String typeID, final int mode) {
        final String searched = editText.getText().toString();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_TYPE_SEARCH;
        String email = LoginActivity.authorizeUser.getEmail();
        client.addHeader(Authorization, String.format(Bearer, SingletonClass.getInstance().getToken()));
        client.addHeader(Email, email);
        client.setTimeout(Constants.API_TIMEOUT);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A late answer to text the user has since changed is dropped.
                if (!searched.equals(editText.getText().toString())) {
                    return;
                }
                try {
                    // A new list is built for each answer, so entries from an earlier lookup never
                    // carry over.
                    labelNears = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        int id = Integer.parseInt(obj.getString("id"));
                        String search_string = obj.getString("search_string");
                        String room_function = obj.getString(RoomFunction);
                        int type = Integer.parseInt(obj.getString("type"));
                        // The adapter is rebuilt after each accepted entry, so the last one set
                        // shows every type-1 entry in the response.
                        if (type == 1 && mode == 1) {
                            LabelNear labelNear = new LabelNear(id, search_string, room_function, type);
                            labelNears.add(labelNear);
                            AdapterListSearchNear adapterListSearchNear = new AdapterListSearchNear(MainSearch.this, R.layout.adapter_list_search, labelNears, listView, editText);
                            listView.setAdapter(adapterListSearchNear);
                        }
                        if (type == 0 && mode == 2) {
                            LabelNear labelNear = new LabelNear(id, search_string, room_function, type);
                            labelNears.add(labelNear);
                        }
                    }
                    // Each entry whose lowercased search string equals typeID triggers its own
                    // room request; when two match, the answer that arrives last fills the list.
                    // In mode 1 typeID is empty, so only an entry with an empty search string
                    // would trigger a request.
                    for (int i = 0; i < labelNears.size(); i++) {
                        if (typeID.equals(labelNears.get(i).getSearch_string().toLowerCase())) {
                            int idAPI = labelNears.get(i).getId();
                            getDataAPI(idAPI);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    new ViewDialog().showDialog(MainSearch.this, e.getLocalizedMessage());
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
               showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry get Api near");
            }
        });
    }

    /**
     * Loads every room behind a dialog that cannot be dismissed by tapping outside it. When
     * typeSearch is not 1, the location entry is added first, with nameLabel as its wing and
     * "null" as its bus name.
     */
    public void getDataAPI() {
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();
        listItems.clear();
        Intent intent = getIntent();
        int typeSearch = (int) intent.getSerializableExtra("typeSearch");
        String nameLabel = (String) intent.getSerializableExtra("nameLabel");
        if (typeSearch != 1) {
            Label labelMyLocation = new Label();
            labelMyLocation.setNameLable(Constants.YOUR_PLACE);
            labelMyLocation.setWingName(nameLabel);
            labelMyLocation.setBusName("null");
            listItems.add(labelMyLocation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_GET_ROOM;
        String email = LoginActivity.authorizeUser.getEmail();
        client.addHeader(Authorization, String.format(Bearer, SingletonClass.getInstance().getToken()));
        client.addHeader(Email, email);
        client.setTimeout(Constants.API_TIMEOUT);
        // On success each room becomes a label with its bus name. The list is then shown either in
        // full or filtered by a preset query.
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        int roomID = Integer.parseInt(obj.getString("id"));
                        int floorId = Integer.parseInt(obj.getString("floor_id"));
                        String roomName = obj.getString("name");
                        double roomPosX = Double.parseDouble(obj.getString("svg_position_x"));
                        double roomPosY = Double.parseDouble(obj.getString("svg_position_y"));
                        String wingName = obj.getString("wing_name");
                        String floorName = obj.getString("floor_name");
                        String mapName = obj.getString("map_name");
                        String busName = obj.getString("bus_name");
                        String roomFunction = obj.getString(RoomFunction);
                        Label label = new Label(roomID, roomName, roomPosX, roomPosY, wingName, floorName, mapName, roomFunction, busName, floorId);
                        listItems.add(label);
                    }
                    Intent intent = getIntent();
                    // An optional preset query carried in the intent.
                    String locationSearch = (String) intent.getSerializableExtra("locationSearch");
                    if (locationSearch != null) {
                        // setText also fires the text watcher, so a search with the intent's
                        // typeSearch runs first. The call below then forces typeSearch 2, which
                        // always takes the local filter branch.
                        editText.setText(locationSearch);
                        searchItem(locationSearch, 2);
                    } else {
                        AdapterListSearch adapterListSearch = new AdapterListSearch(MainSearch.this, R.layout.adapter_list_search, listItems);
                        listView.setAdapter(adapterListSearch);
                    }
                    // The dialog closes only after the list is in place, and the catch and failure
                    // paths close it too.
                    progress.dismiss();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    new ViewDialog().showDialog(MainSearch.this, e.getLocalizedMessage());
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry");
            }
        });
    }

    /**
     * The "typeBack" extra must be present. Values 1 and 2 just finish the screen, 3 opens
     * MainActivity once and then finishes, and any other value does nothing.
     */
    public void back(View view) {
        int typeBack = (int) getIntent().getSerializableExtra("typeBack");
        if (typeBack == 1 || typeBack == 2) {
            finish();
        }
        if (typeBack == 3 && !checkDuplicateScreen) {
            Intent intent = new Intent(MainSearch.this, MainActivity.class);
            startActivity(intent);
            checkDuplicateScreen = true;
            finish();
        }

    }

    /**
     * Marks the place tab active in blue with its underline shown, and greys out the other tab.
     */
    public void focusSearchPlace(View view) {
        SearchPlace.setTextColor(Color.parseColor("#1c85e8"));
        SearchACC.setTextColor(Color.parseColor("#7a7a7a"));
        layoutSearchPlaceLine.setVisibility(View.VISIBLE);
        layoutSearchACCLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Only shows the maintenance message; the tab colours and underlines stay as they are.
     */
    public void focusSearchACC(View view) {
        new ViewDialog().showDialog(MainSearch.this, Constants.MESS_FEATURE_MAINTENANCE);
    }
}
