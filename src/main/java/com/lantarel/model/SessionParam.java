/*
 * Adds a string "params" list, starting empty, to the base request.
 */
package com.lantarel.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SessionParam extends Request {
	@JsonProperty("params")
	public List<String> params = new ArrayList<String>();
}
