/*
 * Shows a horizontal RecyclerView strip of route steps, and loads the chosen step's route onto the
 * map when one is tapped. Tapping a step records it as selected, rebinds every row so the
 * highlight and the filled bars follow it, and collapses the sliding panel. It then fetches the
 * whole route from the search-path API and sends that step's floor drawing, path and labels to the
 * MapWebView through JavaScript. It also fills the step ListView with an AdapterListStep and
 * resets the navigation controls on the host screen. The Context is cast to SearchPath throughout,
 * so the adapter works only inside that activity.
 */
package com.drasatia.map.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasatia.map.Entity.OverViewStep;
import com.drasatia.map.Entity.Position;
import com.drasatia.map.Entity.RecyclerviewListView;
import com.drasatia.map.Entity.SingletonClass;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.ViewDialog;
import com.drasatia.map.views.LoginActivity;
import com.drasatia.map.views.SearchPath;
import com.drasatia.map.views.utils.MapWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.StepViewHolder> {
    private List<RecyclerviewListView> horizontalList;
    private Context context;
    /**
     * Index of the last tapped step; -1 means nothing tapped yet, so no bar is filled on first
     * display.
     */
    private int selectedPosition = -1;
    /**
     * Stays false until the first tap, and while false, position 0 is drawn highlighted by
     * default.
     */
    private boolean checkClick = false;
    private int numberStep;
    /**
     * Number of route steps in the last response, used to flag the final step.
     */
    private int step;
    private  String path;
    private String floorSvg;
    private List<OverViewStep> overViewStepList;
    private boolean isLastest;
    private String checkLoadMap;
    private MapWebView mapWebView;
    private ListView listViewStep;
    private int start;
    private int end;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private ProgressDialog progress;
    /**
     * Last tapped position, read and written by other code through getIndex and setIndex.
     */
    private int index = 0;
    /**
     * Time of the last handled tap, used to ignore taps within one second of it.
     */
    private long mLastClickTime = 0;
    /**
     * Step count from the caller; only the row where position + 1 equals it gets the shorter bar.
     */
    private int stepCount;
    /**
     * Receives every holder passed to onBindViewHolder; a recycled holder is appended again on
     * each bind.
     */
    private List<StepViewHolder> tmpHolder = new ArrayList<>();

    public RecyclerViewHorizontalListAdapter(int start, int end, List<RecyclerviewListView> horizontalList, Context context, ListView listViewStep, MapWebView mapWebView, SlidingUpPanelLayout slidingUpPanelLayout, int stepCount) {
        // The cast requires an ArrayList, or it throws ClassCastException; clone gives a shallow
        // copy, so later size changes in the caller's list do not reach getItemCount, but the
        // elements are shared.
        this.horizontalList = (List<RecyclerviewListView>) ((ArrayList) horizontalList).clone();
        this.context = context;
        this.mapWebView = mapWebView;
        this.listViewStep = listViewStep;
        this.start = start;
        this.end = end;
        this.slidingUpPanelLayout = slidingUpPanelLayout;
        this.stepCount = stepCount;
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_adapter, parent, false);
        return new StepViewHolder(view);
    }

    public List<StepViewHolder> viewHolders() {
        return tmpHolder;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Rounds dp times screen density, e.g. density 2.0 turns 77 dp into 154 px and 100 dp into 200
     * px.
     */
    public int dpToPx(int dp) {
        float density = this.context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    public void onBindViewHolder(final StepViewHolder holder, final int position) {
        tmpHolder.add(holder);
        Drawable myDrawable = context.getResources().getDrawable(R.drawable.highlight);
        Drawable borderStep = context.getResources().getDrawable(R.drawable.border_step);
        // A tapped row wins; before any tap only row 0 is highlighted, and after a tap row 0 loses
        // its default highlight unless it is the selected one.
        if(this.selectedPosition == position) {
            holder.textView.setBackground(myDrawable);
        } else {
            if(position == 0 && checkClick == false) {
                holder.textView.setBackground(myDrawable);
            } else {
                holder.textView.setBackground(borderStep);
            }
        }

        // Row 0 shows the start icon; every other row shows the end-of-step icon.
        if(position != 0) {
            holder.startIcon.setImageResource(R.mipmap.ic_end_step);
        } else {
            holder.startIcon.setImageResource(R.mipmap.icon_start);
        }

        // Only the final step's bar is resized to 77 dp; the others keep the layout's 100 dp.
        if(stepCount == position + 1) {
            holder.progressBar.getLayoutParams().width = dpToPx(77);
            holder.progressBar.invalidate();
        } else {
            holder.progressBar.getLayoutParams().width = dpToPx(100);
        }

        // Bars before the selected row are shown full, and the rest empty. With selectedPosition
        // 2, rows 0 and 1 get 100 and rows 2 and up get 0; with -1, every bar is 0.
        if(position >= 0 && position < selectedPosition) {
            holder.progressBar.setProgress(100);
        } else {
            holder.progressBar.setProgress(0);
        }

        // A row titled exactly "Last Index" keeps its icon but hides its label and bar.
        if(horizontalList.get(position).getTitle().equals("Last Index")) {
            holder.textView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder.textView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        holder.textView.setText(horizontalList.get(position).getTitle());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: mLastClickTime is updated only at the end of a handled tap, so ignored
                // taps don't extend the one-second window.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                index = position;
                checkClick = true;
                selectedPosition = position;
                ((SearchPath)context).selectedFloor = position;
                // Rebinds all rows so the highlight and bar fill follow the new selectedPosition.
                notifyDataSetChanged();
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // When the host's isEventCall3 flag is set, this tap only updates the selection
                // and clears the flag without loading a path.
                if(((SearchPath)context).isEventCall3 == false) {
                    loadPath(start, end, position, holder);
                } else {
                    ((SearchPath) context).isEventCall3 = false;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }

    /**
     * Each call resets the path, floor and step list, then requests the whole route for start and
     * end and uses only entry stepNumber of each response array. The holder argument is not read
     * here.
     */
    public void loadPath(int start, int end, final int stepNumber, StepViewHolder holder) {
        overViewStepList = new ArrayList<>();
        // The SVG path starts with a move command, and each point below adds "x y L".
        path = "M";
        floorSvg = "";

        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.API_BASE + Constants.API_SEARCH_PATH;
        String email = LoginActivity.authorizeUser.getEmail();

        // The request carries the bearer token from SingletonClass and the signed-in user's email
        // as headers.
        client.addHeader("Authorization", String.format("Bearer %s", SingletonClass.getInstance().getToken()));
        client.addHeader("email", email);
        client.setTimeout(Constants.API_TIMEOUT);

        RequestParams params = new RequestParams();
        params.put("start", start);
        params.put("end", end);

        //show progres dialog
        progress = new ProgressDialog(context);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        progress.show();

        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONArray router = response.getJSONArray("router");
                    // router holds one point list per step; its length also decides whether
                    // stepNumber is the last step.
                    step = router.length();
                    JSONArray mapInfor = response.getJSONArray("mapInfor");
                    List<Position> positions = new ArrayList<>();
                    JSONArray router1 = router.getJSONArray(stepNumber);

                    JSONObject mapRouter = mapInfor.getJSONObject(stepNumber);
                    floorSvg = mapRouter.getString("floor_svg");

                    for (int j = 0; j < router1.length(); j++) {
                        JSONObject routerobject = router1.getJSONObject(j);
                        // Server coordinates are halved for the path; the script multiplies the
                        // first and last points back by 2. For example, raw (20, 40) and (60, 80)
                        // give path "M10.0 20.0 L30.0 40.0 L", with focus points (20.0, 40.0) and
                        // (60.0, 80.0).
                        float positionX = Float.parseFloat(routerobject.getString("positionX")) / 2;
                        float positionY = Float.parseFloat(routerobject.getString("positionY")) / 2;
                        positions.add(new Position(positionX, positionY));
                    }

                    JSONArray overViewStep = response.getJSONArray("overViewStep");
                    JSONArray overViewStep1 = overViewStep.getJSONArray(stepNumber);
                    numberStep = overViewStep1.length();
                    for (int i = 0; i < overViewStep1.length(); i++) {
                        JSONObject overviewStepObject = overViewStep1.getJSONObject(i);
                        int lableId = Integer.parseInt(overviewStepObject.getString("label_id"));
                        String nameStep = overviewStepObject.getString("name");
                        String floor = overviewStepObject.getString("floor_name");
                        double positionX = Double.parseDouble(overviewStepObject.getString("positionX"));
                        double positionY = Double.parseDouble(overviewStepObject.getString("positionY"));
                        String room_function = overviewStepObject.getString("room_function");
                        overViewStepList.add(new OverViewStep(lableId, nameStep, floor, positionX, positionY, room_function));
                    }
                    for (Position point : positions) {
                        path += point.getPositionX() + " " + point.getPositionY() + " L";
                    }

                    // check isLatest
                    isLastest = false;
                    if(stepNumber == step - 1) {
                        isLastest = true;
                    }

                    // Check Bus Station
                    String busName = "";
                    // If the step's last overview entry has the bus room function
                    // (case-insensitive), busName is that entry's name with the bus prefix
                    // removed; otherwise it stays empty.
                    if(overViewStepList.size() > 0 && overViewStepList.get(overViewStepList.size() - 1).getRoomFunction().equalsIgnoreCase(Constants.BUS_PREFIX_NAME)) {
                        busName = overViewStepList.get(overViewStepList.size() - 1).getNameStep().replace(Constants.BUS_NAME_PREFIX, "");
                    }

                    // Label stepInfo
                    String stepInfoText = "";
                    // The note describes the move to the next map: same building_id gives the
                    // change-floor text with the next floor name, a next floor name containing
                    // "Overview" gives the leave-building text, and anything else gives the
                    // enter-building text. On the last map it stays empty.
                    if(stepNumber + 1 < mapInfor.length()) { // there is a next map
                        JSONObject mapinfoObject = mapInfor.getJSONObject(stepNumber + 1);
                        String buildingNext = mapinfoObject.getString("building_id");
                        String floorNameNext = mapinfoObject.getString("floor_name");

                        JSONObject mapinfoObjectPrev = mapInfor.getJSONObject(stepNumber);
                        String buildingPrev = mapinfoObjectPrev.getString("building_id");

                        if (buildingNext.equalsIgnoreCase(buildingPrev)) {
                            stepInfoText = String.format(Constants.END_NOTE_CHANGE_FLOOR, floorNameNext);
                        } else if (floorNameNext.contains("Overview")) {
                            stepInfoText = Constants.END_NOTE_CHANGE_OUT_BUILDING;
                        } else {
                            stepInfoText = Constants.END_NOTE_CHANGE_IN_BUILDING;
                        }
                    }

                    // reload map
                    String script = "setTimeout(function(){changeMapAndFocus(" + JSONObject.quote(floorSvg) + "," + positions.get(0).getPositionX() * 2 + "," + positions.get(0).getPositionY() * 2 + "," + JSONObject.quote(path) + "," + positions.get(positions.size() - 1).getPositionX() * 2 + "," + positions.get(positions.size() - 1).getPositionY() * 2 + ",\"false\",\"" + isLastest + "\"," + stepNumber + "," + JSONObject.quote(busName) + "," + JSONObject.quote(stepInfoText) + "," + start + "," + end + "," + JSONObject.quote(overViewStep1.toString()) + ")},200);";
                    mapWebView.evaluateJavascript("javascript: " + script, null);

                    // A new step list replaces the previous adapter each time a step is loaded.
                    AdapterListStep adapterListStep = new AdapterListStep((Activity) context, listViewStep, R.layout.adapter_list_step, overViewStepList, mapWebView, floorSvg, RecyclerViewHorizontalListAdapter.this, stepNumber, step, slidingUpPanelLayout);
                    listViewStep.setAdapter(adapterListStep);

                    ((SearchPath) context).indexStep = 0;
                    ((SearchPath) context).listViewStep = listViewStep;
                    ((SearchPath) context).nextStepBtn.setAlpha(1.0f);
                    ((SearchPath) context).nextStepBtn.setEnabled(true);

                    ((SearchPath) context).backStepBtn.setAlpha(0.5f);
                    ((SearchPath) context).backStepBtn.setEnabled(false);

                    ((SearchPath) context).endNoteStringLabel.setText(stepInfoText);
                    checkLoadMap = floorSvg;
                    progress.dismiss();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    ViewDialog alert = new ViewDialog();
                    alert.showDialog(((SearchPath) context).getActivity(), e.getLocalizedMessage());
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable errorResponse) {
                showError(statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test", "retry");
                progress.dismiss();
            }

        });
    }

    /**
     * Shows the numeric status code, for example "401", as the dialog message and closes the
     * loading dialog.
     */
    public void showError(int statusCode) {
        ViewDialog alert = new ViewDialog();
        alert.showDialog(((SearchPath) context).getActivity(), String.valueOf(statusCode));
        progress.dismiss();
    }

    @Override
    public int getItemCount() {
        // The count comes from the copy taken in the constructor, so it does not change after
        // construction.
        return horizontalList.size();
    }

    /**
     * Caches the row's views, looked up by id once per inflated row: the step icon, the connecting
     * bar, the tappable step title and the row border.
     */
    public static class StepViewHolder extends RecyclerView.ViewHolder {
        private ImageView startIcon;
        public ProgressBar progressBar;
        public TextView textView;
        private LinearLayout linearLayout;

        public StepViewHolder(View view) {
            super(view);
            linearLayout = (LinearLayout) view.findViewById(R.id.border_adapter);
            startIcon = (ImageView) view.findViewById(R.id.startIcon);
            progressBar = (ProgressBar) view.findViewById(R.id.seekBar);
            textView = (TextView) view.findViewById(R.id.imgStep);
        }

        public ImageView getStartIcon() {
            return startIcon;
        }

        public void setStartIcon(ImageView startIcon) {
            this.startIcon = startIcon;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public LinearLayout getLinearLayout() {
            return linearLayout;
        }

        public void setLinearLayout(LinearLayout linearLayout) {
            this.linearLayout = linearLayout;
        }
    }
}
