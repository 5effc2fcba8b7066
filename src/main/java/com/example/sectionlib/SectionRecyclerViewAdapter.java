/*
 * Flattens a list of sections into adapter rows: a header row, then one row per child. Subclasses
 * create and bind the two kinds of holder. getItemViewType, onCreateViewHolder and
 * onBindViewHolder route each position to the right pair through locate.
 */
package com.example.sectionlib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows each section as a header row followed by one row per child item of that section.
 */
public abstract class SectionRecyclerViewAdapter<S extends Section<C>, C, SVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_CHILD = 1;
    private final List<S> sectionItemList;

    public SectionRecyclerViewAdapter(Context context, List<S> sectionItemList) {
        this.sectionItemList = sectionItemList;
    }

    public abstract SVH onCreateSectionViewHolder(ViewGroup sectionViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindSectionViewHolder(SVH sectionViewHolder, int sectionPosition, S section);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int sectionPosition, int childPosition, C child);

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_SECTION : VIEW_TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_SECTION ? onCreateSectionViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        S section = sectionItemList.get(at[0]);
        if (at[1] < 0) {
            // The casts hold because onCreateViewHolder built a section holder for every header
            // row and a child holder for every other row.
            onBindSectionViewHolder((SVH) holder, at[0], section);
        } else {
            onBindChildViewHolder((CVH) holder, at[0], at[1], section.getChildItems().get(at[1]));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (S section : sectionItemList) {
            // Each section adds its header row, so sections of 2 and 3 children give 7 rows, and
            // an empty section still shows its header.
            count += 1 + section.getChildItems().size();
        }
        return count;
    }

    /**
     * The section index and child index of an adapter position; the child index is -1 for the
     * section's header row.
     */
    private int[] locate(int position) {
        // Walks the sections, subtracting each block of one header plus its children. With
        // sections of 2 and 3 children, position 4 becomes 4-3=1 in the second section, giving {1,
        // 0}. Position 3 gives {1, -1}, that section's header. A position past the last row
        // throws.
        for (int s = 0; s < sectionItemList.size(); s++) {
            int size = sectionItemList.get(s).getChildItems().size();
            if (position <= size) {
                return new int[]{s, position - 1};
            }
            position -= size + 1;
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }
}
