/*
 * Holds one serializable step of an overview: the label id, step name, floor name, position and an
 * optional room function. The positions are primitive doubles, so they read 0.0 rather than null
 * when unset.
 */
package com.drasatia.map.Entity;

import java.io.Serializable;

public class OverViewStep implements Serializable {

    private static final long serialVersionUID = 1L;
    private int laybelID;
    private String nameStep;
    private String floorName;
    private double positionX;
    private double positionY;
    /**
     * Stays null when the five-argument constructor is used.
     */
    private String roomFunction;

    /**
     * Leaves the strings null and every number 0 until setters run.
     */
    public OverViewStep() {

    }

    /**
     * Full form that includes the room function.
     */
    public OverViewStep(int laybelID, String nameStep, String floorName, double positionX, double positionY, String roomFunction) {
        super();
        this.laybelID = laybelID;
        this.nameStep = nameStep;
        this.floorName = floorName;
        this.positionX = positionX;
        this.positionY = positionY;
        this.roomFunction = roomFunction;
    }

    /**
     * Same as above without a room function, which stays null.
     */
    public OverViewStep(int laybelID, String nameStep, String floorName, double positionX, double positionY) {
        super();
        this.laybelID = laybelID;
        this.nameStep = nameStep;
        this.floorName = floorName;
        this.positionX = positionX;
        this.positionY = positionY;
    }

    public String getRoomFunction() {
        return roomFunction;
    }

    public void setRoomFunction(String roomFunction) {
        this.roomFunction = roomFunction;
    }

    public int getLaybelID() {
        return laybelID;
    }

    public void setLaybelID(int laybelID) {
        this.laybelID = laybelID;
    }

    public String getNameStep() {
        return nameStep;
    }

    public void setNameStep(String nameStep) {
        this.nameStep = nameStep;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public double getPositionX() {
        return positionX;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }
}
