package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Only the city is bound; other address keys are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Serializable {
	@JsonProperty("city")
	public String city;
}
