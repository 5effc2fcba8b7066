package com.drasatia.map.Entity;

/**
 * One item of a horizontal strip: a building, a floor, or a map of a route.
 */
public class RecyclerviewListView {
    private int id;
    private String image;
    private String name;
    private String title;

    public RecyclerviewListView(int id, String image, String name, String title) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
