/*
 * Reads an error's numeric "code" and its "message" from JSON, skipping any other keys.
 */
package com.lantarel.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JSError {

	@JsonProperty("code")
	public int code;

	@JsonProperty("message")
	public String message;
}
