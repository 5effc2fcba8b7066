/*
 * Holds one beacon reading: its identifiers, signal strength, estimated distance, Bluetooth
 * address, transmit power and a time string, all set once in the constructor. compareTo orders
 * readings by distance alone, so sorting a list puts the nearest first. Double.compare places NaN
 * after every number.
 */
package com.drasatia.map.Entity;

/**
 * One ranged beacon. Beacons sort nearest first, by their estimated distance.
 */
public class BeaconObject implements Comparable<BeaconObject> {
    private String uuid;
    private String major;
    private String minor;
    private int rssi;
    private double distance;
    private String blueAdd;
    private int txPower;
    private String time;

    public BeaconObject(String uuid, String major, String minor, int rssi, double distance, String blueAdd, int txPower, String time) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.distance = distance;
        this.blueAdd = blueAdd;
        this.txPower = txPower;
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public double getDistance() {
        return distance;
    }

    public String getBlueAdd() {
        return blueAdd;
    }

    /**
     * Two different beacons at the same distance compare as 0, so a sorted set would keep only one
     * of them.
     */
    @Override
    public int compareTo(BeaconObject other) {
        return Double.compare(distance, other.distance);
    }
}
