/*
 * Keeps the string under the JSON key "google" as is; its format is not parsed here.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Geometry implements Serializable {
	@JsonProperty("google")
	public String google;
}
