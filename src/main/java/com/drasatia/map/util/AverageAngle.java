package com.drasatia.map.util;

/**
 * Average of the last n angles, in radians. Angles are averaged as directions, so 359 and 1
 * degrees average to 0 degrees, not 180.
 */
public class AverageAngle {
    private final double[] values;
    private int count = 0;
    private int next = 0;

    public AverageAngle(int n) {
        values = new double[n];
    }

    public void putValue(double radians) {
        values[next] = radians;
        next = (next + 1) % values.length;
        count = Math.min(count + 1, values.length);
    }

    /**
     * NaN until a value has been put.
     */
    public double getAverage() {
        if (count == 0) {
            return Double.NaN;
        }
        double sin = 0, cos = 0;
        for (int i = 0; i < count; i++) {
            sin += Math.sin(values[i]);
            cos += Math.cos(values[i]);
        }
        return Math.atan2(sin, cos);
    }
}
