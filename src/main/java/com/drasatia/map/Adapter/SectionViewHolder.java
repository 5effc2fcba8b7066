/*
 * Holder for section header rows: it finds the header TextView once, when the holder is built, so
 * binding sets its text through getName without searching again.
 */
package com.drasatia.map.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drasatia.map.R;

/**
 * Holds the header text view of a section row.
 */
public class SectionViewHolder extends RecyclerView.ViewHolder {
    private TextView name;

    public SectionViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.header);
    }

    public TextView getName() {
        return name;
    }
}
