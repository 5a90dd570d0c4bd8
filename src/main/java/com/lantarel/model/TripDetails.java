package com.lantarel.model;

/**
 * An instance of this class represents data needed for a single trip measurement view
 */
public class TripDetails {
	
	//String value to be displayed as a value in the measurement view;
	private String measurementValue;
	//String representation of the measurement type to be displayed as a title in the measurement view;
	private String measurementType;
	/**
	 *  type of font:
	 * 		 - 0, to be used with normal font,
	 * 		 - 1, to be used with larger font.
	**/
	private int fontType;
	
	/**
	 * An instance of this class represents data needed for a single trip measurement view
	 * 
	 * @param measurementType
	 * 							the title of the measurement view (such as  Time, Current Speed, Orientation etc..)
	 * @param measurementValue
	 * 							the details of the measurement view for this aspect (such as 14.45 km/h, 120 deg, 1:23:45 etc..)
	 * @param normal
	 * 							shall one employ large font (=false) instead of normal font (=true).
	 */
	public TripDetails(String measurementType, String measurementValue, boolean normal){
		// Values are stored unchecked, so a null passes straight through to the getters.
		this.measurementValue= measurementValue;
		this.measurementType= measurementType;
		// 0 (normal) or 1 (large)
		this.fontType = normal? 0 : 1;
	}
	
	/**
	 * Returns the details of the measurement
	 * 
	 * @return a String representation of the measurement
	 */
	public String getMeasurementValue(){
		return measurementValue;
	}
	
	/**
	 * Returns the type of the measurement such as  Time, Current Speed, Orientation etc..
	 * 
	 * @return a String representation of the measurement type
	 */
	public String getMeasurementType(){
		return measurementType;
	}
	
	/**
	 * Check if font to be used is normal (true) or larger (false)
	 * 
	 * @return a boolean indicating if font is normal for this measurment 
	 */
	public boolean isNormalFont(){
		// Any fontType other than 0 counts as large. Example: new TripDetails("Time", "1:23:45",
		// false) stores 1, so this returns false.
		return this.fontType==0? true : false;
	}

}
