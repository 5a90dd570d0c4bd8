/*
 * Maps a route object from JSON into positions as LatiLong, statistics as AscendDescend and Speed,
 * names, owners, permission and points of interest; most numbers stay strings as sent.
 */
package com.lantarel.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Route implements Serializable {

	@JsonProperty("begin")
	public LatiLong begin;
	@JsonProperty("end")
	public LatiLong end;
	/**
	 * A "bounds" value holding a WKT BOX fills minLatLng and maxLatLng, not latitude and
	 * longitude.
	 */
	@JsonProperty("bounds")
	public LatiLong bounds;
	@JsonProperty("centroid")
	public LatiLong center;

	@JsonProperty("ascendingRate")
	public AscendDescend ascendingRate;
	@JsonProperty("ascend")
	public AscendDescend ascend;
	@JsonProperty("descend")
	public AscendDescend descend;
	@JsonProperty("speed")
	public Speed speed;
	/**
	 * Cadence and "bpm" reuse Speed, so they share its avg, max and min strings.
	 */
	@JsonProperty("cadence")
	public Speed cadence;
	@JsonProperty("bpm")
	public Speed bpm;
	@JsonProperty("calories")
	public String calories;
	@JsonProperty("difficulty")
	public String difficulty;
	@JsonProperty("difficultyAuthor")
	public String difficultyAuthor;
	@JsonProperty("downloadCount")
	public String downloadCount;
	/**
	 * Defaults to false when the key is missing.
	 */
	@JsonProperty("downloadable")
	public boolean downloadable;
	@JsonProperty("duration")
	public String duration;
	@JsonProperty("length")
	public String length;
	@JsonProperty("score")
	public String score;
	@JsonProperty("viewCount")
	public String viewCount;
	@JsonProperty("viewCountThisMonth")
	public String viewCountThisMonth;
	@JsonProperty("id")
	public String id;
	@JsonProperty("name")
	public Name name;
	@JsonProperty("subName")
	public Name subName;
	@JsonProperty("otnId")
	public Name otnId;
	@JsonProperty("trackName")
	public Name trackName;
	@JsonProperty("description")
	public Name description;
	@JsonProperty("type")
	public Type type;

	@JsonProperty("geometry")
	public Geometry geometry;
	/**
	 * The JSON key "flag" is stored as country.
	 */
	@JsonProperty("flag")
	public String country;
	@JsonProperty("planner")
	public Owner planner;
	@JsonProperty("owner")
	public Owner owner;
	@JsonProperty("languages")
	public List<String> languages;
	@JsonProperty("permission")
	public Permission permission;

	/**
	 * Not annotated, so Jackson reads and writes it under the key "routeTripType".
	 */
	public int routeTripType;

	@JsonProperty("pois")
	public List<PointsOfInterest> pois;

}
