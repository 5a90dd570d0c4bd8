/*
 * Reads an owner's "id" and "nick" strings from JSON; any other keys in the object are ignored.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Owner implements Serializable {
	@JsonProperty("id")
	public String id;
	@JsonProperty("nick")
	public String nick;
}
