/*
 * Reads a "color" string and an integer "width" from JSON; a missing width stays 0.
 */
package com.lantarel.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Selection {

	@JsonProperty("color")
	public String color;

	@JsonProperty("width")
	public int width;
}
