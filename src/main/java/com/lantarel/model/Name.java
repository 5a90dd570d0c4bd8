package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A text in each language of the app (R.array.language_codes).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Name implements Serializable {

	private static final long serialVersionUID = 1L;
	@JsonProperty("en")
	public String en;
	@JsonProperty("ca")
	public String ca;
}
