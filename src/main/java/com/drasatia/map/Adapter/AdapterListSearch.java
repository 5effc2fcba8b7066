/*
 * Lists search results as Labels and sends a tapped row on to the next screen. Each row shows a
 * shortened label name and a second line, chosen from the wing, bus or floor fields. A tap reads
 * the extras of the hosting Activity's intent. When "typeSearch" is 2, it fills the start or end
 * point of a path search in SearchPath and keeps the other point. Otherwise it opens
 * SearchLocation with the chosen label. Either way the Activity finishes after launching. Taps
 * less than a second after the last handled one are ignored.
 */
package com.drasatia.map.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasatia.map.Entity.Label;
import com.drasatia.map.R;
import com.drasatia.map.util.Constants;
import com.drasatia.map.util.ViewDialog;
import com.drasatia.map.views.SearchLocation;
import com.drasatia.map.views.SearchPath;

import java.util.List;

public class AdapterListSearch extends BaseAdapter {
    private Activity context;
    /**
     * These three fields are filled from the intent on each tap and then forwarded to SearchPath.
     */
    private int idLabelCurrent;
    private float positionX,positionY;
    private List<Label> label = null;
    private int layout;
    /**
     * Shared by the click handlers of every row, so the one-second guard applies across the whole
     * list.
     */
    private long mLastClickTime = 0l;
    /**
     * Reused by each getView call, so it holds only the name of the row bound last.
     */
    private String nameLabel = "";
    public AdapterListSearch(Activity context, int layout, List<Label> label) {
        this.context = context;
        this.layout = layout;
        this.label = label;
        mLastClickTime = 0l;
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
        // Names of 35 characters or more are cut to their first 35 characters plus "...". A
        // 40-character name shows as 38 characters, and a 35-character name gains "..." without
        // losing any characters.
        if(label.get(position).getNameLable().length()>=35){
            nameLabel = "";
            char[] stringArr = label.get(position).getNameLable().toCharArray();
            for (int i = 0; i < 35; i++) {
                nameLabel += stringArr[i];
            }
            nameLabel += "...";
            textView.setText(nameLabel);
        }else {
            nameLabel = label.get(position).getNameLable();
            textView.setText(nameLabel);

        }
        // For the YOUR_PLACE entry the wing name loses its first character. If it is shorter than
        // 37 characters it also loses its last one. If it has 37 or more, characters 1 to 34 are
        // kept and "..." is added.
        if(label.get(position).getNameLable().equals(Constants.YOUR_PLACE) && !label.get(position).getWingName().isEmpty()){
            String strTmp = label.get(position).getWingName();
            if(strTmp.length()>=37){
                strTmp = strTmp.substring(1,35);
                strTmp += "...";
            }else {
                strTmp = strTmp.substring(1, strTmp.length() - 1);
            }
            inforLabel.setText(strTmp);
        }else if(!label.get(position).getBusName().equalsIgnoreCase("null")){
            inforLabel.setText((label.get(position).getBusName()));
        } else {
            String strTmp = label.get(position).getWingName() + ", " + label.get(position).getFloorName();
            inforLabel.setText(strTmp);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLastClickTime is set only at the end of a handled tap, so the one-second window
                // counts from the last tap that got past this check.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                Intent intent2 = context.getIntent();
                boolean isOk = false;
                int type = (int) intent2.getSerializableExtra("typeSearch");
                Label start2 = (Label) intent2.getSerializableExtra("startSearch");
                Label end = (Label) intent2.getSerializableExtra("endSearch");
                // If any of these three extras is missing or has another type, the unboxing or
                // cast throws, and all three are reset to 0 together.
                try{
                     idLabelCurrent = (int) intent2.getSerializableExtra("idLabelCurrent");
                     positionX = (float) intent2.getSerializableExtra("positionX");
                     positionY = (float) intent2.getSerializableExtra("positionY");

                } catch (Exception e){
                    idLabelCurrent = 0;
                    positionX = 0;
                    positionY = 0;
                }
                Label temp = label.get(position);
                // Type 2 is a path search; any other value opens a single-location search.
                if (type == 2) {
                    Intent intent = new Intent(context, SearchPath.class);
                    // This local shadows the row position. When the "type" extra is 1, the tapped
                    // label becomes the start and any existing end is kept; otherwise it becomes
                    // the end and any existing start is kept.
                    int position = (int) intent2.getSerializableExtra("type");
                    if (position == 1) {
                        if (end != null) {
                            intent.putExtra("end", end);
                            // Names are compared after trimming and lower-casing, so "Lab " and
                            // "lab" count as the same place. The user then gets a dialog and stays
                            // on this screen.
                            if (end.getNameLable().trim().toLowerCase().equals(temp.getNameLable().trim().toLowerCase())) {
                                new ViewDialog().showDialog(context, Constants.MESS_DUPLICATE_LOCATION);
                                isOk = false;
                            } else {
                                isOk = true;
                            }
                        } else {
                            isOk = true;
                        }
                        if (isOk) {
                            intent.putExtra("start", temp);
                            intent.putExtra("idlabel", idLabelCurrent);
                            intent.putExtra("positionX", positionX);
                            intent.putExtra("positionY", positionY);
                            context.startActivity(intent);
                            context.finish();
                        }
                    } else {
                        if (start2 != null) {
                            intent.putExtra("start", start2);
                            if (start2.getNameLable().trim().toLowerCase().equals(temp.getNameLable().trim().toLowerCase())) {
                                new ViewDialog().showDialog(context, Constants.MESS_DUPLICATE_LOCATION);
                                isOk = false;
                            } else {
                                isOk = true;
                            }

                        } else {
                            isOk = true;
                        }
                        if (isOk) {
                            intent.putExtra("end", temp);
                            intent.putExtra("idlabel", idLabelCurrent);
                            intent.putExtra("positionX", positionX);
                            intent.putExtra("positionY", positionY);
                            context.startActivity(intent);
                            context.finish();
                        }
                    }
                } else {
                    Intent intent = new Intent(context, SearchLocation.class);
                    intent.putExtra("locationSearch", temp);
                    context.startActivity(intent);
                    context.finish();
                }
                // The time is also recorded when the duplicate dialog was shown, so a retap within
                // a second is ignored.
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });
        return convertView;
    }

}
