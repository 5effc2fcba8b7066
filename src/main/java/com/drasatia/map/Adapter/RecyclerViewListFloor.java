/*
 * Shows a horizontal strip of rows, each with a step image and a title, and highlights the row
 * whose image was tapped last. The adapter works in two modes. In building mode, a tap sends an
 * HTTP request for that building's floors, parses them into Floor objects, and swaps in a new
 * floor-mode adapter on the same RecyclerView. It also sets the title and shows a back control
 * that restores a building-mode adapter with the building still selected. In floor mode, a tap
 * asks the map web view whether its page has loaded and calls the page's changeMap function with
 * that floor's map name.
 */
package com.drasatia.map.Adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatia.map.Entity.Building;
import com.drasatia.map.Entity.Floor;
import com.drasatia.map.Entity.RecyclerviewListView;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.views.LoginActivity;
import com.drasatia.map.views.utils.MapWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewListFloor
        extends RecyclerView.Adapter<RecyclerViewListFloor.ViewHolder> {
    /**
     * Rows shown by this adapter, one per position. The constructors clone it through an ArrayList
     * cast, so callers must pass an ArrayList or construction throws ClassCastException.
     */
    private List<RecyclerviewListView> horizontalList;
    /**
     * Row models built from the fetched floors, handed to the floor-mode adapter.
     */
    private List<RecyclerviewListView> recyclerviewListViews;
    /**
     * 1 means building mode; the floor-mode constructor never sets it, so it stays 0 there and
     * taps go to the map branch.
     */
    private int typeList;
    private Context context;
    /**
     * Floors parsed from the latest response; replaced with an empty list at the start of every
     * fetch.
     */
    private List<Floor> floorList;
    /**
     * Floors matched to horizontalList index by index, so the row at pos uses listFloor.get(pos)
     * for its map name.
     */
    private List<Floor> listFloor;
    private RecyclerView listFloorRecyclerView;
    private TextView back, title;
    private MapWebView mapWebView;
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * While true, the next tap records its position in PositionWhenBack and clears the flag, so
     * only the first tap per cycle is kept.
     */
    private boolean check = true;
    private boolean checkLoad = false;
    /**
     * Last map name sent to changeMap; it starts null, so the first tapped floor always counts as
     * a different map.
     */
    private String checkLoadMap;
    private LinearLayoutManager horizontalLayoutManager;
    private int PositionWhenBack;

    /**
     * Building-mode constructor; pass 1 as typeList so taps fetch floors. back and title are kept
     * for the floor view that replaces this one.
     */
    public RecyclerViewListFloor(List<RecyclerviewListView> horizontalList, Context context, MapWebView mapWebView, RecyclerView listFloorRecyclerView, int typeList, TextView back, TextView title) {
        this.horizontalList = (List<RecyclerviewListView>) ((ArrayList<RecyclerviewListView>) horizontalList).clone();
        this.context = context;
        this.mapWebView = mapWebView;
        this.listFloorRecyclerView = listFloorRecyclerView;
        this.typeList = typeList;
        this.back = back;
        this.title = title;
    }

    /**
     * Floor-mode constructor; it enables JavaScript because taps here run evaluateJavascript on
     * the map page.
     */
    public RecyclerViewListFloor(List<RecyclerviewListView> horizontalList, Context context, MapWebView mapWebView,
                                 RecyclerView listFloorRecyclerView, List<Floor> listFloor) {
        this.horizontalList = (List<RecyclerviewListView>) ((ArrayList<RecyclerviewListView>) horizontalList).clone();
        this.context = context;
        this.mapWebView = mapWebView;
        this.listFloorRecyclerView = listFloorRecyclerView;
        this.listFloor = (List<Floor>) ((ArrayList<Floor>) listFloor).clone();
        mapWebView.getSettings().setJavaScriptEnabled(true);
        // Remote debugging of the page only in a debuggable build.
        MapWebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        // Every row uses the same layout, so the view-type argument is ignored.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_list_floor, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        // Holders are recycled, so the background is set on every bind. Otherwise a reused holder
        // would keep the highlight from an earlier position.
        Drawable drawable2 = context.getResources().getDrawable(R.drawable.highlight_floor);
        if (selectedPosition == pos) {
            holder.linearLayout.setBackground(drawable2);
        } else {
            holder.linearLayout.setBackground(null);
        }
        holder.imageView.setImageResource(R.drawable.imagestep);
        holder.txtview.setText(horizontalList.get(pos).getTitle());
        // Only the image reacts to taps, not the whole row; pos is the position captured when this
        // holder was bound.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = pos;
                if (check) {
                    PositionWhenBack = pos;
                    check = false;
                }
                // Rebinds every row so the old highlight is cleared and the new one drawn.
                notifyDataSetChanged();
                // typeList 1: the items are buildings, selecting one loads its floors
                if (typeList == 1) {
                    getListFloor(horizontalList.get(pos).getId(), pos);
                } else {
                    // The callback receives the JavaScript result as a JSON-encoded string, so a
                    // loaded page yields "true".
                    mapWebView.evaluateJavascript(
                            "javascript: window.isLoadDone",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    String mapName = listFloor.get(pos).getMapName();
                                    // Example: if the page reports "true", changeMap runs even for
                                    // the map already sent. If it is not loaded and the name
                                    // equals checkLoadMap, nothing runs. A different name is
                                    // always sent.
                                    if (s.equals("true") || !mapName.equals(checkLoadMap)) {
                                        // JSONObject.quote turns the name into a quoted, escaped
                                        // JavaScript string literal.
                                        mapWebView.evaluateJavascript("javascript: changeMap(" + JSONObject.quote(mapName) + ")",
                                                null);
                                        checkLoadMap = mapName;
                                    }
                                }
                            });
                }
            }
        });

    }

    /**
     * Fetches the floors of building id and replaces this strip with them; position is the tapped
     * building's index, used for the title and reused as the selection when going back.
     */
    public void getListFloor(int id, int position) {
        floorList = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_BUILDING_FLOOR;
        // Needs LoginActivity.authorizeUser to be set already; the bearer token comes from the
        // shared SingletonClass.
        String email = LoginActivity.authorizeUser.getEmail();
        client.addHeader("Authorization", String.format("Bearer %s", SingletonClass.getInstance().getToken()));
        client.addHeader("email", email);
        RequestParams params = new RequestParams();
        params.put("id", id);
        client.setTimeout(Constants.API_TIMEOUT);
        // Runs asynchronously. Only the JSONArray onSuccess overload is handled, so a response
        // that is not an array produces no floor list.
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        String mapName = obj.getString("map_name");
                        // Numeric and boolean fields are read as strings and parsed. One bad value
                        // throws and is caught below, dropping the whole list and leaving the UI
                        // unchanged.
                        int id = Integer.parseInt(obj.getString("id"));
                        int floorNumber = Integer.parseInt(obj.getString("floor_number"));
                        String map = obj.getString("map");
                        String name = obj.getString("name");
                        boolean isOverViewMap = Boolean.parseBoolean(obj.getString("is_overview_map"));
                        // A JSON null building reads as the string "null"; in that case the floor
                        // gets an empty Building.
                        String objectBuilding = obj.getString("building");
                        Building building = new Building();
                        if (!objectBuilding.endsWith("null")) {
                            JSONObject objBuilding = obj.getJSONObject("building");
                            int idBuild = Integer.parseInt(objBuilding.getString("id"));
                            String address = objBuilding.getString("address");
                            String description = objBuilding.getString("description");
                            Double latitude = Double.parseDouble(objBuilding.getString("latitude"));
                            Double longitude = Double.parseDouble(objBuilding.getString("longitude"));
                            String nameBuild = objBuilding.getString("name");
                            String thumbnail = objBuilding.getString("thumbnail");
                            building = new Building(idBuild, address, description, latitude, longitude,
                                    nameBuild, thumbnail);
                        }
                        Floor f = new Floor(mapName, id, floorNumber, map, name, isOverViewMap, building);
                        floorList.add(f);
                    }
                    recyclerviewListViews = new ArrayList<>();
                    for (Floor y : floorList) {
                        // Each floor row uses the floor id and passes the floor name for both text
                        // arguments.
                        recyclerviewListViews.add(new RecyclerviewListView(y.getId(), "", y.getName(), y.getName()));
                    }
                    // A one-element array lets the back listener, an anonymous class, replace the
                    // adapter through an effectively final reference.
                    RecyclerViewListFloor horizontalAdapter[] = new RecyclerViewListFloor[1];
                    horizontalAdapter[0] = new RecyclerViewListFloor(recyclerviewListViews, context,
                            mapWebView, listFloorRecyclerView, floorList);

                    horizontalLayoutManager
                            = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    listFloorRecyclerView.setLayoutManager(horizontalLayoutManager);
                    listFloorRecyclerView.setAdapter(horizontalAdapter[0]);
                    horizontalAdapter[0].notifyDataSetChanged();
                    // The title uses the building name from this adapter's own list, at the tapped
                    // position.
                    title.setText("Showing the map of " + horizontalList.get(position).getTitle() + " building");
                    back.setVisibility(View.VISIBLE);
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Back rebuilds building mode from this adapter's horizontalList,
                            // which still holds the buildings.
                            horizontalAdapter[0] = new RecyclerViewListFloor(horizontalList, context,
                                    mapWebView, listFloorRecyclerView, 1, back, title);
                            LinearLayoutManager horizontalLayoutManager
                                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                            listFloorRecyclerView.setLayoutManager(horizontalLayoutManager);
                            listFloorRecyclerView.setAdapter(horizontalAdapter[0]);
                            horizontalAdapter[0].notifyDataSetChanged();
                            // Setting the selection before the next layout pass binds the rows
                            // makes the building tapped earlier show as highlighted. Resetting
                            // check lets its next tap be recorded again.
                            horizontalAdapter[0].selectedPosition = position;
                            horizontalAdapter[0].check = true;
                            title.setText("Building List");
                            back.setVisibility(View.INVISIBLE);
                            // Notifies this building adapter, which is no longer attached to the
                            // RecyclerView.
                            notifyDataSetChanged();
                        }
                    });
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On failure only the status code is logged; the strip, title and back control
                // stay as they were.
                Log.d("test", String.valueOf(statusCode));
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the cloned list, so later changes to the caller's list do not change
        // it.
        return horizontalList.size();
    }

    /**
     * Caches the highlight container, image and title of one row so binds skip repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private LinearLayout linearLayout;
        private TextView txtview;

        public ViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.border_list_floor);
            imageView = view.findViewById(R.id.imageFloor);
            txtview = view.findViewById(R.id.title_Floor);
        }
    }
}
