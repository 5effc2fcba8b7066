package com.drasatia.map.Entity;

/**
 * One point of a route on a map.
 */
public class Position {
    private float positionX;
    private float positionY;

    public Position(float positionX, float positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }
}
