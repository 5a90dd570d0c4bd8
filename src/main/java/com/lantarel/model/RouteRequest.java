/*
 * Holds a route query of type, id, start and destination LatLng and distance, each reached through
 * its own getter and setter.
 */
package com.lantarel.model;

import com.google.android.gms.maps.model.LatLng;

public class RouteRequest {
	/**
	 * The long fields start at 0 and the positions at null until their setters are called.
	 */
	private long routeType;
	private long routeId;
	private LatLng startPosition;
	private LatLng destinationPosition;
	private long distance;

	public long getRouteType() {
		return routeType;
	}

	public void setRouteType(long routeType) {
		this.routeType = routeType;
	}

	public long getRouteId() {
		return routeId;
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	public LatLng getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(LatLng startPosition) {
		this.startPosition = startPosition;
	}

	public LatLng getDestinationPosition() {
		return destinationPosition;
	}

	public void setDestinationPosition(LatLng destinationPosition) {
		this.destinationPosition = destinationPosition;
	}

	public long getDistance() {
		return distance;
	}

	/**
	 * Stored as given; no unit or range is checked.
	 */
	public void setDistance(long distance) {
		this.distance = distance;
	}
}
