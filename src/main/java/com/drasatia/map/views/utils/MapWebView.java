/*
 * Shows the map page in a WebView and drives it by calling named page functions, and also hooks
 * itself to the AltBeacon manager. setupMapWebView loads the page and, once it finishes, sends map
 * path, OS, event bridge, optional position display, token and share-location settings in that
 * order, each wrapped in a page-side setTimeout. Page events come back through JavaScriptInterface
 * to a listener that requires the hosting Context to be a SearchPath. The getters query the page
 * asynchronously and return a cached field, so each returns what an earlier query stored.
 */
package com.drasatia.map.views.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasatia.map.Entity.BeaconObject;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.Entity.WebViewEvent;
import com.drasatia.map.util.Constants;
import com.drasatia.map.views.LoginActivity;
import com.drasatia.map.views.SearchPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;

public class MapWebView extends WebView implements BeaconConsumer {
    private static final String ALTBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private Context context;
    /**
     * Cache filled by getIsWebLoadDone's callback; it starts false and is never reset.
     */
    private boolean isWebLoadDone = false;
    /**
     * Guard that makes settingDefaultMapPath send the map path only once per view instance, even
     * if the page finishes loading again.
     */
    private boolean isSetting = false;
    /**
     * Last coordinates read from the page; 0.0 both before any reply and after a reply that cannot
     * be parsed.
     */
    private Double positionX = 0.0, positionY = 0.0;
    private String labelNameNearCurrentLocation = "";
    public boolean isDisplayCurrentLocation = false;
    /**
     * -1 means no label has been read yet or the last reply was not an integer.
     */
    public Integer labelNearCurrentLocation = -1;

    private BeaconManager beaconManager = null;
    private Region beaconRegion = null;
    private List<BeaconObject> listAllBeacon = new ArrayList<>();

    public MapWebView(Context context) {
        super(context);
        this.context = context;
        this.isSetting = false;
    }

    public MapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.isSetting = false;
    }

    public MapWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.isSetting = false;
    }

    public MapWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        this.context = context;
        this.isSetting = false;
    }


    /**
     * evaluateJavascript returns immediately and calls back later on the UI thread, so this
     * returns the value stored by an earlier call; the first call always gives false. The reply is
     * JSON, so only a page value of boolean true yields "true"; a string "true" would arrive
     * quoted and give false.
     */
    public boolean getIsWebLoadDone(){
        evaluateJavascript("javascript: window.isLoadDone", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        isWebLoadDone = "true".equals(s);
                    } catch (Exception e) {
                        isWebLoadDone = false;
                    }
                }
            }
        });
        return this.isWebLoadDone;
    }

    @Override
    public void onBeaconServiceConnect() {
        this.beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

            }
        });
    }

    @Override
    public Context getApplicationContext() {
        return null;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        // this method's required in order to bind to the Beacon service
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        // this method's required in order to bind to the Beacon service
        return false;
    }
    /**
     * Turns signal strength into a distance-like value. rssi 0 gives -1.0. Otherwise, e.g. rssi
     * -60 and txPower -59: ratio is about 1.017, above 1, so the second formula applies; 60 cubed
     * is 216000, whose remainder mod 10 is 0, giving a correction of 0.96 and a result near 1.08.
     */
    private double computeAccuracy(int rssi, int txPower){
        double accuracy = 0.0;
        if(rssi == 0){
            accuracy = -1.0; //unknown
        }
        else{
            double ratio = (double) rssi/txPower;
            double k1 = 7.71, k2 = 9.98;
            double k3 = Math.pow(Math.abs(rssi), 3);
            double k31 = k3%10;
            double correction_factor = 0.96 + k31/150;
            if(ratio<=1.0){
                accuracy = correction_factor*Math.pow(ratio, k2);
            }
            else{
                accuracy = correction_factor* (0.89978*Math.pow(ratio, k1) + 0.103);
            }

        }
        return accuracy;
    }


    /**
     * The page URL is requested before JavaScript is enabled; both happen on this thread before
     * any page script runs, so the settings take effect for the load.
     */
    public void setupMapWebView(final Intent userIntent) {
        this.loadUrl(Constants.URL_HTML_WEBVIEW);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setAllowFileAccessFromFileURLs(true);
        this.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Remote debugging of the page, which holds the user's token, only in a debuggable build.
        this.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page finish; settingDefaultMapPath itself stops repeats through
                // isSetting, while the others are resent each time.
                settingDefaultMapPath();
                settingDefaultOs();
                createEventWebView();
                if (isDisplayCurrentLocation) {
                    settingDisplayCurrentPosition();
                }
                setToken();
                // The "emailShare" extra decides the share checkbox: present turns sharing on and
                // sends the location to that address, absent turns it off.
                String shareLocationEmail = (String) userIntent.getSerializableExtra("emailShare");
                if (shareLocationEmail != null) {
                    settingShareLocaion(true);
                    settingShareLocaionToEmail(shareLocationEmail);
                } else {
                    settingShareLocaion(false);
                }
            }
        });

        // Beacon setup starts as soon as the page load is requested, without waiting for
        // onPageFinished.
        beaconManagerInit();
    }

    public void settingDefaultOs() {
        evaluateJavascript("javascript: setTimeout(function(){settingDefaultEventOs(\'android\')},50);", null);
    }

    /**
     * Registers a new interface object on every call, so each page finish replaces the earlier
     * bridge under the same JavaScript name.
     */
    public void createEventWebView() {
        JavaScriptInterface jsi = new JavaScriptInterface();
        //listen to event when web is loaded
        jsi.setWebViewEventObjectListener(new JavaScriptInterface.WebViewEventObjectListener() {
            @Override
            public void onDataLoaded(WebViewEvent webViewEvent) {
                //event when swiped to another floor from the next step or search smallpath
                if (webViewEvent.getMode() == Constants.EVENT_MODE_RESEARCH){
                    //update search path for another floor
                    int currIdlabel = ((SearchPath) context).currentLocation.getId();
                    // Both casts require the view's Context to be a SearchPath whose
                    // currentLocation and end are set; any other host throws ClassCastException,
                    // and unset fields throw NullPointerException.
                    int idNearLabel = ((SearchPath) context).end.getId();
                    //change path to another floor
                    ((SearchPath) context).loadStep(currIdlabel,idNearLabel,0);
                }
            }
        });
        this.addJavascriptInterface(jsi, Constants.JAVASCRIPT_OBJ);
        // The 100 ms delay lets the injected interface become visible to the page before
        // window.androidObj.textToAndroid is pointed at it.
        this.loadUrl("javascript: setTimeout(function(){window.androidObj.textToAndroid = function(message) { AndroidInterface.textFromWeb(message) }},100)");
    }

    public void settingDefaultMapPath() {
        // Flag is set before the script runs, so a second call sends nothing even if the first
        // script failed in the page.
        if (!isSetting) {
            isSetting = true;
            evaluateJavascript("javascript: setTimeout(function(){settingDefaultMapPath(\'/data/data/com.drasatia.map/files/mapSvg/Maps/\')},50);",
                    null);
        }
    }

    //this might help when displaying current position marked in the map
    private void beaconManagerInit() {
        // The parser is added to the shared manager's list on each call, so calling setup twice
        // adds the layout twice.
        beaconManager = BeaconManager.getInstanceForApplication(context);
        //Detect the beacon frame layout
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(ALTBEACON_LAYOUT));
        //connect this view to the BeaconService.
        beaconManager.bind(this);
                // Monitoring starts right after bind is requested, without waiting for
                // onBeaconServiceConnect.
                startBeaconMonitoring();
    }

    private void startBeaconMonitoring() {
        try {
            ArrayList<Identifier> identifiers = new ArrayList<>();
            // A single null identifier makes the region's first id a wildcard.
            identifiers.add(null);
            // This region definition is set up to detect any beacon,
            // regardless of its id.
            beaconRegion = new Region("All Beacon", identifiers);
            beaconManager.startMonitoringBeaconsInRegion(beaconRegion);
            beaconManager.startRangingBeaconsInRegion(beaconRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void settingDisplayCurrentPosition() {
        evaluateJavascript("javascript: setTimeout(function(){settingDisplayCurrentPosition()},50);", null);
    }

    private void setToken() {
        // Requires LoginActivity.authorizeUser to be set by login first, else
        // NullPointerException. JSONObject.quote turns each value into a quoted, escaped
        // JavaScript string literal, so quotes in the token or email cannot break the call.
        String email = LoginActivity.authorizeUser.getEmail();
        evaluateJavascript(
                "javascript: setTimeout(function(){setTokenAndEmail(" +
                        JSONObject.quote(SingletonClass.getInstance().getToken()) + "," +
                        JSONObject.quote(email) +
                        "," + JSONObject.quote(Constants.API_SERVER + "/tool") + "," +
                        JSONObject.quote(Constants.API_SOCKET) + ")},100);", null);
    }

    private void settingShareLocaion(Boolean isCheckbox) {
        // The page takes the inverse: true sends setShareLocation(0), false sends
        // setShareLocation(1).
        evaluateJavascript("setTimeout(function(){setShareLocation(" + (isCheckbox ? 0 : 1) + ")}, 50);", null);
    }

    private void settingShareLocaionToEmail(String email) {
        // An empty address counts as no address and turns sharing off instead of sending.
        if ("".equals(email)) {
            settingShareLocaion(false);
        } else {
            // The 500 ms delay places sendLocation after the token (100 ms) and share setting (50
            // ms) timers scheduled in the same page load.
            evaluateJavascript("setTimeout(function(){sendLocation(" + JSONObject.quote(email) + ")}, 500);", null);
        }
    }

    public void changeMapAndFocus(String mapPath, Double X, Double Y, String typeSearch,
                                  Integer idLabel) {
        // mapPath and typeSearch go through String.valueOf, so null becomes the text "null" before
        // quoting; X, Y and idLabel are inserted between single quotes without escaping, and a
        // null Double shows up as 'null'.
        evaluateJavascript("javascript: setTimeout(function(){changeMapAndFocus(" +
                JSONObject.quote(String.valueOf(mapPath)) + ",\'" +
                X + "\',\'" +
                Y + "\', \'\'," +
                " -1, -1, \'false\'," +
                " \'false\', 0 , " +
                JSONObject.quote(String.valueOf(typeSearch)) + ", \'\', \'0\', \'" +
                idLabel + "\')}, 200);", null);
    }

    public void setDisplayCurrentLocation(Boolean isDisplayCurrentLocation) {
        this.isDisplayCurrentLocation = isDisplayCurrentLocation;
    }

    public void focusCurrentLocation() {
        evaluateJavascript("javascript: setTimeout(function(){focusCurrentLocation()},200);", null);
    }
    public Double getCurrentPositionX(){
        // Same asynchronous pattern as getIsWebLoadDone: a reply of "null" or any non-numeric text
        // makes parseDouble throw, and the cache drops to 0.0.
        evaluateJavascript("javascript: window.currentLocationUsingBeacon.positionX", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        positionX = Double.parseDouble(s);
                    } catch (Exception e) {
                        positionX = 0.0;
                    }
                }
            }
        });
        return this.positionX ;
    }
    public Double getCurrentPositionY(){
        evaluateJavascript("javascript: window.currentLocationUsingBeacon.positionY", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        positionY = Double.parseDouble(s);
                    } catch (Exception e) {
                        positionY = 0.0;
                    }
                }
            }
        });
        return this.positionY;
    }

    public String getLabelNearCurrentLocation() {
        evaluateJavascript("javascript: window.labelNameNearCurrentLocation", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        // The stored name keeps the JSON form evaluateJavascript returns, so a
                        // page string arrives with surrounding quotes, and a missing value arrives
                        // as the text null.
                        labelNameNearCurrentLocation = s;
                    } catch (Exception e) {
                        labelNameNearCurrentLocation = "";
                    }
                }
            }
        });
        return labelNameNearCurrentLocation;
    }

    public int getIdLabelFromCurrentLos() {
        evaluateJavascript("javascript: window.labelNearCurrentLocation", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        // A page string such as "7" arrives quoted, so Integer.parseInt fails and
                        // the cache becomes -1; only a plain number reply parses.
                        labelNearCurrentLocation = Integer.parseInt(s);
                    } catch (Exception e) {
                        labelNearCurrentLocation = -1;
                    }
                }
            }
        });
        return labelNearCurrentLocation;
    }

    public void updateUserCompass(Double angle) {
        // The angle is concatenated as Java text, e.g. 45.0 becomes updateUserCompass(45.0); a
        // null Double sends updateUserCompass(null).
        evaluateJavascript("javascript: setTimeout(function(){updateUserCompass("+angle+");},200);",null);
    }

    public void userWalking(double positionX, double positionY) {
        // Coordinates are primitives, so each one is always a number in the script text.
        evaluateJavascript("javascript:setTimeout(function(){userWalking("+positionX+","+positionY+")},100);",null);
    }
}
