/*
 * Lists nearby place types from LabelNear items; each row shows the room function. A tap appends
 * that item's search text to the given EditText. It also fetches matching labels from the
 * search-near API with AsyncHttpClient. On success the JSON array is parsed into Labels. The
 * ListView's adapter is then swapped for an AdapterListSearch over them, so later taps follow that
 * adapter's navigation. Failures show the HTTP status code in a dialog, and taps less than a
 * second apart are ignored.
 */
package com.drasatia.map.Adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatia.map.Entity.Label;
import com.drasatia.map.Entity.LabelNear;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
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

public class AdapterListSearchNear extends BaseAdapter {

    private Activity context;
    private List<LabelNear> label = null;
    private int layout;
    private ListView listView;
    /**
     * Reused for every request: cleared before each call and handed to the new AdapterListSearch
     * by reference.
     */
    private List<Label> listItems;
    private EditText editText;
    private long mLastClickTime = 0l;
    private String nameLabel = "";

    public AdapterListSearchNear(Activity context, int layout, List<LabelNear> label, ListView listView, EditText editText) {
        this.context = context;
        this.layout = layout;
        // The argument must be an ArrayList, or this cast throws. The clone is a shallow copy, so
        // adding or removing items in the caller's list later does not change this adapter.
        this.label = (List<LabelNear>) ((ArrayList<LabelNear>) label).clone();
        mLastClickTime = 0l;
        this.listView = listView;
        this.editText = editText;
        listItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return label.size();
    }

    @Override
    public Object getItem(int position) {
        return label.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(layout, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.itemSearch);
        TextView inforLabel = (TextView) convertView.findViewById(R.id.infor_label);

        // Both text views show the room function; nameLabel only keeps the last bound value.
        textView.setText(nameLabel = label.get(position).getRoom_function());
        inforLabel.setText(nameLabel);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // The request passes the fixed start value 153 and the tapped item's id as typeID.
                // The EditText is updated at once, before the response arrives.
                getDataAPI(153, label.get(position).getId());
                editText.setText(editText.getText().toString() +" "+label.get(position).getSearch_string());
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });
        return convertView;
    }

    public void getDataAPI(int start, int typeID) {
        listItems.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        // The search-near path is joined to the shared API base, and the client timeout is set
        // before the GET.
        String url = Constants.API_BASE+Constants.API_SEARCH_NEAR;
        RequestParams params = new RequestParams();
        params.put("start",start);
        params.put("typeID",typeID);
        client.setTimeout(Constants.API_TIMEOUT);
        client.get(url,params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); ++i) {
                        JSONObject rec = response.getJSONObject(i);
                        Label label;

                        // Numeric fields arrive as strings and are parsed here. A bad value throws
                        // NumberFormatException, which the catch below handles.
                        int id = Integer.parseInt(rec.getString("id"));
                        int floor_id = Integer.parseInt(rec.getString("floor_id"));
                        String name = rec.getString("name");
                        double svgPositionX = Double.parseDouble(rec.getString("svg_position_x"));
                        double svgPositionY = Double.parseDouble(rec.getString("svg_position_y"));
                        String wingName = rec.getString("wing_name");
                        String floorName = rec.getString("floor_name");
                        String mapName = rec.getString("map_name");
                        // The room_function field goes into the Label's search-string slot.
                        String search_string = rec.getString("room_function");

                        label = new Label(id,name,svgPositionX,svgPositionY,wingName,floorName,mapName,search_string,floor_id);
                        // These labels carry no bus name; "null" is the text the lists read as none.
                        label.setBusName("null");

                        listItems.add(label);
                    }

                    AdapterListSearch adapterListSearch = new AdapterListSearch(context,R.layout.adapter_list_search,listItems);
                    listView.setAdapter(adapterListSearch);

                } catch (JSONException | NumberFormatException e) {
                    new ViewDialog().showDialog(context, e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // All three failure variants, whether the error body is an array, an object or
                // plain text, show only the status code.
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
                // Retries are only logged; the client itself decides when to retry.
                Log.d("test", "retry");
            }
        });
    }

    public void showError(int statusCode){
        new ViewDialog().showDialog(context,String.valueOf(statusCode));
    }
}
