/*
 * Shows the map and a horizontal strip of the campus buildings. onCreate binds the views, sets up
 * the map page from the launching intent, watches Bluetooth state and requests the building list
 * with the signed-in user's token and email. The reply fills the strip through
 * RecyclerViewListFloor, which also gets the map, back and title views. The button handlers start
 * the search, event, user and user info screens, and the route search also passes the current
 * location.
 */
package com.drasatia.map.views;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drasatia.map.Adapter.RecyclerViewListFloor;
import com.drasatia.map.Entity.RecyclerviewListView;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.InitHeadFooter;
import com.drasatia.map.util.StatusResponseHandler;
import com.drasatia.map.util.ViewDialog;
import com.drasatia.map.views.utils.AppUtils;
import com.drasatia.map.views.utils.MapWebView;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map screen: the map, the strip of buildings and their floors, and the ways to the other
 * screens.
 */
public class MainActivity extends AppCompatActivity {
    private MapWebView mapWebView;
    private RecyclerView listFloorRecyclerView;
    private TextView back, title;

    /**
     * Passes each Bluetooth state change to AppUtils.checkBluetooth with this screen; it is live
     * from registerReceiver in onCreate until unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.checkBluetooth(intent, MainActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitHeadFooter.setHeadFooter(this);
        setContentView(R.layout.activity_main);
        mapWebView = (MapWebView) findViewById(R.id.mapsvg);
        listFloorRecyclerView = (RecyclerView) findViewById(R.id.list_floor);
        back = (TextView) findViewById(R.id.back_list);
        title = (TextView) findViewById(R.id.title_list);
        mapWebView.setDisplayCurrentLocation(true);
        // The intent's "emailShare" extra makes the page share this device's location with that user.
        mapWebView.setupMapWebView(getIntent());
        // This must stay paired with onDestroy: unregistering a receiver that was never registered
        // throws IllegalArgumentException, and skipping the unregister leaks the receiver.
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        getListBuilding();
        // Sharing from the user list comes back here with "rqChat"; the list is shown again on top.
        if ("true".equals(getIntent().getSerializableExtra("rqChat"))) {
            Intent intent = new Intent(this, UserActivity.class);
            // The user list that came back is forwarded unchanged.
            intent.putExtra("listUser", getIntent().getSerializableExtra("listUser"));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    private void getListBuilding() {
        AsyncHttpClient client = new AsyncHttpClient();
        // This needs a finished sign-in, since LoginActivity.authorizeUser is dereferenced;
        // calling it while that field is null throws NullPointerException.
        client.addHeader("Authorization", String.format("Bearer %s", SingletonClass.getInstance().getToken()));
        client.addHeader(Constants.EMAIL, LoginActivity.authorizeUser.getEmail());
        client.setTimeout(Constants.API_TIMEOUT);
        client.get(Constants.API_BASE + Constants.API_GET_BUILDING, new StatusResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    List<RecyclerviewListView> buildings = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        // The id is read as a string and then parsed, so both 7 and "7" give 7,
                        // while "B1" throws NumberFormatException, which is caught below. The name
                        // fills both the name and the title.
                        buildings.add(new RecyclerviewListView(Integer.parseInt(obj.getString("id")),
                                obj.getString("thumbnail"), obj.getString("name"), obj.getString("name")));
                    }
                    // The layout manager and adapter are set only after every element has parsed,
                    // so a bad element leaves the strip as it was and shows a dialog instead.
                    listFloorRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    listFloorRecyclerView.setAdapter(new RecyclerViewListFloor(buildings, MainActivity.this, mapWebView,
                            listFloorRecyclerView, 1, back, title));
                    title.setText("Building List");
                } catch (JSONException | NumberFormatException e) {
                    new ViewDialog().showDialog(MainActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Finds a room and shows it on the map.
     */
    public void searchRoom(View view) {
        Intent intent = new Intent(this, MainSearch.class);
        // This differs from searchDirection only in typeSearch (1 here against 2) and in sending
        // no type or current location.
        intent.putExtra("typeSearch", 1);
        intent.putExtra("typeBack", 2);
        startActivity(intent);
    }

    /**
     * Chooses the end of a route that starts at the current location.
     */
    public void searchDirection(View view) {
        Intent intent = new Intent(this, MainSearch.class);
        intent.putExtra("typeSearch", 2);
        intent.putExtra("typeBack", 2);
        intent.putExtra("type", 2);
        // The route starts at the current location: the name and id of the nearest label and the
        // position, all read from the map view at the moment of the tap.
        intent.putExtra("nameLabel", mapWebView.getLabelNearCurrentLocation());
        intent.putExtra("idLabelCurrent", mapWebView.getIdLabelFromCurrentLos());
        // AdapterListSearch reads the position extras as floats.
        intent.putExtra("positionX", mapWebView.getCurrentPositionX().floatValue());
        intent.putExtra("positionY", mapWebView.getCurrentPositionY().floatValue());
        startActivity(intent);
    }

    public void openEvents(View view) {
        startActivity(new Intent(this, EventActivity.class));
    }

    public void openUsers(View view) {
        // Opened this way, the user list gets no listUser extra, unlike the return path in
        // onCreate.
        startActivity(new Intent(this, UserActivity.class));
    }

    public void openUserInfo(View view) {
        startActivity(new Intent(this, UserInfo.class));
    }

    /**
     * Told of each significant change of the compass bearing, in degrees.
     */
    public interface ChangeEventListener {
        void onBearingChanged(double bearing);
    }
}
