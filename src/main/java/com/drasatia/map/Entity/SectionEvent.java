/*
 * Adapts one day's events to the section library's Section interface. getChildItems returns the
 * stored list itself, so the adapter sees any later change to that list.
 */
package com.drasatia.map.Entity;

import com.example.sectionlib.Section;

import java.util.List;

/**
 * The events of one day under that day's header.
 */
public class SectionEvent implements Section<Event> {
    private List<Event> childList;
    private String header;

    public SectionEvent(List<Event> childList, String header) {
        this.childList = childList;
        this.header = header;
    }

    @Override
    public List<Event> getChildItems() {
        return childList;
    }

    public String getHeader() {
        return header;
    }
}
