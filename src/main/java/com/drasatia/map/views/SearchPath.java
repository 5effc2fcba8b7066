/*
 * Plans and shows an indoor route between two labelled places on a map page drawn in a web view,
 * and keeps the user's position and heading on that map. getDataAPI fills the search popup from
 * the rooms API; for a route, loadStep asks the search-path API for the list of floors and then
 * calls loadPath, which asks again and draws one floor's polyline and step list. The page's
 * JavaScript interface reports events back through onDataLoaded, and page globals such as
 * currentMapID and labelNearCurrentLocation are read with evaluateJavascript. Accelerometer and
 * magnetic readings become a compass heading for the map, and ranged beacons are sent to the page
 * as JSON. Fields such as start, end, currentLocation, mode, selectedFloor and indexStep are
 * shared by these asynchronous callbacks, so the order in which replies arrive decides what they
 * hold.
 */
package com.drasatia.map.views;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasatia.map.Adapter.AdapterListStep;
import com.drasatia.map.Adapter.AdapterPopupSearchPath;
import com.drasatia.map.Adapter.RecyclerViewHorizontalListAdapter;
import com.drasatia.map.Entity.BeaconObject;
import com.drasatia.map.Entity.Label;
import com.drasatia.map.Entity.LabelNear;
import com.drasatia.map.Entity.OverViewStep;
import com.drasatia.map.Entity.Position;
import com.drasatia.map.Entity.RecyclerviewListView;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.Entity.WebViewEvent;
import com.drasatia.map.R;
import com.drasatia.map.util.AverageAngle;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.InitHeadFooter;
import com.drasatia.map.util.ViewDialog;
import com.drasatia.map.views.utils.JavaScriptInterface;
import com.drasatia.map.views.utils.MapWebView;
import com.google.android.gms.location.LocationListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own sensor listener, its own location listener and the consumer bound to the beacon
 * service, so all three kinds of callback land on this one activity and write to the same fields.
 */
public class SearchPath extends Activity implements SensorEventListener, LocationListener, BeaconConsumer {
    private MapWebView mapWebView;
    private EditText editText, endSearch, startSearch;
    private ListView listView;
    public ListView listViewStep;
    private RecyclerView stepRecyclerView;
    private RecyclerViewHorizontalListAdapter stepAdapter;
    /**
     * Rows of the step list for the floor being shown. loadPath and
     * triggerSelectOverviewStepEvent3 give it a new list before filling it, while
     * triggerSelectOverviewStep clears and refills the existing one.
     */
    private List<OverViewStep> overViewStepList = new ArrayList<OverViewStep>();

    private FloatingActionButton fab;
    /**
     * Log tag used for the page-event and click-failure messages below.
     */
    private String TAG = "CORDOVA_ACTIVITY";

    // Object
    public Label start, end;
    /**
     * Label passed in the "locationSearch" extra; when present, onCreate routes from the current
     * place to it.
     */
    private Label searchPath;
    /**
     * Map coordinates read from mapWebView once, after setupMapWebView has run in onCreate.
     */
    private Double positionX, positionY;

    public TextView endNoteStringLabel, currentStepString;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    private RelativeLayout slidingup;

    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Number of floor segments in the last loadStep reply, which is the length of its router
     * array. loadPath compares a floor position with step - 1 to tell whether it is the last map
     * of the route.
     */
    private int step = 0;
    /**
     * typeSearch is 1 when the popup was opened from the end field and 2 from the start field, and
     * stays 0 before either. mode is sent with the next route request only when it is not -1, and
     * each successful loadPath or triggerSelectOverviewStepEvent3 sets it back to -1.
     */
    private int typeSearch, mode = -1;
    private double newAzimuth = 0;
    private double directionRealTime;

    private TextView SearchPlace, SearchACC;
    private LinearLayout SearchPathView;
    private RelativeLayout layoutSearchACCLine, layoutSearchPlaceLine;
    /**
     * Replaced by each route reply: router holds one array of points per floor segment and
     * mapInfor one object per segment, both indexed by segment position. checkFocusCurrentLocation
     * reads mapInfor later, and it stays null until the first route reply.
     */
    private JSONArray router, mapInfor;
    /**
     * The overViewStep array of the last route reply, one array of step entries per floor
     * position, kept so triggerSelectOverviewStep can rebuild a floor's rows without a new
     * request.
     */
    public JSONArray overViewStepAll;

    private LinearLayoutManager horizontalLayoutManager;
    /**
     * SVG path text rebuilt from "M" for each route reply by appending "x y L" for every point.
     */
    private String path = "M";
    private boolean checkSlidingup;
    /**
     * One tab per floor segment of the route, rebuilt by loadStep and shown in stepRecyclerView.
     */
    private List<RecyclerviewListView> recyclerviewListViews = new ArrayList<>();
    /**
     * Created and shown by loadStep, then dismissed by loadPath and the other route callbacks. It
     * stays null until the first loadStep, which is why showError and getDataAPI check it.
     */
    private ProgressDialog progress;
    /**
     * Id of the label nearest the user, read from MainApplication in initScreen and later from
     * window.labelNearCurrentLocation; -1 marks it unknown. idlabel is copied from it once in
     * onCreate.
     */
    private int idLabelCurrent = -1, idlabel;
    // idlabel in other place is idLabelCurrent
    public int indexStep = 0;
    /**
     * Map id last read from window.currentMapID, -1 until then. The floor tabs are matched against
     * it rather than against a floor argument.
     */
    private int floorIDSelected = -1;
    private float pX, pY;
    /**
     * Format for the Authorization header: formatting it with token t gives "Bearer t".
     */
    private String Bearer = "Bearer %s";
    private String Authorization = "Authorization";
    private String Email = "email";
    /**
     * Adapter position of the floor tab chosen by the page events, used to find and click that
     * tab's view.
     */
    public int selectedFloor = 0;
    /**
     * True while the search drawer is open; onDataLoaded ignores floor-selection events from the
     * page during that time.
     */
    public Boolean openPopupSearch = false;
    /**
     * Each is set to true just before a floor tab or step row is clicked from code rather than by
     * the user.
     */
    public Boolean isEventCall = false, isEventCall3 = false;
    /**
     * All rooms from the rooms API, with currentLocation first when the nearby label is known.
     * labelList holds the filtered subset that searchItem shows, and is cleared on every search.
     */
    private List<Label> listItems = new ArrayList<>();
    private List<Label> labelList = new ArrayList<>();
    private List<LabelNear> labelNears = new ArrayList<>();
    private LinearLayout drawerLayout, nextStep;
    /**
     * Set once the main screen has been started, so a second tap on back cannot start it again.
     */
    private boolean checkDuplicateScreen = false;
    private boolean isSearchNearMode = false;
    /**
     * Stands for the user's own place in the search list and as a route start; its id, floor id
     * and names are refreshed from the page and from MainApplication.
     */
    public Label currentLocation = new Label();
    /**
     * Time of the last accepted tap, compared with SystemClock.elapsedRealtime to ignore taps
     * within 1000 ms of it.
     */
    private long mLastClickTime = 0;
    /**
     * Smooths the raw azimuth readings in radians; it is built with a size of 10 in onCreate and
     * read through getAverage after each putValue.
     */
    private AverageAngle mAzimuthRadians;

    // SensorManager
    private Sensor mSensorAccelerometer;
    /**
     * Sensor readings are kept as three-axis arrays, and the rotation and inclination matrices as
     * nine floats each, as SensorManager.getRotationMatrix expects.
     */
    private SensorManager mSensorManager;
    private float[] mValuesAccelerometer;
    private float[] mValuesMagneticField;
    private float[] mMatrixR;
    private float[] mMatrixI;
    private float[] mMatrixValues;
    /**
     * Smallest bearing change, in degrees, that counts as significant for the change listener; set
     * to 0.5 in onCreate.
     */
    private double mMinDiffForEvent;
    /**
     * Least time in milliseconds between two dispatches to the change listener; set to 50 in
     * onCreate.
     */
    private double mThrottleTime;
    private Sensor mSensorMagneticField;
    private LocationManager mLocationManager;
    /**
     * All three are NaN until the first rotation matrix is computed. mLastBearing stays NaN until
     * the first dispatch, so that first dispatch is not held back by the minimum difference.
     */
    private double mAzimuth = Double.NaN, mBearing = Double.NaN, mLastBearing = Double.NaN;
    /**
     * Time of the last dispatch to the change listener, -1 before any.
     */
    private long mLastChangeDispatchedAt = -1L;
    /**
     * Last location from onLocationChanged; while it is null the bearing is the plain azimuth, and
     * once set the magnetic declination there is added.
     */
    private Location mLastLocation;
    private MainActivity.ChangeEventListener mChangeEventListener;
    public ImageButton backStepBtn, nextStepBtn;

    private BeaconManager beaconManager = null;
    private Region beaconRegion = null;
    /**
     * Beacons seen in the latest ranging pass, cleared at the start of each pass.
     */
    private List<BeaconObject> listAllBeacon = new ArrayList<>();
    /**
     * Layout string handed to a BeaconParser in onCreate, which decides which advertisements the
     * beacon manager reads as beacons.
     */
    private static final String ALTBEACON_LAYOUT =
            "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    private Label locationSearch = new Label();

    /**
     * start and end are the route's two ends. Most actions reset them from the text in startSearch
     * and endSearch through getLabelByName, so they may be null when a field is empty.
     */
    public Label getStart() {
        return start;
    }

    public void setStart(Label start) {
        this.start = start;
    }

    public Label getEnd() {
        return end;
    }

    public void setEnd(Label end) {
        this.end = end;
    }


    /**
     * Binds the views and intent extras, starts beacon ranging and the compass sensors, sets up
     * the map page and its event bridge, then starts loading the room list. When a search target
     * came with the intent and the nearby label is known, the route from the current place to it
     * is requested right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, as called here.
        InitHeadFooter.setHeadFooter(this);

        setContentView(R.layout.activity_search_path);

        //Get back from previous screen
        Intent intent = getIntent();
        // A fresh screen accepts the first tap on any debounced button at once.
        mLastClickTime = 0;

        //Init screen and add event for object on the screen
        initScreen(intent);

        // initScreen above has already bound the views and read the intent, so
        // slidingUpPanelLayout is set at this point.
        slidingUpPanelLayout.setTouchEnabled(true);

        // Coarse location is requested because Android needs a location permission for Bluetooth
        // scans; the binding below goes on without waiting for the answer.
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1234);
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // Advertisements matching ALTBEACON_LAYOUT become Beacon objects with three identifiers, a
        // power value and an RSSI.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(ALTBEACON_LAYOUT));
        // Binding connects this activity to the beacon service; onDestroy unbinds it.
        beaconManager.bind(this);
        startBeaconMonitoring();

        // The accelerometer and the magnetic sensor together give the device azimuth in
        // onSensorChanged.
        mSensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        //Get the bearing
        mSensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Each sensor reading has three axes, and getRotationMatrix fills two 3x3 matrices stored
        // as nine floats.
        mValuesAccelerometer = new float[3];
        mValuesMagneticField = new float[3];

        mMatrixR = new float[9];
        mMatrixI = new float[9];
        mMatrixValues = new float[3];

        // With these values the change listener is told of a new bearing at most once per 50 ms
        // and only when it moved by at least 0.5 degrees.
        mMinDiffForEvent = 0.5;
        mThrottleTime = 50;

        // Azimuths are averaged over a window of size 10 before use.
        mAzimuthRadians = new AverageAngle(10);

        // Sensor listening starts here and is stopped in onDestroy through stop().
        start();

        // The map page must be loaded before the JavaScript interface below can receive its
        // events.
        mapWebView.setupMapWebView(intent);

        JavaScriptInterface jsi = new JavaScriptInterface();
        // Each page event carries a mode and a nearby label id, and is routed by its mode.
        jsi.setWebViewEventObjectListener(new JavaScriptInterface.WebViewEventObjectListener() {
            @Override
            public void onDataLoaded(WebViewEvent webViewEvent) {
                // Page events always treat the user's nearby label as the route start.
                int idStart = currentLocation.getId();
                // A re-search event reloads the route from the nearby label to end from its first
                // floor, but only when the two ids differ.
                if (webViewEvent.getMode() == Constants.EVENT_MODE_RESEARCH) {
                    int idEnd = end.getId();
                    Log.d(TAG, "Case 2");
                    if (idStart != idEnd) {
                        loadStep(idStart, idEnd, 0);
                    }
                } else if (webViewEvent.getMode() == 3) {
                    // Mode 3 selects a floor and step through a fresh route request; it is ignored
                    // while the search popup is open.
                    Log.d(TAG, "Case 3");
                    if (!openPopupSearch) {
                        triggerSelectOverviewMapEvent3(currentLocation.getFloorId(), webViewEvent.getNearLabel());
                    }
                } else {
                    // Any other mode selects the floor and step of the nearby label without a new
                    // request, then reads the nearby label again from the page and rebuilds the
                    // room list.
                    Log.d(TAG, "Case 1");
                    if (!openPopupSearch) {
                        triggerSelectOverviewMap(currentLocation.getFloorId(), webViewEvent.getNearLabel());
                        updateNewCurrentLocation();
                    }
                }
            }
        });

        // The page reaches jsi under the name in Constants.JAVASCRIPT_OBJ.
        mapWebView.addJavascriptInterface(jsi, Constants.JAVASCRIPT_OBJ);
        // After a 100 ms delay, window.androidObj.textToAndroid is defined to forward its message
        // to AndroidInterface.textFromWeb.
        mapWebView.loadUrl("javascript: setTimeout(function(){window.androidObj.textToAndroid = function(message) { AndroidInterface.textFromWeb(message) }},100)");


        // idlabel keeps the nearby label id as it stood before any page event could change
        // idLabelCurrent.
        idlabel = idLabelCurrent;
        positionX = mapWebView.getCurrentPositionX();
        positionY = mapWebView.getCurrentPositionY();
        // The room list arrives asynchronously; until it does, getLabelByName finds no match for
        // any non-empty name.
        getDataAPI();

        // Fields are prefilled from the labels passed by the previous screen.
        if (start != null) {
            startSearch.setText(start.getNameLable());
        }

        if (end != null) {
            endSearch.setText(end.getNameLable());
        }

        // A search target from the previous screen overrides the end field's text.
        if (searchPath != null) {
            endSearch.setText(searchPath.getNameLable());
            // A current label id of 0, or -1 while it is unknown, is reported as not found.
            if (idLabelCurrent <= 0) {
                new ViewDialog().showDialog(SearchPath.this, Constants.MESS_CURRENT_LOCATION);
            } else {
                // Constants.YOUR_PLACE is also the name given to currentLocation, so
                // getLabelByName can later find it by that text once it is in listItems.
                startSearch.setText(Constants.YOUR_PLACE);
                // The page's events and the popup read the route's ends from start and end.
                start = currentLocation;
                end = searchPath;
                // Loads the route from the first floor, using the id copied to idlabel above.
                loadStep(idlabel, searchPath.getId(), 0);
                // mode 0 is not sent by loadStep itself; it goes with the loadPath request that
                // loadStep makes next, and is then reset to -1.
                mode = 0;
                slidingup.setVisibility(View.INVISIBLE);
            }
        }

        // Each keystroke rebuilds the popup list from listItems or from its filtered subset.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows every room again, passing the current start and end to the
                // new adapter.
                if (s.toString().equals("") || s.toString().isEmpty()) {
                    AdapterPopupSearchPath adapterPopupSearchPath = new AdapterPopupSearchPath(SearchPath.this, R.layout.adapter_list_search, listItems, mapWebView, typeSearch, startSearch, endSearch, SearchPath.this.start, SearchPath.this.end, SearchPathView, currentLocation);
                    listView.setAdapter(adapterPopupSearchPath);
                } else {
                    searchItem(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The keyboard is hidden as soon as the search box loses focus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideKeyboard(view);
                }
            }
        });

    }

    //select floor and step list view
    public void triggerSelectOverviewMapEvent3(final int floorID, final int laybelID) {
        // Finds the floor tab whose id equals floorIDSelected, scrolls to it, and after 100 ms
        // clicks it and requests the route again to select laybelID's step. The floorID argument
        // is not used in the match. Only the first matching tab is used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int x = 0; x < recyclerviewListViews.size(); x++) {
                    if (floorIDSelected == recyclerviewListViews.get(x).getId()) {
                        selectedFloor = x;
                        // The delay gives the RecyclerView time to lay out the scrolled-to tab; if
                        // its view holder is still missing, the lookup throws and the exception is
                        // only logged.
                        stepRecyclerView.smoothScrollToPosition(selectedFloor);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Marks the coming tab click as made by code.
                                    isEventCall3 = true;
                                    stepRecyclerView.findViewHolderForAdapterPosition(selectedFloor).itemView.findViewById(R.id.imgStep).performClick();
                                    // Requests the route for the stored start and end and then
                                    // selects laybelID's step on this floor.
                                    triggerSelectOverviewStepEvent3(laybelID, selectedFloor);
                                } catch (Exception ex) {
                                    Log.d(TAG, ex.getLocalizedMessage());
                                }
                            }
                        }, 100);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Like the event-3 variant but without a new request: the tab is scrolled to and clicked only
     * when the matched position differs from selectedFloor, and the step for laybelID is selected
     * in every case. For example, with selectedFloor 1 and a match at position 1, nothing is
     * scrolled or clicked and only the step row is selected.
     */
    public void triggerSelectOverviewMap(final int floorID, final int laybelID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int x = 0; x < recyclerviewListViews.size(); x++) {
                    if (floorIDSelected == recyclerviewListViews.get(x).getId()) {
                        Boolean onSelectedOverViewStep = false;
                        if (selectedFloor != x) {
                            onSelectedOverViewStep = true;
                        }
                        selectedFloor = x;
                        if (onSelectedOverViewStep) {
                            stepRecyclerView.smoothScrollToPosition(selectedFloor);
                        }
                        // A final copy is needed because the anonymous Runnable can only capture
                        // effectively final locals, and onSelectedOverViewStep is assigned twice.
                        Boolean finalOnSelectedOverViewStep = onSelectedOverViewStep;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (finalOnSelectedOverViewStep) {
                                        stepRecyclerView.findViewHolderForAdapterPosition(selectedFloor).itemView.findViewById(R.id.imgStep).performClick();
                                    }
                                    triggerSelectOverviewStep(laybelID);
                                } catch (Exception ex) {
                                    Log.d(TAG, ex.getLocalizedMessage());
                                }
                            }
                        }, 100);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Rebuilds overViewStepList from the cached overViewStepAll for selectedFloor, then clicks the
     * row whose label id is laybelID. getChildAt counts only rows currently laid out, so a failed
     * click is just logged.
     */
    public void triggerSelectOverviewStep(int laybelID) {
        try {
            // selectedFloor must be a valid index into overViewStepAll; otherwise getJSONArray
            // throws and the catch only prints it.
            JSONArray overViewStepArray = overViewStepAll.getJSONArray(selectedFloor);
            overViewStepList.clear();
            for (int y = 0; y < overViewStepArray.length(); y++) {
                JSONObject object = overViewStepArray.getJSONObject(y);
                // label_id arrives as a string; a non-numeric value throws NumberFormatException,
                // which ends the rebuild and is caught below.
                int laybel_id = Integer.parseInt(object.getString("label_id"));
                String overviewName = object.getString("name");
                String floorName = object.getString("floor_name");
                double overStepX = Double.parseDouble(object.getString("positionX"));
                double overStepY = Double.parseDouble(object.getString("positionY"));
                String room_function = object.getString("room_function");

                overViewStepList.add(new OverViewStep(laybel_id, overviewName, floorName, overStepX, overStepY, room_function));
            }
            for (int x = 0; x < overViewStepList.size(); x++) {
                if (laybelID == overViewStepList.get(x).getLaybelID()) {
                    // Only the first row with a matching label id is chosen.
                    indexStep = x;
                    // The click is posted to the UI thread's queue, so it runs after the current
                    // message has finished.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                isEventCall = true;
                                // isEventCall tells the row's click handler the click came from
                                // code; getChildAt counts from the first laid-out row.
                                listViewStep.getChildAt(indexStep).performClick();
                            } catch (Exception ex) {
                                Log.d(TAG, ex.getLocalizedMessage());
                            }
                        }
                    });
                    break;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the route between the current start and end again, draws floor position floor on
     * the map, fills the step list for it, and then selects laybelID's step through
     * triggerSelectOverviewMap. It builds the same request and page call as loadPath but marks the
     * drawing with "true" and calls callEvent1AfterEvent3 on the page afterwards.
     */
    public void triggerSelectOverviewStepEvent3(final int laybelID, final int floor) {
        // Each holder is a one-element array so the response handler can change its contents
        // although the reference itself is final.
        overViewStepList = new ArrayList<>();
        path = "M";

        final String[] keyMapSelected = {""};
        final List<Position>[] posts = new List[]{new ArrayList<>()};
        final boolean[] lastMap = {false};
        final String[] busStringDisplay = {""};
        final String[] endNote = {""};

        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_SEARCH_PATH;
        String email = LoginActivity.authorizeUser.getEmail();
        // Every API call sends the bearer token and the user's email as headers.
        client.addHeader(Authorization, String.format(Bearer, SingletonClass.getInstance().getToken()));
        client.addHeader(Email, email);

        RequestParams params = new RequestParams();

        // The ends come from the start and end fields, which must both be set before this is
        // called.
        params.put("start", start.getId());
        params.put("end", end.getId());
        // mode is sent only when a caller set it; -1 means the server decides.
        if (mode != -1) {
            params.put("mode", mode);
        }
        client.setTimeout(Constants.API_TIMEOUT); // set time get data API is 10s
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responseObject) {
                try {
                    lastMap[0] = false;
                    router = responseObject.getJSONArray("router");
                    int numberStep = router.length();

                    mapInfor = responseObject.getJSONArray("mapInfor");
                    posts[0] = new ArrayList<>();
                    // floor is a position within the route, not a floor id; a position outside
                    // router makes getJSONArray throw.
                    JSONArray jsonPos2 = router.getJSONArray(floor);
                    JSONObject jsonObjectMapInfor = mapInfor.getJSONObject(floor);
                    String mapSVG = jsonObjectMapInfor.getString("floor_svg");
                    keyMapSelected[0] = mapSVG;
                    for (int y = 0; y < jsonPos2.length(); y++) {
                        JSONObject object = jsonPos2.getJSONObject(y);
                        // Point coordinates are halved for the path text, while the first and last
                        // points are doubled back when sent as the route's ends. For example,
                        // "300" is stored as 150.0 and sent again as 300.0.
                        float positionX = Float.parseFloat(object.getString("positionX")) / 2.0f;
                        float positionY = Float.parseFloat(object.getString("positionY")) / 2.0f;
                        posts[0].add(new Position(positionX, positionY));
                    }
                    for (Position position : posts[0]) {
                        // Two points (10, 20) and (30, 40) give "M10.0 20.0 L30.0 40.0 L".
                        path += position.getPositionX() + " " + position.getPositionY() + " L";
                    }

                    JSONArray overViewSteps = responseObject.getJSONArray("overViewStep");
                    // Cached so later step selections on any floor of this route can be rebuilt
                    // without a request.
                    overViewStepAll = overViewSteps;
                    JSONArray overViewStepArray = overViewSteps.getJSONArray(floor);
                    for (int y = 0; y < overViewStepArray.length(); y++) {
                        JSONObject object = overViewStepArray.getJSONObject(y);
                        int laybel_id = Integer.parseInt(object.getString("label_id"));
                        String overviewName = object.getString("name");
                        String floorName = object.getString("floor_name");
                        double overStepX = Double.parseDouble(object.getString("positionX"));
                        double overStepY = Double.parseDouble(object.getString("positionY"));
                        String room_function = object.getString("room_function");

                        overViewStepList.add(new OverViewStep(laybel_id, overviewName, floorName, overStepX, overStepY, room_function));
                    }
                    // Init Adapter binding with ListView
                    AdapterListStep adapterListStep = new AdapterListStep(SearchPath.this, listViewStep, R.layout.adapter_list_step, overViewStepList, mapWebView, keyMapSelected[0], stepAdapter, floor, numberStep, slidingUpPanelLayout);
                    listViewStep.setAdapter(adapterListStep);

                    // step comes from the last loadStep reply, so this floor is the last map when
                    // its position is step - 1.
                    if (floor == step - 1) {
                        lastMap[0] = true;
                    }

                    // The bus text is always sent as empty, and the end note stays empty on the
                    // route's last floor.
                    busStringDisplay[0] = "";
                    endNote[0] = "";

                    // Check is the lastest map
                    if (floor + 1 < mapInfor.length()) {
                        // When another floor follows, the note tells what to do next. For the same
                        // building it names the next floor; for another building it uses the out
                        // note when the next floor's name contains "Overview" and the in note
                        // otherwise.
                        JSONObject jsonObjectMapInforNext = mapInfor.getJSONObject(floor + 1);
                        String buildingId = jsonObjectMapInforNext.getString("building_id");
                        String floorName = jsonObjectMapInforNext.getString("floor_name");

                        JSONObject jsonObjectMapInforCurrent = mapInfor.getJSONObject(floor);
                        String buildingCurrentId = jsonObjectMapInforCurrent.getString("building_id");
                        if (buildingId.equalsIgnoreCase(buildingCurrentId)) {
                            endNote[0] = String.format(Constants.END_NOTE_CHANGE_FLOOR, floorName);
                        } else {
                            // Case building move out.
                            if (floorName.contains("Overview")) {
                                endNote[0] = Constants.END_NOTE_CHANGE_OUT_BUILDING;
                            } else {
                                endNote[0] = Constants.END_NOTE_CHANGE_IN_BUILDING;
                            }
                        }
                    }

                    // Each floor of router must hold at least one point, as the first and last
                    // ones are read here. JSONObject.quote turns the SVG key, path, notes and step
                    // array into JavaScript string literals.
                    String pathString = "setTimeout(function(){changeMapAndFocus(" + JSONObject.quote(keyMapSelected[0]) + "," + (posts[0].get(0).getPositionX() * 2.0f) + "," + (posts[0].get(0).getPositionY() * 2.0f) + "," + JSONObject.quote(path) + "," + (posts[0].get(posts[0].size() - 1).getPositionX() * 2.0f) + "," + (posts[0].get(posts[0].size() - 1).getPositionY() * 2.0f) + ",\"true\",\"" + lastMap[0] + "\"," + floor + "," + JSONObject.quote(busStringDisplay[0]) + "," + JSONObject.quote(endNote[0]) + "," + start.getId() + "," + end.getId() + "," + JSONObject.quote(overViewStepArray.toString()) + ");callEvent1AfterEvent3()},200);";
                    // The map id comes back later as the JavaScript value's text; empty or "null"
                    // leaves floorIDSelected as it was, and only a positive id is copied to
                    // currentLocation.
                    mapWebView.evaluateJavascript("javascript: window.currentMapID", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (!TextUtils.isEmpty(s)) {
                                if (s != null && !"null".equals(s)) {
                                    floorIDSelected = Integer.parseInt(s);
                                    if (floorIDSelected > 0) {
                                        currentLocation.setFloorId(floorIDSelected);
                                    }
                                }
                            }
                        }
                    });
                    // The page switches map and draws the path after 200 ms.
                    mapWebView.evaluateJavascript("javascript: " + pathString, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String data) {

                        }
                    });

                    // The end note is shown in the panel as well as sent to the page.
                    endNoteStringLabel.setText(endNote[0]);
                    // Later requests leave mode out again until a caller sets it.
                    mode = -1;

                    // The step selection uses floorIDSelected, which the currentMapID callback
                    // above may not have updated yet.
                    triggerSelectOverviewMap(currentLocation.getFloorId(), laybelID);

                    // progress is the dialog created by the last loadStep.
                    progress.dismiss();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // A malformed reply is reported with the parser's message rather than a status
                    // code.
                    new ViewDialog().showDialog(SearchPath.this, e.getLocalizedMessage());
                    progress.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONArray object) {
                // Each failure form of the response handler shows only its status code.
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry load path");
            }

        });
    }

    /**
     * Shows the numeric HTTP status of a failed request as the dialog text and closes the loading
     * dialog.
     */
    public void showError(int statusCode) {
        new ViewDialog().showDialog(SearchPath.this, String.valueOf(statusCode));
        // No route request, and so no progress dialog, may have come before the rooms request.
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Both sensors report at the UI rate; stop() unregisters the same two.
     */
    public void start() {
        mSensorManager.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mSensorMagneticField, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * The dialog cannot be dismissed by tapping outside, and its only button finishes the
     * activity.
     */
    public void noSensorsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Your device doesn't support the Compass.")
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        alertDialog.show();
    }

    //Hide key board
    public void hideKeyboard(View view) {
        // Uses the view's window token, so the view must still be attached.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A region with a single null identifier matches beacons with any identifier. Both monitoring
     * and ranging are started, and ranging results reach the notifier added in onAccuracyChanged.
     */
    private void startBeaconMonitoring() {       //find all beacon
        try {
            List<Identifier> identifiers = new ArrayList<>();
            identifiers.add(null);
            beaconRegion = new Region("All beacon", identifiers);
            beaconManager.startMonitoringBeaconsInRegion(beaconRegion);
            beaconManager.startRangingBeaconsInRegion(beaconRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty name. Otherwise it returns the first room whose trimmed name
     * equals the trimmed text ignoring case, or a new blank Label when none matches; for example "
     * lab 2 " finds "LAB 2". A blank Label is not null, so callers treat it as a chosen end.
     */
    public Label getLabelByName(String name){
        if(!name.equalsIgnoreCase("")){
            Label label = new Label();
            for( Label item:listItems){
                if(item.getNameLable().toUpperCase().trim().equalsIgnoreCase(name.trim())){
                    label = item;
                    break;
                }
            }
            return label;
        }else{
            return null;
        }
    }

    /**
     * Opens the search drawer for the start field (typeSearch 2). start and end are read from the
     * fields before the search text is cleared, so the adapters built next get the current ends.
     */
    public void gotoMainSearchStart(View view) {

        openPopupSearch = true;
        end = getLabelByName(endSearch.getText().toString());
        start = getLabelByName(startSearch.getText().toString());
        editText.setText("");
        typeSearch = 2;
        getLabelNearCurrentLocation();
        drawerLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the search drawer for the end field (typeSearch 1); otherwise the same as
     * gotoMainSearchStart.
     */
    public void gotoMainSearch(View view) {

        openPopupSearch = true;
        end = getLabelByName(endSearch.getText().toString());
        start = getLabelByName(startSearch.getText().toString());
        editText.setText("");
        typeSearch = 1;
        getLabelNearCurrentLocation();
        drawerLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Name of the label near the user, read from MainApplication in initScreen and from
     * window.labelNameNearCurrentLocation later.
     */
    private String labelNameNearCurrentLocation = "";
    private void getLabelNearCurrentLocation() {
        // When a nearby name is stored, it becomes currentLocation's wing name, which searchItem
        // also matches.
        if(labelNameNearCurrentLocation != ""){
            currentLocation.setWingName(labelNameNearCurrentLocation);
        }
        AdapterPopupSearchPath adapterPopupSearchPath = new AdapterPopupSearchPath(SearchPath.this, R.layout.adapter_list_search, listItems, mapWebView, typeSearch, startSearch, endSearch, start, end, SearchPathView, currentLocation);
        listView.setAdapter(adapterPopupSearchPath);
    }

    /**
     * Warns that the chosen start and end are the same place.
     */
    public void showMsgSameLocation() {
        new ViewDialog().showDialog(SearchPath.this, Constants.MESS_DUPLICATE_LOCATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen clears the debounce so the first tap works.
        mLastClickTime = 0;
    }

    // Trigger select current step
    public void nextStep(View view) {
        // Taps within 1000 ms of the last accepted one are ignored; for example, a tap at 5400 ms
        // after one at 5000 ms returns at once.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        try {
            // indexStep is turned into the adapter position of the row currently laid out at that
            // child index.
            indexStep = listViewStep.getPositionForView(listViewStep.getChildAt(indexStep));
            int position = listViewStep.getPositionForView(listViewStep.getChildAt(indexStep));
            // With 5 rows, position 3 moves to row 4 and enables back; at position 4 there is no
            // next row, so the next button is dimmed and disabled.
            if ((position + 1) < listViewStep.getCount()) {
                indexStep += 1;
                backStepBtn.setAlpha(1f);
                backStepBtn.setEnabled(true);
                listViewStep.getChildAt(indexStep).performClick();
            } else {    //last step => disable nextStepBtn
                nextStepBtn.setAlpha(0.5f);
                nextStepBtn.setEnabled(false);
            }
            // The debounce time is set only when the tap got past the check above.
            mLastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            // A missing child view ends up here and is only logged.
            Log.e("Fail 2", e.toString());
            e.printStackTrace();
        }
    }

    public void backStep(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        try {
            // Same as nextStep in reverse: at position 0 the back button is dimmed and disabled
            // instead.
            indexStep = listViewStep.getPositionForView(listViewStep.getChildAt(indexStep));
            if (indexStep > 0) {
                indexStep = indexStep - 1;
                nextStepBtn.setAlpha(1f);
                nextStepBtn.setEnabled(true);
                listViewStep.getChildAt(indexStep).performClick();
            } else {    //first step => disable backStepBtn
                backStepBtn.setAlpha(0.5f);
                backStepBtn.setEnabled(false);
            }
            mLastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Gives the response handlers this activity as the dialog context.
     */
    public Activity getActivity() {
        return this;
    }

    //Load list floor
    public void loadStep(final int idStart, final int idEnd, final int selection) {
        // Shows the loading dialog, opens the route panel, asks the search-path API for the route
        // between idStart and idEnd, and builds one floor tab per segment. It then calls loadPath
        // with the same ids to draw floor position selection. No mode is sent by this request.
        progress = new ProgressDialog(getActivity());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        // The route panel views are looked up again here, so this works before or after
        // initScreen's own lookups.
        SearchPathView = (LinearLayout) findViewById(R.id.searchPathView);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        nextStep = (LinearLayout) findViewById(R.id.next_step);

        fab.setVisibility(View.VISIBLE);
        nextStep.setVisibility(View.INVISIBLE);
        SearchPathView.setVisibility(View.VISIBLE);

        stepRecyclerView = findViewById(R.id.idRecyclerViewHorizontalList);
        // Old tabs are removed before the request, so a failed request leaves the tab list empty.
        recyclerviewListViews.clear();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_SEARCH_PATH;
        String email = LoginActivity.authorizeUser.getEmail();
        client.addHeader(Authorization, String.format(Bearer, SingletonClass.getInstance().getToken()));
        client.addHeader(Email, email);

        RequestParams params = new RequestParams();

        params.put("start", idStart);
        params.put("end", idEnd);
        client.setTimeout(Constants.API_TIMEOUT); // set time get data API is 10s

        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {

                try {
                    JSONArray jsonPos = responseObject.getJSONArray("router");
                    // The floor count is taken from router, and mapInfor must hold at least that
                    // many entries.
                    step = jsonPos.length();
                    for (int x = 0; x < step; x++) {
                        JSONObject jsonObject = responseObject.getJSONArray("mapInfor").getJSONObject(x);
                        String floor_name = jsonObject.getString("floor_name");
                        String building_name = jsonObject.getString("building_name");
                        int floor_id = jsonObject.getInt("floor_id");
                        // Each tab shows the building name above the floor name; its id is the
                        // floor_id that page events are matched against.
                        RecyclerviewListView recyclerViewHorizontalList = new RecyclerviewListView(floor_id, "", floor_name, building_name + "\n" + floor_name);
                        recyclerviewListViews.add(recyclerViewHorizontalList);
                    }

                    // The adapter receives the route ends and the floor count, so a tab click can
                    // load that floor's path.
                    stepAdapter = new RecyclerViewHorizontalListAdapter(idStart, idEnd, recyclerviewListViews, SearchPath.this, listViewStep, mapWebView, slidingUpPanelLayout, step);

                    horizontalLayoutManager = new LinearLayoutManager(SearchPath.this, LinearLayoutManager.HORIZONTAL, false);
                    stepRecyclerView.setLayoutManager(horizontalLayoutManager);

                    stepRecyclerView.setAdapter(stepAdapter);
                    stepAdapter.notifyDataSetChanged();

                    // loadPath runs after the new tab adapter exists, so the step adapter it
                    // builds is given this adapter.
                    progress.dismiss();

                    loadPath(idStart, idEnd, selection);

                } catch (JSONException e) {
                    // Only JSONException is caught here.
                    new ViewDialog().showDialog(SearchPath.this, e.getLocalizedMessage());
                    progress.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry load step");
                progress.dismiss();
            }

        });
    }

    //Load Path
    public void loadPath(int idStart, int idEnd, final int selection) {
        // Asks the search-path API again for the route between idStart and idEnd, draws floor
        // position selection on the map and fills the step list for it. It matches
        // triggerSelectOverviewStepEvent3 except that the ends come from the arguments, the page
        // is told "false", and no step is selected afterwards.
        overViewStepList = new ArrayList<>();
        path = "M";

        // One-element holders written by the response handler.
        final String[] keyMapSelected = {""};
        final List<Position>[] posts = new List[]{new ArrayList<>()};
        final boolean[] lastMap = {false};
        final String[] busStringDisplay = {""};
        final String[] endNote = {""};

        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_SEARCH_PATH;
        String email = LoginActivity.authorizeUser.getEmail();
        client.addHeader(Authorization, String.format(Bearer, SingletonClass.getInstance().getToken()));
        client.addHeader(Email, email);

        RequestParams params = new RequestParams();

        params.put("start", idStart);
        params.put("end", idEnd);
        // Sends the mode set before this call, such as 0 from onCreate, then resets it after a
        // successful reply.
        if (mode != -1) {
            params.put("mode", mode);
        }

        client.setTimeout(Constants.API_TIMEOUT); // set time get data API is 10s
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                try {
                    lastMap[0] = false;
                    router = responseObject.getJSONArray("router");
                    int numberStep = router.length();

                    mapInfor = responseObject.getJSONArray("mapInfor");
                    posts[0] = new ArrayList<>();
                    // selection must be a valid route position, or getJSONArray throws and the
                    // error dialog is shown.
                    JSONArray jsonPos2 = router.getJSONArray(selection);
                    JSONObject jsonObjectMapInfor = mapInfor.getJSONObject(selection);
                    String mapSVG = jsonObjectMapInfor.getString("floor_svg");
                    keyMapSelected[0] = mapSVG;
                    for (int y = 0; y < jsonPos2.length(); y++) {
                        JSONObject object = jsonPos2.getJSONObject(y);
                        // Points are halved for the path text and the ends are doubled back, as in
                        // triggerSelectOverviewStepEvent3.
                        float positionX = Float.parseFloat(object.getString("positionX")) / 2.0f;
                        float positionY = Float.parseFloat(object.getString("positionY")) / 2.0f;
                        posts[0].add(new Position(positionX, positionY));
                    }
                    for (Position position : posts[0]) {
                        path += position.getPositionX() + " " + position.getPositionY() + " L";
                    }

                    JSONArray overViewSteps = responseObject.getJSONArray("overViewStep");
                    // Saved for triggerSelectOverviewStep to rebuild any floor's rows later.
                    overViewStepAll = overViewSteps;
                    JSONArray overViewStepArray = overViewSteps.getJSONArray(selection);
                    for (int y = 0; y < overViewStepArray.length(); y++) {
                        JSONObject object = overViewStepArray.getJSONObject(y);
                        int laybel_id = Integer.parseInt(object.getString("label_id"));
                        String overviewName = object.getString("name");
                        String floorName = object.getString("floor_name");
                        double overStepX = Double.parseDouble(object.getString("positionX"));
                        double overStepY = Double.parseDouble(object.getString("positionY"));
                        String room_function = object.getString("room_function");

                        overViewStepList.add(new OverViewStep(laybel_id, overviewName, floorName, overStepX, overStepY, room_function));
                    }
                    // Init Adapter binding with ListView
                    AdapterListStep adapterListStep = new AdapterListStep(SearchPath.this, listViewStep, R.layout.adapter_list_step, overViewStepList, mapWebView, keyMapSelected[0], stepAdapter, selection, numberStep, slidingUpPanelLayout);
                    listViewStep.setAdapter(adapterListStep);

                    // Marks the floor as the route's last map when its position is step - 1.
                    if (selection == step - 1) {
                        lastMap[0] = true;
                    }

                    busStringDisplay[0] = "";
                    endNote[0] = "";

                    // Check is the lastest map
                    if (selection + 1 < mapInfor.length()) {
                        // The end note describes the change to the next floor or building, and is
                        // left empty on the last floor.
                        JSONObject jsonObjectMapInforNext = mapInfor.getJSONObject(selection + 1);
                        String buildingId = jsonObjectMapInforNext.getString("building_id");
                        String floorName = jsonObjectMapInforNext.getString("floor_name");

                        JSONObject jsonObjectMapInforCurrent = mapInfor.getJSONObject(selection);
                        String buildingCurrentId = jsonObjectMapInforCurrent.getString("building_id");
                        if (buildingId.equalsIgnoreCase(buildingCurrentId)) {
                            endNote[0] = String.format(Constants.END_NOTE_CHANGE_FLOOR, floorName);
                        } else {
                            // Case building move out.
                            if (floorName.contains("Overview")) {
                                endNote[0] = Constants.END_NOTE_CHANGE_OUT_BUILDING;
                            } else {
                                endNote[0] = Constants.END_NOTE_CHANGE_IN_BUILDING;
                            }
                        }
                    }


                    // Each floor needs at least one point, because the first and last are read.
                    // The strings are quoted for JavaScript, and the page draws after 200 ms.
                    String pathString = "setTimeout(function(){changeMapAndFocus(" + JSONObject.quote(keyMapSelected[0]) + "," + (posts[0].get(0).getPositionX() * 2.0f) + "," + (posts[0].get(0).getPositionY() * 2.0f) + "," + JSONObject.quote(path) + "," + (posts[0].get(posts[0].size() - 1).getPositionX() * 2.0f) + "," + (posts[0].get(posts[0].size() - 1).getPositionY() * 2.0f) + ",\"false\",\"" + lastMap[0] + "\"," + selection + "," + JSONObject.quote(busStringDisplay[0]) + "," + JSONObject.quote(endNote[0]) + "," + idStart + "," + idEnd + "," + JSONObject.quote(overViewStepArray.toString()) + ")},200);";

                    // Keeps floorIDSelected and currentLocation's floor id in step with the page's
                    // current map when it returns a positive id.
                    mapWebView.evaluateJavascript("javascript: window.currentMapID", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (!TextUtils.isEmpty(s)) {
                                if (s != null && !"null".equals(s)) {
                                    floorIDSelected = Integer.parseInt(s);
                                    if (floorIDSelected > 0) {
                                        currentLocation.setFloorId(floorIDSelected);
                                    }
                                }
                            }
                        }
                    });

                    // Nothing is read back from this call, so no callback is given.
                    mapWebView.evaluateJavascript("javascript: " + pathString, null);

                    // mode is cleared so later requests leave it out.
                    endNoteStringLabel.setText(endNote[0]);
                    mode = -1;

                    progress.dismiss();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    new ViewDialog().showDialog(SearchPath.this, e.getLocalizedMessage());
                    progress.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONArray object) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable e, JSONObject response) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry load path");
            }

        });
    }



    /**
     * Opens the main screen once and closes this one.
     */
    public void backToMain(View view) {
        if (!checkDuplicateScreen) {
            startActivity(new Intent(this, MainActivity.class));
            checkDuplicateScreen = true;
            finish();
        }
    }

    /**
     * Refreshes the nearby label from the page and then swaps the route ends. With both fields
     * set, they are swapped and the route reloads from its first floor. With only start set, it
     * moves to the end field; with only end set, it moves to the start field. The debounce time is
     * updated only when a route reload starts.
     */
    public void swapLocation(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        currentLocation.setNameLable(Constants.YOUR_PLACE);
        // The page returns its global as text; "null" or any non-numeric text fails parseInt and
        // sets the id to -1, while an empty result keeps the old id.
        mapWebView.evaluateJavascript("javascript: window.labelNearCurrentLocation", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        idLabelCurrent = Integer.parseInt(s);
                    } catch (Exception ex) {
                        idLabelCurrent = -1;
                    }
                }
                ((MainApplication) getApplication()).setLabelNearCurrentLocation(idLabelCurrent);
                currentLocation.setId(idLabelCurrent);
            }
        });
        mapWebView.evaluateJavascript("javascript: window.labelNameNearCurrentLocation", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        // The value is kept exactly as evaluateJavascript returns it, in its JSON
                        // form.
                        labelNameNearCurrentLocation = s;
                    } catch (Exception ex) {
                        labelNameNearCurrentLocation = "";
                    }
                }
                ((MainApplication) getApplication()).setLabelNameNearCurrentLocation(labelNameNearCurrentLocation);
                currentLocation.setBusName(labelNameNearCurrentLocation);
                // The swap runs in this second callback, after the nearby name has been stored.
                recyclerviewListViews = new ArrayList<>();
                Label temp;
                // A field holding an unknown name gives a blank Label, which still counts as set
                // in the swap below.
                end = getLabelByName(endSearch.getText().toString());
                start = getLabelByName(startSearch.getText().toString());
                if (start != null && end != null) {
                    temp = start;
                    start = end;
                    end = temp;
                    endSearch.setText(end.getNameLable());
                    startSearch.setText(start.getNameLable());
                    loadStep(start.getId(), end.getId(), 0);
                    mLastClickTime = SystemClock.elapsedRealtime();
                    indexStep = 0;
                } else if (start != null) {
                    end = start;
                    start = null;
                    endSearch.setText(end.getNameLable());
                    startSearch.setText("");
                } else if (end != null) {
                    start = end;
                    end = null;
                    startSearch.setText(start.getNameLable());
                    endSearch.setText("");
                }

            }
        });


    }

    /**
     * Resets the step buttons to the first step, reads the page's current map id, and either
     * focuses the route's matching floor or refreshes the nearby label. Without a usable map id,
     * the current location is reported as not found.
     */
    public void focusCurrentLocation(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        indexStep = 0;
        backStepBtn.setAlpha(0.5f);
        backStepBtn.setEnabled(false);
        nextStepBtn.setAlpha(1f);
        nextStepBtn.setEnabled(true);
        mapWebView.evaluateJavascript("javascript: window.currentMapID", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (!TextUtils.isEmpty(value) && value != null && !"null".equals(value)) {
                    // false means the current map is not a floor of the loaded route, so the
                    // nearby label is read again.
                    if (!checkFocusCurrentLocation(value)) {
                        updateNewCurrentLocation();
                    }

                } else {
                    new ViewDialog().showDialog(SearchPath.this, Constants.MESS_CURRENT_LOCATION);
                }
            }
        });
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Reads the nearby label's id and name from the page into currentLocation and MainApplication,
     * then rebuilds the room list so currentLocation is listed with its new values.
     */
    private void updateNewCurrentLocation() {
        currentLocation.setNameLable(Constants.YOUR_PLACE);
        mapWebView.evaluateJavascript("javascript: window.labelNearCurrentLocation", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        idLabelCurrent = Integer.parseInt(s);
                    } catch (Exception ex) {
                        idLabelCurrent = -1;
                    }
                }
                ((MainApplication) getApplication()).setLabelNearCurrentLocation(idLabelCurrent);
                currentLocation.setId(idLabelCurrent);
            }
        });
        mapWebView.evaluateJavascript("javascript: window.labelNameNearCurrentLocation", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        labelNameNearCurrentLocation = s;
                    } catch (Exception ex) {
                        labelNameNearCurrentLocation = "";
                    }
                }
                ((MainApplication) getApplication()).setLabelNameNearCurrentLocation(labelNameNearCurrentLocation);
                currentLocation.setBusName(labelNameNearCurrentLocation);
                // Called from the name callback, so the list uses the new name; the id arrives
                // through a separate callback.
                getDataAPI();
            }
        });
    }

    /**
     * mapInfor is filled by a route request; before one, no floor matches. Returns true only if
     * currentMapID equals a floor_id of the route. When it does not match, the map view focuses
     * the current location and false is returned.
     */
    private boolean checkFocusCurrentLocation(String currentMapID) {
        boolean status = false;
        boolean overviewMapMatching = false;

        for (int x = 0; mapInfor != null && x < mapInfor.length(); x++) {
            try {
                JSONObject jsonObjectMapInfor = mapInfor.getJSONObject(x);
                // An entry without floor_svg throws here and is skipped.
                jsonObjectMapInfor.getString("floor_svg");
                String floor_id = jsonObjectMapInfor.getString("floor_id");
                // Map ids are compared as text, ignoring case.
                if (currentMapID.equalsIgnoreCase(floor_id)) {
                    overviewMapMatching = true;
                    floorIDSelected = Integer.parseInt(floor_id);
                } else {
                    continue;
                }
                end = getLabelByName(endSearch.getText().toString());
                start = getLabelByName(startSearch.getText().toString());
                // With both ends set, the page is asked to send its near-location event, which
                // comes back through onDataLoaded.
                if (start != null && end != null) {
                    mapWebView.evaluateJavascript("javascript: setTimeout(function(){sendEventCurrentLocatonNear()},200);", null);
                    mLastClickTime = SystemClock.elapsedRealtime();
                } else if (start != null) {
                    end = start;
                    start = null;
                    endSearch.setText(end.getNameLable());
                    startSearch.setText("");
                } else if (end != null) {
                    start = end;
                    end = null;
                    startSearch.setText(start.getNameLable());
                    endSearch.setText("");
                }
                // Only the first matching floor is handled.
                status = true;
                break;
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!overviewMapMatching) {
            mapWebView.focusCurrentLocation();
        }
        return status;
    }

    public void focusSearchPlace(View view) {
        // Highlights the places tab and shows its underline while hiding the other tab's.
        SearchPlace.setTextColor(Color.parseColor("#1c85e8"));
        SearchACC.setTextColor(Color.parseColor("#7a7a7a"));
        layoutSearchPlaceLine.setVisibility(View.VISIBLE);
        layoutSearchACCLine.setVisibility(View.INVISIBLE);
    }

    public void focusSearchACC(View view) {
        // The ACC tab only shows the maintenance message.
        new ViewDialog().showDialog(this, Constants.MESS_FEATURE_MAINTENANCE);
    }

    //Init
    private void initScreen(Intent intent) {
        // Binds the views used across the screen and reads the extras from the previous screen,
        // then takes the nearby label's id and name from MainApplication.
        listView = findViewById(R.id.listView);
        editText = findViewById(R.id.searchBar);

        SearchPlace = (TextView) findViewById(R.id.SearchPlace);
        SearchACC = (TextView) findViewById(R.id.SearchACC);

        layoutSearchACCLine = (RelativeLayout) findViewById(R.id.SearchAccLine);
        layoutSearchPlaceLine = (RelativeLayout) findViewById(R.id.SearchPlaceLine);

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingup = (RelativeLayout) findViewById(R.id.slidingup_backgoud);

        mapWebView = (MapWebView) findViewById(R.id.mapsvg);

        listViewStep = findViewById(R.id.listViewStep);

        drawerLayout = (LinearLayout) findViewById(R.id.searchMain);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        endSearch = (EditText) findViewById(R.id.end_search);
        startSearch = (EditText) findViewById(R.id.start_search);

        nextStepBtn = (ImageButton) findViewById(R.id.nextStepBtn);
        backStepBtn = (ImageButton) findViewById(R.id.backStepBtn);
        endNoteStringLabel = (TextView) findViewById(R.id.endNoteString);

        currentStepString = (TextView) findViewById(R.id.currentStepString);
        // checkSlidingup is a primitive boolean, so a missing "slidingup" extra makes the unboxing
        // throw. The three labels assigned before it are kept, and the exception is only printed.
        try {
            searchPath = (Label) intent.getSerializableExtra("locationSearch");
            start = (Label) intent.getSerializableExtra("start");
            end = (Label) intent.getSerializableExtra("end");
            checkSlidingup = (Boolean) intent.getSerializableExtra("slidingup");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These values come from MainApplication before the page reports anything new.
        idLabelCurrent = ((MainApplication) getApplication()).getLabelNearCurrentLocation();
        labelNameNearCurrentLocation = ((MainApplication) getApplication()).getLabelNameNearCurrentLocation();
    }

    public void getDataAPI() {
        // Rebuilds listItems from scratch. currentLocation goes first, and the button is visible,
        // only when a nearby label id above 0 is known.
        listItems.clear();
        if (idLabelCurrent > 0) {
            currentLocation.setNameLable(Constants.YOUR_PLACE);
            currentLocation.setBusName(labelNameNearCurrentLocation);
            currentLocation.setId(idLabelCurrent);
            // floorIDSelected is -1 until the page has reported a map id.
            currentLocation.setFloorId(floorIDSelected);

            listItems.add(currentLocation);
            fab.setVisibility(View.VISIBLE);
        }else {
            fab.setVisibility(View.INVISIBLE);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // The rooms request has no parameters, only the auth headers.
        String url = Constants.API_BASE + Constants.API_GET_ROOM;
        String email = LoginActivity.authorizeUser.getEmail();
        client.addHeader(Authorization, String.format(Bearer, SingletonClass.getInstance().getToken()));
        client.addHeader(Email, email);
        client.setTimeout(Constants.API_TIMEOUT); // set time get data API is 10s
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        // The parse errors are caught outside the loop, so one bad row stops the
                        // rest. Rows added before it stay in listItems, but the adapter is not
                        // replaced.
                        int id = Integer.parseInt(object.getString("id"));
                        int floorId = Integer.parseInt(object.getString("floor_id"));
                        String name = object.getString("name");
                        double svg_position_x = Double.parseDouble(object.getString("svg_position_x"));
                        double svg_position_y = Double.parseDouble(object.getString("svg_position_y"));
                        String wing_name = object.getString("wing_name");
                        String floor_name = object.getString("floor_name");
                        String map_name = object.getString("map_name");
                        String room_function = object.getString("room_function");
                        // Every field is read with getString, so a missing key in any row throws
                        // JSONException.
                        String busName = object.getString("bus_name");
                        Label searchPath = new Label(
                                id,
                                name,
                                svg_position_x,
                                svg_position_y,
                                wing_name,
                                floor_name,
                                map_name,
                                room_function,
                                busName,
                                floorId
                        );
                        listItems.add(searchPath);
                    }
                    // The new adapter gets the full list and the ends as they are now.
                    AdapterPopupSearchPath adapterPopupSearchPath = new AdapterPopupSearchPath(SearchPath.this, R.layout.adapter_list_search, listItems, mapWebView, typeSearch, startSearch, endSearch, SearchPath.this.start, SearchPath.this.end, SearchPathView, currentLocation);
                    listView.setAdapter(adapterPopupSearchPath);

                } catch (JSONException | NumberFormatException e) {
                    new ViewDialog().showDialog(SearchPath.this, e.getLocalizedMessage());
                    // Checked for null because the room list can load before any route request has
                    // created the dialog.
                    if (progress != null) {
                        progress.dismiss();
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray object) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry get data api");
            }
        });
    }

    public void back(View view) {
        // Closing the drawer lets page events select floors and steps again.
        openPopupSearch = false;
        drawerLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps rooms whose name, wing name or bus name contains the query, trimmed and ignoring case;
     * for example "lab" matches "Main Lab". labelList is cleared and refilled on each call.
     */
    public void searchItem(String textToSearch) {
        labelList.clear();

        for (Label item : listItems) {
            if (item.getNameLable().trim().toLowerCase().contains(textToSearch.trim().toLowerCase())
                    || item.getWingName().trim().toLowerCase().contains(textToSearch.trim().toLowerCase())
                    || item.getBusName().trim().toLowerCase().contains(textToSearch.trim().toLowerCase())
            ) {
                labelList.add(item);
            }
        }
        AdapterPopupSearchPath adapterPopupSearchPath = new AdapterPopupSearchPath(SearchPath.this, R.layout.adapter_list_search, labelList, mapWebView, typeSearch, startSearch, endSearch, start, end, SearchPathView, currentLocation);
        listView.setAdapter(adapterPopupSearchPath);
    }

    /**
     * Does nothing until an azimuth exists. The map compass is redrawn whenever the bearing
     * differs from the last dispatched value, but the change listener is told only when the
     * throttle time has passed and the change is large enough. For example, with a last bearing of
     * 10.0 and a new one of 10.3, the compass moves but no event is sent, as 0.3 is below 0.5.
     */
    private void updateBearing() {
        if (!Double.isNaN(mAzimuth)) {
            if (mLastLocation == null) {
                mBearing = mAzimuth;
            } else {
                mBearing = getBearingForLocation(mLastLocation);
            }
            if (mLastBearing != mBearing) {
                mapWebView.updateUserCompass(mBearing);
            }
            boolean throttleHasExpired = System.currentTimeMillis() - mLastChangeDispatchedAt > mThrottleTime;
            boolean significantChange = Double.isNaN(mLastBearing) || Math.abs(mLastBearing - mBearing) >= mMinDiffForEvent;
            // In order to avoid unnecessary events, we first make sure that we have a lastBearing set before we throttle the events
            if (throttleHasExpired && significantChange) {
                mLastBearing = mBearing;
                if (mChangeEventListener != null) {
                    mChangeEventListener.onBearingChanged(mLastBearing);
                }
                mLastChangeDispatchedAt = System.currentTimeMillis();
            }
        }
    }

    /**
     * Adding the declination at the location turns a magnetic azimuth into one measured from true
     * north.
     */
    private double getBearingForLocation(Location location) {
        GeomagneticField geomagneticField = getGeomagneticField(location);

        return mAzimuth + geomagneticField.getDeclination();
    }

    private GeomagneticField getGeomagneticField(Location location) {
        // GeomagneticField takes latitude and longitude in degrees, altitude in metres and the
        // time in milliseconds.
        return new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the first three values of each event are kept, so the last readings of both sensors
        // are always on hand.
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(sensorEvent.values, 0, mValuesAccelerometer, 0, 3);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(sensorEvent.values, 0, mValuesMagneticField, 0, 3);
                break;
        }
        // getRotationMatrix returns false when the two readings cannot give a rotation, and then
        // the azimuth keeps its last value.
        boolean success = SensorManager.getRotationMatrix(mMatrixR, mMatrixI, mValuesAccelerometer, mValuesMagneticField);
        if (success) {
            // The first orientation value is the azimuth in radians, which is averaged before it
            // is turned into degrees.
            SensorManager.getOrientation(mMatrixR, mMatrixValues);
            mAzimuthRadians.putValue(mMatrixValues[0]);
            mAzimuth = Math.toDegrees(mAzimuthRadians.getAverage());
        }

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER || sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            updateBearing();
        }
    }

    public void stop() {
        // Unregisters exactly the two sensors that start() registered.
        mSensorManager.unregisterListener(this, mSensorAccelerometer);
        mSensorManager.unregisterListener(this, mSensorMagneticField);
    }

    @Override
    protected void onDestroy() {
        // Sensors and the beacon service were started in onCreate.
        stop();
        // Matches the bind in onCreate.
        beaconManager.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // The ranging notifier is registered from the sensor accuracy callback. Each call replaces
        // the notifiers before it, so one ranging pass is sent to the page once.
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                // Each pass rebuilds the list, so beacons not seen in this pass are dropped.
                listAllBeacon.clear();
                BeaconObject beaconStr = null;

                for (Beacon beacon : collection) {
                    // The time label is minute and second without zero padding, for example "5:7".
                    beaconStr = new BeaconObject("" + beacon.getId1(), "" + beacon.getId2(), "" + beacon.getId3(), beacon.getRssi(), computeAccuracy(beacon.getRssi(), beacon.getTxPower()), beacon.getBluetoothAddress(), beacon.getTxPower(), Calendar.getInstance().get(Calendar.MINUTE) + ":" + Calendar.getInstance().get(Calendar.SECOND));
                    listAllBeacon.add(beaconStr);
                }
                // Beacons are ordered by BeaconObject's own comparison before they are written
                // out.
                Collections.sort(listAllBeacon);
                String stringbean = "[";
                for (BeaconObject beaconObject : listAllBeacon) {
                    stringbean += "{";
                    // Each beacon becomes one object with its UUID in upper case, major, minor,
                    // estimated distance, Bluetooth address and RSSI; the distance is -1.0 when
                    // the RSSI is 0.
                    stringbean += "\"proximityu_uid\":\"" + beaconObject.getUuid().toUpperCase() + "\"" + "," + "\"major\":" + beaconObject.getMajor() + "," + "\"minor\":" + beaconObject.getMinor() + "," + "\"accuracy\":" + beaconObject.getDistance() + "," + "\"proximity\":\"" + beaconObject.getBlueAdd() + "\"," + "\"rssi\":" + beaconObject.getRssi();
                    stringbean += "},";
                }
                // Removes the trailing comma. With no beacons the text is just "[", so it becomes
                // "" and then "]".
                stringbean = stringbean.substring(0, stringbean.length() - 1);
                stringbean += "]";
                // The empty case gives "]", one character, and is not sent; any list with one
                // beacon is far longer than 10.
                if (stringbean.length() >= 10) {
                    // JSONObject.quote turns the array text into a JS string literal. The page
                    // receives a string, not an array. Ranging calls back on a worker thread, and
                    // the web view is called on the UI thread.
                    final String script = "javascript:setTimeout(function(){updateLocationByBeacon(" + JSONObject.quote(stringbean) + ")},100);";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapWebView.evaluateJavascript(script, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBeaconServiceConnect() {

    }

    /**
     * Estimates distance from the RSSI against the beacon's power value, with -1.0 when the RSSI
     * is 0. temp is the remainder of |rssi| cubed divided by 10, scaled to lie between 0.96 and
     * about 1.027. For example, RSSI -60 and power -59 give ratio 1.0169; since 60 cubed ends in
     * 0, temp is 0.96, and the result is 0.96 × (0.89978 × 1.0169^7.71 + 0.103), about 1.08.
     */
    private double computeAccuracy(int rssi, int txPower) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        double ratio = rssi * 1.0 / txPower;

        double temp = Math.pow(Math.abs(rssi), 3);
        temp = temp % 10;
        temp = temp / 150 + 0.96;

        // A ratio of at most 1, when the signal is at least as strong as the power value, uses a
        // single power curve; larger ratios use the offset curve.
        if (ratio <= 1.0) {
            return (temp * Math.pow(ratio, 9.98));

        } else {
            double accuracy = 0.89978 * Math.pow(ratio, 7.71) + 0.103;
            return (temp * accuracy);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        Log.d(TAG, String.format(Locale.getDefault(), "onLocationChanged : %f, %f", location.getLatitude(), location.getLongitude()));
        // Only stored; updateBearing uses it to add the magnetic declination on the next sensor
        // event.
        mLastLocation = location;
    }
}
