/*
 * Answers yes/no questions about the current trip by comparing values read from TripPreference
 * with its constants, and can reset the stored trip id. It holds no state of its own and cannot be
 * instantiated.
 */
package com.lantarel.util;

import android.content.Context;

public class TripCustomSettings {

	private TripCustomSettings() {
		// static class
	}

	public static boolean isTripYetToStart(Context context) {
		return TripPreference.TRIP_STATUS_NO_ONGOING == TripPreference
				.getTripStatus(context);
	}
	
	public static boolean isRecordingPaused(Context context){
		return TripPreference.TRIP_RECORDING_PAUSED == TripPreference.getTripRecordingStatus(context);
	}
	
	/**
	 * True for TRIP_NOT_RECORDING, which is also the unset default, and for any stored value other
	 * than the three active recording states.
	 */
	public static boolean isNeverRecorded(Context context){
		int tripRecordingStatus = TripPreference.getTripRecordingStatus(context);
		return (TripPreference.TRIP_RECORDING != tripRecordingStatus) && (TripPreference.TRIP_RECORDING_PAUSED != tripRecordingStatus) && (TripPreference.TRIP_RECORDING_STOP != tripRecordingStatus);
	}
	
	
	public static boolean isRecordingStopped(Context context){
		return TripPreference.TRIP_RECORDING_STOP == TripPreference.getTripRecordingStatus(context);
	}
	
	
	public static boolean isRecordingMode(Context context){
		return TripPreference.TRIP_RECORDING == TripPreference.getTripRecordingStatus(context);
	}
	
	/**
	 * Compares with ORIENTATION_NORTH_UP; because the unset default is ORIENTATION_BEARING, this
	 * returns false and isOrientationBearingActivated returns true until an orientation is saved.
	 */
	public static boolean isOrientationTrackUpActivated(Context context){
		return TripPreference.getMapOrientation(context) == TripPreference.ORIENTATION_NORTH_UP;
	}
	
	public static boolean isOrientationBearingActivated(Context context){
		return TripPreference.ORIENTATION_BEARING == TripPreference.getMapOrientation(context);
	}
	
	/**
	 * tripId must not be null. A missing stored id reads as TRIP_NO_ONGOING, so passing "-1"
	 * matches when no trip is running.
	 */
	public static boolean isTripIdMatching(Context context, String tripId) {
		return tripId.equalsIgnoreCase(TripPreference.getCurrentTripId(context));
	}
	
	public static void resetCurrentTripId(Context context){
		TripPreference.setCurrentTripId(context, TripPreference.TRIP_NO_ONGOING);
	}

	public static boolean isCurrentTripAutoPanEnabled(Context context) {
		return TripPreference.getAutoPanStatus(context);
	}
	
	public static boolean hasOnGoingTripType(Context context, int tripType) {
		return TripPreference.getOnGoingTripType(context) == tripType;
	}

	
}
