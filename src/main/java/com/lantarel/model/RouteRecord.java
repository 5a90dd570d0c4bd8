/*
 * Plain holder of a route's id, names, trip type, begin and end WayPoints and a list of WayPoints.
 */
package com.lantarel.model;

import java.util.List;

public class RouteRecord {
	public WayPoint begin;
	public WayPoint end;
	public String id;
	public int routeTripType;
	public Name name;
	public Name description;
	public List<WayPoint> routeWayPoints;

}
