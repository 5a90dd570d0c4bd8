/*
 * Holds avg, max and min as strings exactly as read from JSON; they must be parsed for arithmetic.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Speed implements Serializable {

	@JsonProperty("avg")
	public String avg;
	@JsonProperty("max")
	public String max;
	@JsonProperty("min")
	public String min;
}
