package com.lantarel.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped, so extra server fields never break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Activity {
	@JsonProperty("owner")
	public Types owner;
}
