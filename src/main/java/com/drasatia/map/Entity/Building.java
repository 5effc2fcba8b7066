package com.drasatia.map.Entity;

/**
 * A building of the campus. The no-arg form stands for a floor that belongs to no building.
 */
public class Building {
    private int id;
    private String address;
    private String description;
    private Double latitude;
    private Double longitude;
    private String name;
    private String thumbnail;

    public Building() {
    }

    public Building(int id, String address, String description, Double latitude, Double longitude, String name, String thumbnail) {
        this.id = id;
        this.address = address;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
