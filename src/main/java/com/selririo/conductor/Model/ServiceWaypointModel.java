/*
 * Describes one stop on a service route: service and waypoint ids, name, coordinates, type,
 * arrival and departure times and its place in the sequence. toString returns the waypoint name,
 * so widgets that render items by toString show the name. The empty constructor leaves strings
 * null and coordinates at 0.0, while the nine-argument one sets every field.
 */
package com.selririo.conductor.Model;

public class ServiceWaypointModel {
    String ServiceId;
    String WayPointId;
    String WaypointName;
    double Lat;
    double Lon;
    String WayPointType;
    String Arrival;
    String Departure;
    /**
     * Stored as a string, so comparing two as text puts "10" before "9"; numeric order needs the
     * value parsed first.
     */
    String WayPointSequence;
    public ServiceWaypointModel(){

    }

    @Override
    public String toString() {
        return WaypointName;
    }

    public String getWaypointName() {
        return WaypointName;
    }

    public void setWaypointName(String waypointName) {
        this.WaypointName = waypointName;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    public String getWayPointId() {
        return WayPointId;
    }

    public void setWayPointId(String wayPointId) {
        WayPointId = wayPointId;
    }

    public String getWayPointType() {
        return WayPointType;
    }

    public void setWayPointType(String wayPointType) {
        WayPointType = wayPointType;
    }

    public String getArrival() {
        return Arrival;
    }

    public void setArrival(String arrival) {
        Arrival = arrival;
    }

    public String getDeparture() {
        return Departure;
    }

    public void setDeparture(String departure) {
        Departure = departure;
    }

    public String getWayPointSequence() {
        return WayPointSequence;
    }

    public void setWayPointSequence(String wayPointSequence) {
        WayPointSequence = wayPointSequence;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLon() {
        return Lon;
    }

    public void setLon(double lon) {
        Lon = lon;
    }

    /**
     * Argument order matters: Lat comes before Lon, then type, arrival, departure and sequence;
     * swapping two same-typed arguments still compiles.
     */
    public ServiceWaypointModel(String ServiceId,String WayPointId,String WaypointName,double Lat,double Lon, String WayPointType,String Arrival,String Departure,String WayPointSequence) {
        this.ServiceId=ServiceId;
        this.WayPointId=WayPointId;
        this.WaypointName=WaypointName;
        this.Lat=Lat;
        this.Lon=Lon;
        this.WayPointType=WayPointType;
        this.Arrival=Arrival;
        this.Departure=Departure;
        this.WayPointSequence=WayPointSequence;
    }

}
