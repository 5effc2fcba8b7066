/*
 * Feeds a ListView of route step names and keeps it in step with the SearchPath activity that
 * hosts it. getView binds each row, and the row at selectedStep is redrawn highlighted and written
 * to the activity's indexStep and currentStepString. A row click centres the map web view on that
 * step, unless the activity's isEventCall flag is set. It then fills the progress bar of one
 * horizontal recycler card and enables or disables the back and next buttons for the chosen
 * position. The context passed in must be a SearchPath, since every access to those members casts
 * it.
 */
package com.drasatia.map.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatia.map.Entity.OverViewStep;
import com.drasatia.map.R;
import com.drasatia.map.views.SearchPath;
import com.drasatia.map.views.utils.MapWebView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class sub title of step in layout side title in search path
 */
public class AdapterListStep extends BaseAdapter {

    private int layout;
    private List<OverViewStep> overViewSteps;
    private Activity context;
    private MapWebView mapWebView;
    private String floorSVG;
    private int step;
    private RecyclerViewHorizontalListAdapter recyclerViewHorizontalListAdapter;
    private List<RecyclerViewHorizontalListAdapter.StepViewHolder> listRecyclerView;
    /**
     * Index, into the recycler adapter's list of view holders, of the card whose progress bar this
     * list drives.
     */
    private int stepNumber;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private ImageButton bttSearchPath;
    private TextView SearchBar;
    private ListView listViewStep;
    private int selectedStep = 0;

    public AdapterListStep(Activity context, ListView listViewStep, int layout, List<OverViewStep> overViewSteps, MapWebView mapWebView, String floorSVG, RecyclerViewHorizontalListAdapter recyclerViewHorizontalListAdapter, int stepNumber, int step, SlidingUpPanelLayout slidingUpPanelLayout) {
        this.context = context;
        this.layout = layout;
        // The cast requires an ArrayList; clone makes a shallow copy, so later adds or removes on
        // the caller's list do not change the rows, while the OverViewStep objects themselves stay
        // shared.
        this.overViewSteps = (List<OverViewStep>) ((ArrayList<OverViewStep>) overViewSteps).clone();
        this.mapWebView = mapWebView;
        this.floorSVG = floorSVG;
        this.recyclerViewHorizontalListAdapter = recyclerViewHorizontalListAdapter;
        this.stepNumber = stepNumber;
        this.step = step;
        this.slidingUpPanelLayout = slidingUpPanelLayout;
        this.listViewStep = listViewStep;
    }


    @Override
    public int getCount() {
        return overViewSteps.size();
    }

    @Override
    public Object getItem(int position) {
        return overViewSteps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            v = inflater.inflate(layout, null);
        }

        final TextView itemSearch = (TextView) v.findViewById(R.id.txtStep);

        itemSearch.setText(overViewSteps.get(position).getNameStep());
        itemSearch.setTextColor(Color.BLACK);
        // The selected row, the first until a step is clicked, is put back into the highlighted,
        // selected state every time it is bound.
        if (position == selectedStep) {
            ((SearchPath) context).indexStep = position;
            itemSearch.setTextColor(Color.rgb(28, 133, 232));
            v.setSelected(true);
            ((SearchPath) context).currentStepString.setText("Step: " + itemSearch.getText());
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes half of the step's X and Y to the page's focusLocationWithoutIcon
                // function, then collapses the sliding panel; when isEventCall is set, the flag is
                // consumed and the map is left as it is.
                if (!((SearchPath) context).isEventCall) {
                    mapWebView.evaluateJavascript("javascript: focusLocationWithoutIcon(" + (overViewSteps.get(position).getPositionX() / 2.0) + "," + (overViewSteps.get(position).getPositionY() / 2.0) + ")", null);
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    ((SearchPath) context).isEventCall = false;
                }
                // Integer division gives each step an equal share of 100. With 3 steps the share
                // is 33, so position 1 gives 66. The first step is forced to 0 and the last to 100
                // below.
                int progress = (position + 1) * (100 / getCount());
                if (position == 0) {
                    progress = 0;
                }
                // With a single step the share is 100; position 0 first resets it to 0, and this
                // check sets it back to 100, so the card shows full.
                if (position + 1 == getCount()) {
                    progress = 100;
                }

                // The holders are fetched again on each click, so the index stepNumber is applied
                // to the recycler adapter's current list.
                listRecyclerView = recyclerViewHorizontalListAdapter.viewHolders();

                listRecyclerView.get(stepNumber).getProgressBar().setProgress(progress);
                // Only rows currently attached to the ListView are reset to black; rows off screen
                // get black on their next bind, since getView starts every row from black.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    TextView itemStep = (TextView) parent.getChildAt(i).findViewById(R.id.txtStep);
                    itemStep.setTextColor(Color.BLACK);
                }
                ((SearchPath) context).indexStep = position;
                // Updating selectedStep here makes getView keep the highlight on the clicked row
                // when rows are rebound, for example after scrolling.
                selectedStep = position;

                if (position > 0) {
                    ((SearchPath) context).backStepBtn.setAlpha(1f);
                    ((SearchPath) context).backStepBtn.setEnabled(true);
                }
                if (position == 0) {
                    ((SearchPath) context).backStepBtn.setAlpha(0.5f);
                    ((SearchPath) context).backStepBtn.setEnabled(false);
                }
                // A single-step list passes both this branch and the position-zero branch above,
                // so back and next both end up disabled.
                if (position + 1 == getCount()) {
                    ((SearchPath) context).nextStepBtn.setAlpha(0.5f);
                    ((SearchPath) context).nextStepBtn.setEnabled(false);
                } else {
                    ((SearchPath) context).nextStepBtn.setAlpha(1f);
                    ((SearchPath) context).nextStepBtn.setEnabled(true);
                }

                itemSearch.setTextColor(Color.rgb(28, 133, 232));
                ((SearchPath) context).currentStepString.setText("Step: " + itemSearch.getText());
                // getChildAt counts visible children only, so the position is taken relative to the
                // first visible row; it returns null when the row is not on screen.
                if (parent.getChildAt(position - listViewStep.getFirstVisiblePosition()) != null) {
                    parent.getChildAt(position - listViewStep.getFirstVisiblePosition()).setSelected(true);
                }
            }
        });
        return v;
    }
}
