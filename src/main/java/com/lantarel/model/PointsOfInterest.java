/*
 * Pairs a point's location data with its text data, read from the "location" and "text" keys.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PointsOfInterest implements Serializable {
	@JsonProperty("location")
	public PoiLocation location;
	@JsonProperty("text")
	public PoiText text;
}
