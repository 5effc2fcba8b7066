/*
 * Holds one RecyclerView row and looks up its two TextViews, R.id.child and R.id.start_child, once
 * in the constructor, so binding code reaches them through the getters instead of searching the
 * view each time; the setters replace those cached references.
 */
package com.drasatia.map.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drasatia.map.R;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    private TextView name;

    private TextView startChild;

    public ChildViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.child);
        startChild = (TextView) itemView.findViewById(R.id.start_child);
    }

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getStartChild() {
        return startChild;
    }

    public void setStartChild(TextView startChild) {
        this.startChild = startChild;
    }
}
