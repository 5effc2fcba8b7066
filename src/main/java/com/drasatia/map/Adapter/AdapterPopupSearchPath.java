/*
 * Backs the popup list of map labels in which the user picks the start (typeSearch 1) or end
 * (typeSearch 2) of a route. getView shows each label with a start or end icon, a shortened name
 * and a detail line, switching to a location icon for the Your Place entry. A click, accepted at
 * most once per second, stores the picked label as start or end. Once both are set, startFind
 * checks them and asks the SearchPath activity to load the steps through loadStep; otherwise the
 * popup just closes. The context must be a SearchPath holding the searchMain and
 * slidingup_backgoud views.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasatia.map.Entity.Label;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.ViewDialog;
import com.drasatia.map.views.SearchPath;
import com.drasatia.map.views.utils.MapWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class item Label in layout popup searh path
 */
public class AdapterPopupSearchPath extends BaseAdapter {
    private Activity context;
    private int layout;
    private List<Label> label;
    private MapWebView mapWebView;
    private double positionX;
    private double positionY;
    private int typeSearch;
    private EditText startSearch;
    private EditText endSearch;
    private LinearLayout drawerLayout;
    private Label start;
    private Label end;
    private LinearLayout searchPathView;
    private String nameLabel;
    private RelativeLayout slidingup;
    private int idLabelCurrent;
    private Label currentLocation;
    private long mLastClickTime = 0; // used for disable more time click when clicked event


    public AdapterPopupSearchPath(Activity context, int layout, List<Label> labels, MapWebView mapWebView, int typeSearch, EditText startSearch, EditText endSearch, Label start, Label end, LinearLayout searchPathView, Label currentLocation) {
        this.context = context;
        this.layout = layout;
        this.label = (List<Label>) ((ArrayList<Label>) labels).clone();
        this.mLastClickTime = 0;
        this.mapWebView = mapWebView;
        this.typeSearch = typeSearch;
        this.startSearch = startSearch;
        this.endSearch = endSearch;
        // Both views are looked up once, here, in the activity's layout: drawerLayout is the popup
        // that clicks hide, and slidingup is hidden once a route is requested.
        this.drawerLayout = (LinearLayout) context.findViewById(R.id.searchMain);
        this.start = start;
        this.end = end;
        this.searchPathView = searchPathView;
        this.slidingup = (RelativeLayout) context.findViewById(R.id.slidingup_backgoud);
        this.currentLocation = currentLocation;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            v = inflater.inflate(layout, null);
        }

        final TextView itemName = (TextView) v.findViewById(R.id.itemSearch);
        TextView inforLabel = (TextView) v.findViewById(R.id.infor_label);
        ImageView iconSearch = (ImageView) v.findViewById(R.id.iconListSearch);
        if (typeSearch == 1) {
            iconSearch.setImageResource(R.mipmap.icon_start);
        } else {
            iconSearch.setImageResource(R.mipmap.icon_end);
        }
        iconSearch.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Names of 35 or more characters are cut to their first 35 plus "...", so a 40-character
        // name shows 35 characters and the dots; shorter names show whole.
        if (label.get(position).getNameLable().length() >= 35) {
            nameLabel = "";
            char[] nameLabelCharArray = label.get(position).getNameLable().toCharArray();
            for (int i = 0; i < 35; i++) {
                nameLabel += nameLabelCharArray[i];
            }
            nameLabel += "...";
        } else {
            nameLabel = label.get(position).getNameLable();
        }
        itemName.setText(nameLabel);
        String infor = "";
        if (label.get(position).getNameLable().equals(Constants.YOUR_PLACE) && label.get(position).getWingName() != null) {
            iconSearch.setImageResource(R.mipmap.located_ic);
            iconSearch.setScaleType(ImageView.ScaleType.CENTER);
            String inforDetail = label.get(position).getWingName();
            // The first character is always dropped. A wing name of 37 or more characters keeps
            // characters 1 to 34 plus "...". A shorter one loses its last character too, so a
            // 10-character name shows characters 1 to 8. Fewer than two characters makes substring
            // throw.
            if (inforDetail.length() >= 37) {
                inforDetail = inforDetail.substring(1, 35) + "...";
            } else {
                inforDetail = inforDetail.substring(1, inforDetail.length() - 1);
            }

            infor = inforDetail;
        } else {
            // A bus name equal to the text "null", in any letter case, counts as absent, and the
            // wing and floor names are shown instead.
            if (!label.get(position).getBusName().equalsIgnoreCase("null")) {
                infor = label.get(position).getBusName();
            } else {
                infor = label.get(position).getWingName() + ", " + label.get(position).getFloorName();
            }
        }

        inforLabel.setText(infor);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLastClickTime is shared by all rows, so a second click within 1000 ms of the
                // last accepted one is ignored, on the same row or another; elapsedRealtime keeps
                // counting through sleep and ignores wall-clock changes.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Any exception thrown while handling the pick is logged under the tag "popup" and
                // dropped, leaving the popup as it was at that point.
                try {
                    getCurrentPositionXY();
                    setStartOrEndLabel(position);
                    // The other end may still be null if it was never chosen; the pick is then
                    // kept and the popup closes without a search.
                    if (start != null && end != null) {
                        startFind();
                    } else {
                        drawerLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    Log.d("popup", e.toString());
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    private void startFind() {

        boolean isFind = true;
        idLabelCurrent = currentLocation.getId();
        // When either end is "Your Place" and the current location id is -1, there is no
        // position to route from. A dialog is shown, and the popup stays open.
        if (idLabelCurrent == -1 && (start.getNameLable().equals(Constants.YOUR_PLACE) || end.getNameLable().equals(Constants.YOUR_PLACE))) {
            ViewDialog dialog = new ViewDialog();
            dialog.showDialog(context, Constants.MESS_CURRENT_LOCATION);
            isFind = false;
        } else {
        // Ids are compared before Your Place is replaced by the current location, so picking the
        // same label for both ends lands in the else branch.
        if (start.getId() != end.getId()) {
            if (start.getNameLable().equals(Constants.YOUR_PLACE)) {
                endSearch.setText(end.getNameLable());
                startSearch.setText(start.getNameLable());
                // The Label is changed in place; if it came from this adapter's list, the shallow
                // copy means the same object in the caller's list now carries the current
                // location's id.
                start.setId(idLabelCurrent);
                ((SearchPath) context).loadStep(start.getId(), end.getId(), 0);
                slidingup.setVisibility(View.INVISIBLE);
            } else if (end.getNameLable().equals(Constants.YOUR_PLACE)) {
                endSearch.setText(end.getNameLable());
                startSearch.setText(start.getNameLable());
                end.setId(idLabelCurrent);
                ((SearchPath) context).loadStep(start.getId(), end.getId(), 0);
                slidingup.setVisibility(View.INVISIBLE);
            } else {
                endSearch.setText(end.getNameLable());
                startSearch.setText(start.getNameLable());
                ((SearchPath) context).loadStep(start.getId(), end.getId(), 0);
                slidingup.setVisibility(View.INVISIBLE);
            }
        } else {
            // Only the box being edited is cleared, and a typeSearch other than 1 or 2 clears
            // neither; isFind is set false so the closing step below does not run twice.
            if (typeSearch == 1) {
                startSearch.setText("");
            } else if (typeSearch == 2) {
                endSearch.setText("");
            }

            ((SearchPath) context).showMsgSameLocation();

            ((SearchPath) context).openPopupSearch = false;
            drawerLayout.setVisibility(View.GONE);
            isFind = false;
        }
        }
        if (isFind) {
            ((SearchPath) context).openPopupSearch = false;
            drawerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the map view's current position into positionX and positionY; on failure the stack
     * trace is printed and the previous values, 0.0 at first, stay.
     */
    private void getCurrentPositionXY() {
        try {
            positionX = mapWebView.getCurrentPositionX();
            positionY = mapWebView.getCurrentPositionY();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only typeSearch 1 or 2 changes anything; the chosen Label object itself becomes start or
     * end, and its name goes into the matching search box.
     */
    private void setStartOrEndLabel(int position) {
        if (typeSearch == 1) {
            start = label.get(position);
            startSearch.setText(label.get(position).getNameLable());
            start.setId(label.get(position).getId());
            start.setNameLable(label.get(position).getNameLable());
        }
        if (typeSearch == 2) {
            end = label.get(position);
            endSearch.setText(label.get(position).getNameLable());
            end.setId(label.get(position).getId());
            end.setNameLable(label.get(position).getNameLable());
        }
    }
}
