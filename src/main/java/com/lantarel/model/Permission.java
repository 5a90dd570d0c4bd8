/*
 * Holds access data read from JSON: "read" and "write" stay strings as sent, while "writable" is a
 * boolean that defaults to false when absent.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Permission implements Serializable {
	@JsonProperty("id")
	public String id;
	@JsonProperty("read")
	public String read;
	@JsonProperty("writable")
	public boolean writable;
	@JsonProperty("write")
	public String write;
}
