/*
 * Carries the "line" Shape, whose hovered, normal and selected entries give color and width; other
 * JSON keys are skipped.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Configuration implements Serializable {
	@JsonProperty("line")
	public Shape line;
}
