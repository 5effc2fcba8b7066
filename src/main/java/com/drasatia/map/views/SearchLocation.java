package com.drasatia.map.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drasatia.map.Entity.Label;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.InitHeadFooter;
import com.drasatia.map.util.ViewDialog;
import com.drasatia.map.views.utils.MapWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity for searching location
 * Every time this activity call method initScreen()
 * This activity will get value information of the search label
 * And display in swmap
 */
public class SearchLocation extends Activity {
    private TextView nameFloor, lastLabel, nameLabel, roomFunction, searchBar;
    private MapWebView mapWebView;
    private Label locationSearch;
    private String TAG = "CORDOVA_ACTIVITY";
    private int currentLocation = -1; //this variable is point current location, if currentLocation=-1 Pls determine current location
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private ProgressDialog progress; // the Progress Dialog displays a progress wheel or bar
    private String busStringDisplay = "";
    private boolean checkDuplicateScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.activity_locate_point);
        // initScreen must run first: it assigns mapWebView, used on the next line, and
        // locationSearch, read in onPageFinished.
        initScreen();
        mapWebView.setupMapWebView(getIntent());
        mapWebView.setWebViewClient(new WebViewClient() {
            //once the map page is loaded, set up the map and focus on the searched label
            @Override
            public void onPageFinished(WebView view, String url) {
                // A label with id 0 gets no map focus, matching the id 0 check in initScreen that
                // leaves the detail fields unset.
                if (locationSearch.getId() != 0) {
                    mapWebView.settingDefaultMapPath();
                    mapWebView.settingDisplayCurrentPosition();
                    // Both SVG coordinates are doubled before focusing, so a label at (150, 40) is
                    // focused at (300.0, 80.0).
                    mapWebView.changeMapAndFocus(locationSearch.getMapName(), locationSearch.getSvgPositionX()*2.0, locationSearch.getSvgPositionY()*2.0, busStringDisplay, locationSearch.getId());
                }
            }
        });

    }

    /**
     * this method  setting name for label
     */
    public void initScreen() {
        nameFloor = (TextView) findViewById(R.id.name_floor);
        lastLabel = (TextView) findViewById(R.id.last_label);
        nameLabel = (TextView) findViewById(R.id.name_label);
        roomFunction = (TextView) findViewById(R.id.room_fuction);
        mapWebView = (MapWebView) findViewById(R.id.mapsvg);
        locationSearch = (Label) getIntent().getSerializableExtra("locationSearch");
        String nameLable = locationSearch.getNameLable();
        // Names of 35 or more characters become their first 30 characters plus "...", so a
        // 40-character name is shown as 33 characters. Names of 31 to 34 characters are shown in
        // full. Since the length is at least 35, indexes 0 to 29 always exist.
        if (locationSearch.getNameLable().length() >= 35) {
            char[] nameLabelChar = nameLable.toCharArray();
            String shortName = "";
            for (int i = 0; i <30; i++) {
                shortName = shortName + nameLabelChar[i];
            }
            shortName = shortName + "...";
            nameLable = shortName;
        }
        searchBar = (TextView) findViewById(R.id.search_ba);
        searchBar.setText(nameLable);
        //Display name label in the dashboard of panel search label
        nameLabel.setText(nameLable);
        // For a bus station, every "Bus " is removed from the full name, so "Bus 12" becomes "12".
        // This text is passed to changeMapAndFocus, and every other label passes "".
        if (locationSearch.getRoomFunction().equalsIgnoreCase(Constants.BUS_PREFIX_NAME)) {
            busStringDisplay = locationSearch.getNameLable();
            busStringDisplay = busStringDisplay.replace(Constants.BUS_NAME_PREFIX, "");
        } else
            busStringDisplay = "";
        if (locationSearch.getId() != 0) {
            nameFloor.setText(locationSearch.getRoomFunction());
            lastLabel.setText(locationSearch.getFloorName());
            // A bus name equal to the text "null", in any letter case, falls back to the wing
            // name.
            if (locationSearch.getBusName().equalsIgnoreCase("null")) {
                roomFunction.setText(locationSearch.getWingName());
            } else {
                roomFunction.setText(locationSearch.getBusName());
            }

        }

        // The current location is read once, when the screen is set up. A value of -1 makes
        // gotoSearchPath refuse to continue.
        currentLocation = ((MainApplication) super.getApplication()).getLabelNearCurrentLocation();

    }

    /**
     * this method allows back to main search label
     */
    public void gotoMainSearch(View v) {
        Intent intent = new Intent(this, MainSearch.class);
        intent.putExtra("typeSearch", 1);
        intent.putExtra("typeBack", 1);
        // Only the label name is sent under "locationSearch" here, while gotoSearchPath sends the
        // whole Label under the same key.
        intent.putExtra("locationSearch", locationSearch.getNameLable());
        startActivity(intent);
    }

    /**
     * this method allows back to the main search screen and closes this one
     */
    public void gotoMain(View v) {
        // The flag makes repeated taps start MainSearch only once before this screen finishes.
        if (!checkDuplicateScreen) {
            Intent intent = new Intent(this, MainSearch.class);
            intent.putExtra("typeSearch", 1);
            intent.putExtra("typeBack", 3);
            startActivity(intent);
            checkDuplicateScreen = true;
            finish();
        }

    }

    /**
     * this method allows move to screen search path
     */
    public void gotoSearchPath(View v) {
        if (currentLocation == -1)
            new ViewDialog().showDialog(this, Constants.MESS_DETERMINED_CURRENT);
        else {
            // The label of the current location, or id 0, gets the same-location dialog instead of
            // a path search.
            if (locationSearch.getId() == currentLocation || locationSearch.getId() == 0) {
                new ViewDialog().showDialog(this, Constants.MESS_DUPLICATE_LOCATION);
            } else {
                progress = new ProgressDialog(getActivity());
                progress.setTitle("Loading");
                progress.setMessage("Wait while loading...");
                progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progress.show();
                Intent intent = new Intent(this, SearchPath.class);
                intent.putExtra("locationSearch", locationSearch);
                intent.putExtra("slidingup", true);
                startActivity(intent);
                finish();
            }
        }
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog stays up until the screen goes, then goes with it.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

}
