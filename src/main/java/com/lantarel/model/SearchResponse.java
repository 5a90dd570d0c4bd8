/*
 * Holds one search result read from JSON: positions as LatiLong, names, score, owner, languages
 * and permission.
 */
package com.lantarel.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponse implements Serializable {
	@JsonProperty("begin")
	public LatiLong begin;

	@JsonProperty("end")
	public LatiLong end;
	/**
	 * A WKT BOX here fills minLatLng and maxLatLng of this LatiLong.
	 */
	@JsonProperty("bounds")
	public LatiLong boundery;
	@JsonProperty("centroid")
	public LatiLong center;
	@JsonProperty("difficultyAuthor")
	public String difficultAuthorName;
	@JsonProperty("description")
	public Name description;
	/**
	 * id and length are numeric here, unlike the string fields of Route.
	 */
	@JsonProperty("id")
	public long id;
	@JsonProperty("length")
	public long length;
	@JsonProperty("name")
	public Name name;
	@JsonProperty("otnId")
	public Name otnId;
	@JsonProperty("score")
	public float score;
	@JsonProperty("type")
	public Type type;
	@JsonProperty("flag")
	public String flag;
	@JsonProperty("owner")
	public Owner owner;
	@JsonProperty("languages")
	public List<String> languages;
	@JsonProperty("permission")
	public Permission permission;

	/**
	 * These three are ignored by JSON and must be set in code after parsing.
	 */
	@JsonIgnore
	public Configuration configuration;
	@JsonIgnore
	public int allRoutes;

	@JsonIgnore
	public int distance;

}
