package com.drasatia.map.Entity;

/**
 * A floor of a building, or the campus overview map, with the name of its map file.
 */
public class Floor {
    private String mapName;
    private int id;
    private int floorNumber;
    private String map;
    private String name;
    private boolean isOverViewMap;
    private Building building;

    public Floor(String mapName, int id, int floorNumber, String map, String name, boolean isOverViewMap, Building building) {
        this.mapName = mapName;
        this.id = id;
        this.floorNumber = floorNumber;
        this.map = map;
        this.name = name;
        this.isOverViewMap = isOverViewMap;
        this.building = building;
    }

    public String getMapName() {
        return mapName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
