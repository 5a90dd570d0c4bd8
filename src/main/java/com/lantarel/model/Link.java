/*
 * Reads a link's "id" string and its "name" and "uri" as Name values; other JSON keys are ignored.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link implements Serializable {
	@JsonProperty("id")
	public String id;
	@JsonProperty("name")
	public Name name;
	@JsonProperty("uri")
	public Name uri;
}
