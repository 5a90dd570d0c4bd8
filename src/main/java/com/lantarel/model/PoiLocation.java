/*
 * Describes where a point of interest lies: an Address, a LatiLong centroid, a Name and a Type,
 * with distance and score kept as strings.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiLocation implements Serializable {
	@JsonProperty("address")
	public Address address;
	/**
	 * Filled through LatiLong's "wkt" setter when that key is present, or through its "lat" and
	 * "lon" keys.
	 */
	@JsonProperty("centroid")
	public LatiLong centroid;
	@JsonProperty("distance")
	public String distance;
	@JsonProperty("id")
	public String id;
	@JsonProperty("name")
	public Name name;
	@JsonProperty("score")
	public String score;
	@JsonProperty("type")
	public Type type;
}
