/*
 * Base request body whose method, jsonrpc and id fields are written as JSON; subclasses add
 * params.
 */
package com.lantarel.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class Request {

	@JsonProperty("method")
	public String method;

	@JsonProperty("jsonrpc")
	public String apiVersion = "2.0";

	@JsonProperty("id")
	public String id = "7";
}
