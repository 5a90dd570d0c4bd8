/*
 * Holds a trip's live time, speed, altitude, distance and update counts as public fields; nothing
 * here updates or checks them.
 */
package com.lantarel.model;

public class TripLiveStatus {
	public String tripId;
	public long tripStartedTime;
	public long tripPauseTime;
	public long tripLastPauseTime;

	public double tripCurrentSpeed;
	public double tripCurrentAltitude;
	public double tripTotalDistanceCovered;
	public double tripDistance;
	public double tripDistanceAlreadyCoveredFromRoute;
	public double tripAccumulatedSpeed;
	public int tripTotalLocationUpdateCount;
}
