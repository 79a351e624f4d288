/*
 * One point of a route line in degrees, fixed at construction and read through the two getters.
 */
package com.selririo.conductor.Model;

/**
 * A point of a route line.
 */
public class WayPointModel {
    double Lat;
    double Lon;

    public WayPointModel(double Lat, double Lon) {
        this.Lat = Lat;
        this.Lon = Lon;
    }

    public double getLat() {
        return Lat;
    }

    public double getLon() {
        return Lon;
    }
}
