/*
 * Plain holder of a route's id, name, type, author, language, creator, version and WayPoint list;
 * nothing is checked here.
 */
package com.lantarel.model;

import java.util.List;

public class RouteRecordRequest {
	public String routeId;
	public String name;
	public int routeTypeId;
	public int tripType;
	public String description;
	public String authorId;
	public String language;
	public String creator;
	public String version;
	public List<WayPoint> wayPoints;

}
