/*
 * Pairs a minimum and a maximum LatiLong read from the "min" and "max" keys.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bound implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both corners start as empty LatiLong objects, so they are only null if the JSON sets them to
	 * null.
	 */
	@JsonProperty("min")
	public LatiLong min = new LatiLong();
	@JsonProperty("max")
	public LatiLong max = new LatiLong();

}
