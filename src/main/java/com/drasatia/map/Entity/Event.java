/*
 * Holds a serializable event with an id, title, content and a date range, and orders events by
 * start date. Dates are copied on the way in and out, so callers cannot change an event's dates
 * through references they hold.
 */
package com.drasatia.map.Entity;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable,Comparable<Event> {
	private static final long serialVersionUID = 1L;
	private int id;
    private String title;
    private String content;
    private Date fromDate;
    private Date toDate;

    public Event() {
    }

    public Event(int id, String title, String content, Date fromDate, Date toDate) {
        super();
        this.id = id;
        this.title = title;
        this.content = content;
        // Cloning means a null fromDate or toDate makes the constructor throw
        // NullPointerException.
        this.fromDate = (Date) fromDate.clone();
        this.toDate = (Date) toDate.clone();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getFromDate() {
        // Each call returns a fresh copy, so changing the result leaves the event unchanged.
        return (Date) this.fromDate.clone();
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = (Date) fromDate.clone();
    }

    public Date getToDate() {
        return (Date) this.toDate.clone();
    }

    public void setToDate(Date toDate) {
        this.toDate = (Date) toDate.clone();
    }

	/**
	 * Sorts by start date ascending. Two events with the same start compare as 0 whatever their
	 * other fields are.
	 */
	@Override
	public int compareTo(Event event) {
		return this.getFromDate().compareTo(event.getFromDate());
	}
    
}
