/*
 * Holds ascent or descent statistics read from JSON, one key per field; every figure stays a
 * string as sent, so it must be parsed before any arithmetic.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AscendDescend implements Serializable {
	@JsonProperty("avg")
	public String avg;
	@JsonProperty("avgRelative")
	public String avgRelative;
	@JsonProperty("max")
	public String max;
	@JsonProperty("maxRelative")
	public String maxRelative;
	@JsonProperty("netto")
	public String netto;
	@JsonProperty("total")
	public String total;
	@JsonProperty("totalRelative")
	public String totalRelative;

}
