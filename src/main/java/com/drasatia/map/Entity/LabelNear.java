/*
 * Holds one near-label entry: an id, a search string, a room function and an integer type whose
 * meaning is not defined here. Unlike Label it is not Serializable.
 */
package com.drasatia.map.Entity;

public class LabelNear {

    private int id;
    private String search_string;
    private String room_function;
    private int type;

    public LabelNear(int id, String search_string, String room_function, int type) {
        this.id = id;
        this.search_string = search_string;
        this.room_function = room_function;
        this.type = type;
    }

    /**
     * Leaves both strings null and id and type at 0 until setters run.
     */
    public LabelNear() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSearch_string() {
        return search_string;
    }

    public void setSearch_string(String search_string) {
        this.search_string = search_string;
    }

    public String getRoom_function() {
        return room_function;
    }

    public void setRoom_function(String room_function) {
        this.room_function = room_function;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
