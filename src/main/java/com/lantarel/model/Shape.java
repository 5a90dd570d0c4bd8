/*
 * Holds three SelectionType values read from the "hovered", "normal" and "selected" keys; unknown
 * keys are skipped.
 */
package com.lantarel.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shape {

	@JsonProperty("hovered")
	public SelectionType hovered;

	@JsonProperty("normal")
	public SelectionType normal;

	@JsonProperty("selected")
	public SelectionType selected;
}
