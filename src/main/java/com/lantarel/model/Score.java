/*
 * Reads a float "min" and "max" pair from JSON; missing keys leave 0.
 */
package com.lantarel.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Score {
	@JsonProperty("max")
	public float max;
	@JsonProperty("min")
	public float min;
}
