/*
 * Holds a position read from JSON as "lat"/"lon" numbers or as a WKT "wkt" string, which
 * setLatLong turns into a point or a box. The LatLng fields are skipped by JSON and, being
 * transient, by Java serialization; getLatLng rebuilds a point from the plain doubles.
 */
package com.lantarel.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LatiLong implements Serializable {
	
	@JsonIgnore
	public transient LatLng latLng;
	
	@JsonIgnore
	public transient LatLng minLatLng;

	@JsonIgnore
	public transient LatLng maxLatLng;
	
	@JsonProperty("lat")
	public double latitude;
	
	@JsonProperty("lon")
	public double longitude;
	
	@JsonSetter("wkt")
	public void setLatLong(String value) {
		
		//e.g: POINT(13.6087 38.1856)
		if (value.startsWith("POINT")) {
			String points = value.replaceAll("(POINT\\()|(\\))", "");
			String[] latLng = points.split(" ");

			// WKT puts longitude first: "POINT(13.6087 38.1856)" becomes "13.6087 38.1856", so
			// latitude is 38.1856 and longitude is 13.6087.
			latitude = Double.parseDouble(latLng[1].trim());
			longitude = Double.parseDouble(latLng[0].trim());
			this.latLng = new LatLng(latitude, longitude);
		} else {
			//e.g: BOX(14.1834 40.7105,14.5031 41.0298)
			String positions = value.replaceAll("(BOX)(\\(*)|(\\))", "");
			String[] latLng = positions.split(",");
			String[] minLatLng = latLng[0].split(" ");
			String[] maxLatLng = latLng[1].split(" ");
			// Any non-POINT value is parsed as a box: "BOX(14.1834 40.7105,14.5031 41.0298)" gives
			// min (40.7105, 14.1834) and max (41.0298, 14.5031), while latitude and longitude stay
			// unchanged.
			this.minLatLng = new LatLng(Double.parseDouble(minLatLng[1]
					.trim()), Double.parseDouble(minLatLng[0].trim()));
			this.maxLatLng = new LatLng(Double.parseDouble(maxLatLng[1]
					.trim()), Double.parseDouble(maxLatLng[0].trim()));
		}
	}

	@JsonIgnore
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}
}
