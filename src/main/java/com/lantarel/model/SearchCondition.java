/*
 * Holds the filters of a search as JSON; keys such as "bounds.comparator" or "length.max" are
 * written as single flat keys with dots in them, not as nested objects.
 */
package com.lantarel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchCondition implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty, so it serializes as an empty list rather than null.
	 */
	@JsonProperty("id")
	public List<Integer> ids = new ArrayList<Integer>();
	@JsonProperty("activity")
	public Activity activityOwner;
	@JsonProperty("event")
	public Activity eventOwner;
	@JsonProperty("favorite")
	public Activity favorite;
	/**
	 * activity and event are kept only in memory; their JSON keys carry Activity objects instead.
	 */
	@JsonIgnore
	public boolean activity;
	@JsonIgnore
	public boolean event;
	@JsonProperty("bounds")
	public Bound bound;
	@JsonProperty("bounds.comparator")
	public String comparator;
	@JsonProperty("characteristic.id")
	public List<Integer> characteristicIds;
	@JsonProperty("flag")
	public String flag;
	@JsonProperty("group.id")
	public List<Integer> groupIds;
	@JsonProperty("keywords")
	public String keywords;
	@JsonProperty("language")
	public String language;
	/**
	 * Ints and floats default to 0 and booleans to false, so unset limits are still written.
	 */
	@JsonProperty("length.max")
	public int lengthMax;
	@JsonProperty("length.min")
	public int lengthMin;
	@JsonProperty("owner.id")
	public List<Integer> owner;
	@JsonProperty("permission.readable")
	public boolean permissionReadable;
	@JsonProperty("score.max")
	public float scoreMax;
	@JsonProperty("score.min")
	public float scoreMin;
	@JsonProperty("theme.id")
	public List<Integer> themeIds;
	@JsonProperty("type.id")
	public List<Integer> typeid;

}
