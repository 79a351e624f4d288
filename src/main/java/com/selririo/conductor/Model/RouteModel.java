/*
 * Holds one route's id, number, name and distance, all as text; only the id can be read back.
 */
package com.selririo.conductor.Model;

/**
 * A route from the route master table.
 */
public class RouteModel {
    String RouteId;
    String RouteNo;
    String RouteName;
    String DistanceKM;

    public String getRouteId() {
        return RouteId;
    }

    public void setRouteId(String routeId) {
        RouteId = routeId;
    }

    public void setRouteNo(String routeNo) {
        RouteNo = routeNo;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public void setDistanceKM(String distanceKM) {
        DistanceKM = distanceKM;
    }
}
