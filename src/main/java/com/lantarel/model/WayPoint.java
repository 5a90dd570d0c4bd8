/*
 * Plain point record that keeps position, elevation, time and route id as strings.
 */
package com.lantarel.model;

public class WayPoint {

	public String elevation;
	public String latitude; 
	public String longitude; 
	public String dateTime; 
	public String routeId;
}
