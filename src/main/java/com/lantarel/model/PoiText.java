/*
 * Holds the text side of a point of interest read from JSON, including its description, format,
 * info link, one Media item and its Owner.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiText implements Serializable{
	@JsonProperty("copyright")
	public Type copyright;
	@JsonProperty("description")
	public Name description;
	@JsonProperty("format")
	public Type format;
	@JsonProperty("id")
	public String id;
	@JsonProperty("infoLink")
	public String infoLink;
	@JsonProperty("media")
	public Media media;
	@JsonProperty("owner")
	public Owner owner;
	@JsonProperty("type")
	public Type type;
}
