/*
 * Describes a serializable map label: its name and SVG coordinates, the wing, floor and map it
 * belongs to, its room function, an optional bus name, and the id of its floor. The coordinates,
 * floor name and map name have no setters, so after construction they cannot be changed.
 */
package com.drasatia.map.Entity;

import java.io.Serializable;

public class Label  implements Serializable {


	private static final long serialVersionUID = 1L;
	private String nameLable;
	/**
	 * Boxed Double, so a coordinate can be null, including after the no-arg constructor.
	 */
	private Double svgPositionX;
	private int id;
	private Double svgPositionY;
	private String wingName;
	private String floorName;
	private String mapName;
	private String roomFunction;
    private String busName;
    private int floorId;

	public Label() {

	}

	/**
	 * Leaves busName null; use the longer constructor when a bus name is known.
	 */
	public Label(int id, String nameLable, Double svgPositionX, Double svgPositionY,
			String wingName, String floorName, String mapName, String roomFunction, int floorId) {
		super();
		this.id = id;
		this.floorId = floorId;
		this.nameLable = nameLable;
		this.svgPositionX = svgPositionX;
		this.svgPositionY = svgPositionY;
		this.wingName = wingName;
		this.floorName = floorName;
		this.mapName = mapName;
		this.roomFunction = roomFunction;
	}

	/**
	 * Same as the constructor above, plus a bus name.
	 */
	public Label(int id, String nameLable, Double svgPositionX, Double svgPositionY,
				 String wingName, String floorName, String mapName, String roomFunction, String busName, int floorId) {
		super();
		this.id = id;
		this.floorId = floorId;
		this.nameLable = nameLable;
		this.svgPositionX = svgPositionX;
		this.svgPositionY = svgPositionY;
		this.wingName = wingName;
		this.floorName = floorName;
		this.mapName = mapName;
        this.roomFunction = roomFunction;
        this.busName = busName;
	}

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }


    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNameLable() {
		return nameLable;
	}

	public void setNameLable(String nameLable) {
		this.nameLable = nameLable;
	}

	public void setWingName(String wingName) {
		this.wingName = wingName;
	}

	public Double getSvgPositionX() {
		return svgPositionX;
	}

	public Double getSvgPositionY() {
		return svgPositionY;
	}

	public String getWingName() {
		return wingName;
	}

	public String getFloorName() {
		return floorName;
	}

	public String getMapName() {
		return mapName;
	}

	public String getRoomFunction() {
		return roomFunction;
	}

	/**
	 * Room function is one of the few fields that can change after construction.
	 */
	public void setRoomFunction(String roomFunction){this.roomFunction=roomFunction;}

	public int getFloorId() {
		return floorId;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}
}
